#!/bin/sh
# Unpacks the aar libraries that maven-dependency-plugin copied to target/deps, then runs aapt
# once to make R.java (app and library packages, same ids) and the resource package that
# Robolectric reads. Run by exec-maven-plugin in generate-sources, from the project root.
set -e
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/assets $T/generated-sources/r
mkdir -p $T/aar $T/assets $T/classes $T/generated-sources/r $T/classes/com/android/tools
RES=""
PKGS=""
for f in $T/deps/*.aar; do
    d=$T/aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
    [ -d "$d/assets" ] && cp -r "$d/assets/." $T/assets/
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        RES="$RES -S $d/res"
        PKGS="$PKGS:$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')"
    fi
done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
aapt package -f -m --auto-add-overlay --extra-packages "${PKGS#:}" -J $T/generated-sources/r \
    -M src/main/AndroidManifest.xml -S src/main/res $RES -A $T/assets -I $FW -F $T/resources.ap_
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.draranor
PROPS
