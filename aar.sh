#!/bin/bash
# Maven puts no AAR on a class path: unpack the AARs that copy-dependencies left in target/aar,
# put their classes in target/classes, and link all resources with Debian's aapt into R.java
# (target/r) and the resource apk Robolectric reads (target/app.ap_).
set -e
cd target
rm -rf x r; mkdir -p x classes r
for a in aar/*.aar; do
  d=x/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d classes; done
done
# This aapt knows neither <id name=.../> nor API 31's android:lStar.
find x -path '*/res/values*' -name '*.xml' -exec sed -i -E 's/<id name=/<item type="id" name=/; /android:lStar/d' {} +
packages=$(cat x/*/AndroidManifest.xml | grep -o 'package="[^"]*"' | cut -d'"' -f2 | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res \
  $(for r in x/*/res; do echo "-S $r"; done) -I /usr/share/android-framework-res/framework-res.apk \
  -J r --extra-packages "$packages" -F app.ap_
# androidx.core reads ColorStateListItem_android_lStar: give it lStar's index.
find r -name R.java -exec sed -i -E 's/(public static final int ColorStateListItem_)lStar = ([0-9]+);/& \1android_lStar = \2;/' {} +
