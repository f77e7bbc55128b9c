#!/usr/bin/env bash
# Makes R.java for the app, its libraries and each AAR, and the resource APK Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=${ANDROID_FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk}
packages=com.mimefen.baseframework:com.mimefen.pictureselector
args=()
for dir in target/aar-res/*/; do
    [ -d "$dir/res" ] || continue
    args+=(-S "$dir/res")
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages="$packages:$package"
done
rm -rf target/generated-sources/r
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${args[@]}" \
    -I "$framework" \
    -J target/generated-sources/r \
    --extra-packages "$packages" \
    -F target/resources.ap_
