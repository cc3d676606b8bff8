#!/bin/bash
# Run by Maven (pom.xml): unpacks the AARs copied to target/aar, puts their classes in target/classes,
# and builds with Debian's aapt the resource apk that Robolectric reads (target/app.ap_) and the R
# classes of Capacitor and of each AAR (target/r). See README.md.
set -e
cd target
cap=../node_modules/@capacitor/android/capacitor/src/main
res=(-S $cap/res)
packages=
for aar in aar/*.aar; do
  dir=${aar%.aar}
  rm -rf $dir
  unzip -q $aar -d $dir
  for jar in $dir/classes.jar $dir/libs/*.jar; do
    [ -f $jar ] && unzip -qo $jar -x 'META-INF/*' -d classes
  done
  [ -d $dir/res ] || continue
  # aapt v1 reads <item type="id"/> only, and knows no android:lStar (API 31).
  grep -rlZ -e '<id name=' -e 'android:lStar' $dir/res | xargs -0r sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d'
  res+=(-S $dir/res)
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)
done
mkdir -p r
aapt package -f -m --auto-add-overlay --non-constant-id -M ../src/main/AndroidManifest.xml "${res[@]}" \
  -A ../src/main/assets -A $cap/assets -A ../src/test/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F app.ap_ -J r \
  --custom-package com.getcapacitor.android --extra-packages ${packages#:} \
  --ignore-assets '!.svn:!.git:!.ds_store:!*.scc:.*:!CVS:!thumbs.db:!picasa.ini:!*~'
# ColorStateList inflation reads the field that the dropped attribute would have made.
sed -i 's/^\( *public static int ColorStateListItem_\)lStar\( *= *[0-9]*;\)/&\n\1android_lStar\2/' r/androidx/core/R.java
