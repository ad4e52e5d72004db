#!/bin/bash
# Runs in the project folder after maven-dependency-plugin has copied the AARs to
# target/aar/<scope>/. Puts each AAR's classes.jar contents on the class path (compile-scope AARs
# into target/classes, test-scope ones into target/test-classes), then compiles the app's
# resources together with the compile-scope AARs' res/ into target/resources.apk with aapt1,
# writing R.java for every AAR package (so their code finds its R at run time) to
# target/generated-sources/aapt. The app's own R.java is the committed one, so aapt's is deleted.
set -euo pipefail
root=$PWD t=$PWD/target
# Up to date when the resource APK is newer than every input: then nothing is redone, and the
# compiler finds no changed source.
if [ -e "$t/resources.apk" ] && [ -d "$t/classes/androidx" ] && [ -z "$(find "$root/src/main/res" \
        "$root/src/main/AndroidManifest.xml" "$t/aar" "$0" -newer "$t/resources.apk")" ]; then
    exit 0
fi
rm -rf "$t/aar-unpacked" "$t/generated-sources/aapt"
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/aapt"
res=() packages=
for aar in "$t"/aar/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    dir=$t/aar-unpacked/$(basename "$aar" .aar)
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    if [ "$scope" = test ]; then
        (cd "$t/test-classes" && jar xf "$dir/classes.jar")
        continue
    fi
    (cd "$t/classes" && jar xf "$dir/classes.jar")
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
done
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$root/src/main/res" "${res[@]}" \
    --extra-packages "${packages#:}" \
    -J "$t/generated-sources/aapt" \
    -F "$t/resources.apk"
rm "$t/generated-sources/aapt/com/dorvirex/doorpanel/R.java"
