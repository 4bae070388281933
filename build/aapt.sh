#!/bin/bash
# Links src/main/res with the resources of every unpacked AAR (target/aars/*) into target/resources.ap_,
# writes R for the app and each AAR package, and puts each AAR's classes on the class path (target/classes).
set -e
cd "$(dirname "$0")/.."
res=() pkgs=()
for f in target/aars/*.aar; do [ -d "${f%.aar}" ] || unzip -qo "$f" -d "${f%.aar}"; done
for d in target/aars/*/; do
  [ -d "$d/res" ] && { sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#' "$d"/res/values*/*.xml 2>/dev/null || true; res+=(-S "$d/res"); }
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d target/classes -x 'META-INF/*' >/dev/null 2>&1; done
done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools src/main/res
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.zaldetec.blocks
P
