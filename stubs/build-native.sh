#!/usr/bin/env bash
# Builds the native stand-ins: each folder stubs/native/NAME holding C files becomes OUT/libNAME.so.
# Usage: build-native.sh OUT JAVA_HOME
set -euo pipefail
out=$1
jdk=$2
mkdir -p "$out"
for dir in "$(dirname "$0")"/native/*/; do
    [ -d "$dir" ] || continue
    ls "$dir"*.c >/dev/null 2>&1 || continue
    gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$(basename "$dir").so" "$dir"*.c
done
