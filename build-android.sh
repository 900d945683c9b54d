#!/usr/bin/env bash
# Called by Maven in generate-sources: puts the AARs' classes on the class path and links the
# app's and the AARs' resources with Debian's aapt into R classes and target/resources.ap_,
# which Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/aar-x
unpack() { # $1 = folder of AARs, $2 = class output folder
    for aar in "$1"/*.aar; do
        d=$t/aar-x/$(basename "$aar" .aar)
        [ -d "$d" ] || unzip -qo "$aar" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
        done
    done
}
unpack $t/aar $t/classes
if [ -d $t/test-aar ]; then unpack $t/test-aar $t/test-classes; fi

res=() packages=()
for aar in $t/aar/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    [ -d "$d/res" ] && res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets \
    -J $t/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F $t/resources.ap_

mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.ixvono.pixelADI
PROPS
