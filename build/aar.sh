#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven lists (it puts no AAR on a class path) and makes R.java and
# the resource package with Debian's aapt. Called by pom.xml with the build directory.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
rm -rf "$aars" "$target/test-aar-classes" "$target/generated-sources/r"
mkdir -p "$aars" "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r"

# Folders are named by position: several AARs share a file name. An empty classes.jar makes unzip exit 11.
n=0
res_args=()
IFS=: read -r -a all < "$target/aars-all.txt" || true
IFS=: read -r -a compile < "$target/aars-compile.txt" || true
for aar in "${all[@]}"; do
    [ -n "$aar" ] || continue
    n=$((n + 1))
    dir=$aars/$n
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    dest=$target/test-aar-classes
    for c in "${compile[@]}"; do
        [ "$c" = "$aar" ] && dest=$target/classes
    done
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest" -x 'META-INF/*' || [ $? = 11 ]; fi
    done
    if [ "$dest" = "$target/classes" ] && [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
done

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res_args[@]}" \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.mediacompat:android.support.coordinatorlayout:android.support.v7.cardview:android.support.v7.recyclerview:com.bumptech.glide:com.caldroid:de.hdodenhof.circleimageview \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
