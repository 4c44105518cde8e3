#!/usr/bin/env bash
# Run by Maven before compiling: puts the classes of the aars that copy-dependencies left in target/aars
# into target/classes, makes R and the resource apk from src/main/res and the aars' res with aapt, and
# tells Robolectric where the apk and the manifest are.
set -e
cd "$(dirname "$0")/target"
res=() packages=()
for aar in aars/*.aar; do
    dir=exploded/$(basename "$aar" .aar)
    mkdir -p "$dir" classes
    (cd "$dir" && jar xf "../../$aar")
    if [ -f "$dir/classes.jar" ]; then (cd classes && jar xf "../$dir/classes.jar"); fi
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
    -J generated-sources/r -F resources.apk
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/resources.apk" \
    "$(dirname "$PWD")/src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
