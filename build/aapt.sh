#!/usr/bin/env bash
# Build step (called by Maven at generate-sources): puts each aar's classes on the compile path,
# makes R.java for the app and its aars with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/assets $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=(); pkgs=()
for f in $T/aar-files/*.aar; do
  d=$T/aars/$(basename "$f" .aar); [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$f" -d "$d"; }
done
for a in $T/aars/*/; do
  [ -f "$a/classes.jar" ] && (cd $T/classes && unzip -qo "../../$a/classes.jar")
  for j in "$a"libs/*.jar; do [ -f "$j" ] && (cd $T/classes && unzip -qo "../../$j"); done
  [ -d "$a/res" ] && res+=(-S "$a/res")
  [ -d "$a/assets" ] && cp -r "$a/assets/." $T/assets/
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
# Robolectric's own aars (androidx.test) go on the test path only.
for f in $T/test-aar-files/*.aar; do unzip -qo "$f" classes.jar -d $T/test-aar && (cd $T/test-classes && unzip -qo ../test-aar/classes.jar); done
cp -r src/main/assets/. $T/assets/
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A $T/assets -I $FW -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
# The app keeps its own Manifest class; aapt's copy would clash with it.
rm -f $T/generated-sources/r/com/galvizo/surveyrewards/Manifest.java
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/$T/assets
android_custom_package=com.galvizo.surveyrewards
P
