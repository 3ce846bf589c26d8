#!/usr/bin/env bash
# The resource step of the Maven build: puts each AAR's classes where javac and the tests see them,
# and turns the manifest and the res folders of the app and of the AARs into R classes (for the app
# and for every library package) and a resource APK for Robolectric, with Debian's aapt.
set -euo pipefail
t=target
gen=$t/generated-sources/r
rm -rf $t/aar $gen
mkdir -p $t/aar $gen $t/classes $t/test-libs $t/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for a in $t/aars/*.aar; do
    n=$(basename "$a" .aar)
    d=$t/aar/$n
    unzip -qo "$a" -d "$d"
    out=$t/classes
    case $n in monitor-*) out=$t/test-libs ;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
    done
    pkgs+=("$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')")
    # The support library's attrs clash with androidx's: its R classes come from androidx's resources
    case $n in appcompat-v7-*|support-compat-*) ;; *) if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi ;; esac
done
aapt package -f -m --auto-add-overlay -J $gen -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.fennovo.pasajero
CONF
