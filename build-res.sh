#!/bin/bash
# Unpacks the AARs' classes onto the class path and links the resources with aapt.
set -e
t=target; mkdir -p $t/classes $t/generated-sources/r $t/test-classes
S=""; P=""
for a in $t/aar/*.aar; do d=${a%.aar}; mkdir -p $d; (cd $d && unzip -qo ../../../$a)
  [ -f $d/classes.jar ] && (cd $t/classes && unzip -qo ../../$d/classes.jar -x 'META-INF/*')
  if [ -d $d/res ]; then S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"; fi
done
# Classes of these packages use the app's R without an import; each package gets the same R.
A=""; [ -d src/main/assets ] && A="-A src/main/assets"
R=com.lorvono.ui:ui.widget.button
aapt package -f -m --auto-add-overlay -M AndroidManifest.xml -S src/main/res $S $A \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --custom-package com.valbelix.sty --extra-packages ${P#:}:$R
mkdir -p $t/classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$t/resources.ap_" "$PWD/AndroidManifest.xml" > $t/classes/com/android/tools/test_config.properties
