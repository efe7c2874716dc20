#!/bin/bash
# Puts the AndroidX and Hilt AARs, which Maven leaves off the class path, into the build: their
# classes go into the output folder, and their resources are linked with the app's by Debian's aapt
# into R classes (non-final ids) and a resource package that Robolectric loads.
# Arguments: AAR folder, class output folder, generated R folder, resource package to write.
set -euo pipefail
aars="$1"; classes="$2"; rdir="$3"; apk="$4"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$classes" "$rdir"
res_args=()
packages=()
for aar in "$aars"/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$classes"
    done
    if [ -d "$dir/res" ]; then
        # Debian's aapt wants <item type="id"> for ids, and knows no android:lStar (API 31).
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"( ?/>|></id>)#<item type="id" name="\1"/>#g' \
            -e 's#<attr name="android:lStar" ?/>#<attr name="android_lStar" format="float"/>#g' {} +
        res_args+=(-S "$dir/res")
    fi
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$package" ] && packages+=("$package")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" -J "$rdir" -F "$apk"
