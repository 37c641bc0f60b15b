#!/usr/bin/env bash
# Unpacks each AAR of TARGET_DIR/aars and puts its classes on the class path (androidx.test's on the
# test class path), then compiles src/main/res with each unpacked AAR's res/ through Debian's aapt: writes R for the app,
# for com.belsaro.android.lib and for each AAR's package, packages the resources for Robolectric,
# and writes the test config that tells Robolectric where they are.
# Usage: build/aapt.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
shopt -s nullglob
target=$1 framework=$2
mkdir -p "$target/classes" "$target/test-classes"
for file in "$target"/aars/*.aar; do
  aar=$target/aar/$(basename "$file" .aar)
  [[ -d $aar ]] && continue
  mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
  out=$target/classes; [[ $file == */monitor.aar || $file == */espresso-*.aar ]] && out=$target/test-classes
  for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do [[ -f $jar ]] && (cd "$out" && jar xf "$jar"); done
  rm -rf "$out/META-INF"
done
res=(-S src/main/res) packages=com.belsaro.android.lib
for aar in "$target"/aar/*/; do
  [[ -f $aar/AndroidManifest.xml ]] || continue
  [[ -d $aar/res ]] && res+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  [[ -n $pkg ]] && packages+=":$pkg"
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -A src/main/assets -I "$framework" -J "$target/generated-sources/r" --extra-packages "$packages" -F "$target/resources.ap_"
# the app's Manifest class is in its sources (gui/smc/Manifest.java): build that one copy
rm -f "$target/generated-sources/r/com/belsaro/mdc/android/gui/smc/Manifest.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.belsaro.mdc.android.gui.smc
PROPS
