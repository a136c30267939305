#!/usr/bin/env bash
# Builds the stand-in language packs: each folder stubs/packs/NAME (AndroidManifest.xml, optional
# assets/ and res/) becomes the APK OUT/NAME.apk, which the test host installs as the system would.
# Usage: build-packs.sh OUT
set -euo pipefail
out=$1
mkdir -p "$out"
for dir in "$(dirname "$0")"/packs/*/; do
    [ -f "$dir/AndroidManifest.xml" ] || continue
    args=(-M "$dir/AndroidManifest.xml")
    [ -d "$dir/assets" ] && args+=(-A "$dir/assets")
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    aapt package -f "${args[@]}" -I /usr/share/android-framework-res/framework-res.apk -F "$out/$(basename "$dir").apk"
done
