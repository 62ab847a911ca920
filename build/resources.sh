#!/usr/bin/env bash
# Links the app's resources with those of its AARs: puts each AAR's classes into target/classes,
# makes the R classes and the resource apk with aapt, and points Robolectric at them.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/generated-sources/r $t/aar-res $t/test-classes/com/android/tools
args=() packages=()
for file in $t/aars/*.aar $t/test-aars/*.aar; do
  name=$(basename "$file" .aar) aar=$(dirname "$file")/$name
  [ "$aar/AndroidManifest.xml" -nt "$file" ] || { rm -rf "$aar"; unzip -qo "$file" -d "$aar"; touch "$aar/AndroidManifest.xml"; }
  [ "$name" = monitor ] && continue
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d $t/classes
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    rm -rf "$t/aar-res/$name" && cp -r "$aar/res" "$t/aar-res/$name"
    # aapt 1 does not know aapt2's <id name="x"/> tag
    find "$t/aar-res/$name" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    args+=(-S "$t/aar-res/$name")
    packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
# the project's own other R packages
packages+=(com.jaltatia.foundation app.foundation.common com.jaltatia.datepickerlibrary core.common.res lib.common.res)
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$extra"
base=$(pwd)
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$t/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.jaltatia.tphome
PROPS
