#!/bin/sh
# Run by Maven in generate-sources: unpacks the AAR and apklib dependencies that
# dependency:copy-dependencies left under target/, then makes R and resources.ap_ with aapt.
set -e
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/libs $T/test-classes/com/android/tools

# unzip answers 11 when a jar holds nothing but the META-INF left out here.
unjar() { unzip -q -o "$1" -d "$2" -x 'META-INF/*' || [ $? = 11 ]; }
res=""
pkgs=""
for a in $T/aars/*.aar; do
    d=$T/libs/$(basename $a .aar)
    rm -rf $d && mkdir -p $d && unzip -q -o $a -d $d
    for j in $d/classes.jar $d/libs/*.jar; do [ ! -f "$j" ] || unjar "$j" $T/classes; done
    if [ -n "$(find $d/res -type f 2>/dev/null | head -1)" ]; then
        res="$res -S $d/res"
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
    fi
done
for a in $T/test-aars/*.aar; do
    unzip -p $a classes.jar > $T/libs/test.jar && unjar $T/libs/test.jar $T/test-classes
done
# The apklib brings sources and res, but its libs/ jar is an old support library left aside.
rm -rf $T/apklib && mkdir -p $T/apklib && unzip -q -o $T/aars/*.apklib -d $T/apklib -x 'libs/*'
res="$res -S $T/apklib/res"
pkgs="$pkgs:com.viewpagerindicator"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" \
    -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$T/resources.ap_
android_custom_package=com.garbevik.innovationlab.apploc
EOF
