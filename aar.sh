#!/bin/bash
# AARs' classes go to target/classes; aapt links their resources into target/r and target/app.ap_.
set -e
cd target
rm -rf x r; mkdir -p x classes r
for a in dependency/*.aar; do
  d=x/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d classes; done
done
# This aapt knows neither <id name=.../> nor API 31's android:lStar.
find x -path '*/res/values*' -name '*.xml' -exec sed -i -E 's/<id name=/<item type="id" name=/; /android:lStar/d' {} +
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $(ls -d x/*/res | sed 's/^/-S /') \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F app.ap_ \
  --extra-packages $(cat x/*/AndroidManifest.xml | grep -o 'package="[^"]*"' | cut -d'"' -f2 | sort -u | paste -sd:)
find r -name R.java -exec sed -i -E 's/(public static final int ColorStateListItem_)lStar = ([0-9]+);/& \1android_lStar = \2;/' {} +
