#!/usr/bin/env bash
# Builds the stand-in language packs: each folder stubs/packs/NAME (AndroidManifest.xml, optional
# assets/ and res/) becomes the APK OUT/NAME.apk, which the test host installs as the system would.
# A pack's native-assets file lists libraries built by build-native.sh into NATIVE that the pack
# carries as assets, one "libX.so ASSET" a line.
# Usage: build-packs.sh OUT NATIVE
set -euo pipefail
out=$1
native=${2:-}
mkdir -p "$out"
for dir in "$(dirname "$0")"/packs/*/; do
    [ -f "$dir/AndroidManifest.xml" ] || continue
    args=(-M "$dir/AndroidManifest.xml")
    assets=$dir/assets
    if [ -f "$dir/native-assets" ]; then
        assets=$out/$(basename "$dir")-assets
        rm -rf "$assets"
        mkdir -p "$assets"
        [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$assets"
        while read -r lib asset; do
            cp "$native/$lib" "$assets/$asset"
        done < "$dir/native-assets"
    fi
    [ -d "$assets" ] && args+=(-A "$assets")
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    aapt package -f "${args[@]}" -I /usr/share/android-framework-res/framework-res.apk -F "$out/$(basename "$dir").apk"
done
