#!/usr/bin/env bash
# Unpacks the AARs that dependency:copy-dependencies copied under target/aar/<scope>/:
# classes.jar into target/classes (test scope into target/test-classes), res/ and the manifest
# into target/aar-res/<name>/ for aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
rm -rf target/aar-res
mkdir -p target/classes target/test-classes target/aar-res
for aar in target/aar/*/*.aar; do
    [ -e "$aar" ] || continue
    scope=$(basename "$(dirname "$aar")")
    name=$(basename "$aar" .aar)
    out=target/classes
    [ "$scope" = test ] && out=target/test-classes
    tmp=$(mktemp -d)
    unzip -q -o "$aar" -d "$tmp"
    if [ -f "$tmp/classes.jar" ]; then
        unzip -q -o "$tmp/classes.jar" -d "$out" -x "META-INF/*" || [ $? -eq 11 ]
    fi
    if [ "$scope" != test ] && [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
        mkdir -p "target/aar-res/$name"
        cp -r "$tmp/res" "$tmp/AndroidManifest.xml" "target/aar-res/$name/"
    fi
    rm -rf "$tmp"
done
