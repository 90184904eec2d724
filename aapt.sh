#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go into
# target/classes (the class path), their res into one aapt run that makes R for the app and every
# library package, and the resources apk that Robolectric loads (test_config.properties).
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p "$t/classes/com/android/tools" "$t/generated-sources/r"
args=() pkgs=()
for aar in "$t"/aars/*.aar; do
  d="${aar%.aar}"
  [[ -d $d ]] || unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [[ -f $jar ]] && unzip -qo "$jar" -d "$t/classes"
  done
  [[ -d $d/res ]] && args+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -m -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.apk"
base=$(pwd)
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$t/resources.apk
android_custom_package=drabelio.sino.jane.com.drabelio
PROPS
