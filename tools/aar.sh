#!/usr/bin/env bash
# Maven puts no AAR on a class path: unpack each AAR's classes into the build's class folders and
# compile the app's and the AARs' resources with Debian's aapt (R.java, resources.ap_ for Robolectric).
# Arguments: main AARs, then "--", then test AARs.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
mkdir -p "$out/aar" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res=() pkgs=() dest="$out/classes"
for aar in "$@"; do
  if [ "$aar" = "--" ]; then dest="$out/test-classes"; continue; fi
  dir="$out/aar/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*'
    done
    if [ -d "$dir/res/values" ]; then
      sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' -e '/android:lStar/d' "$dir"/res/values*/*.xml
    fi
  fi
  if [ "$dest" = "$out/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk "${assets[@]}" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
root=$(pwd)
{
  echo "android_resource_apk=$root/$out/resources.ap_"
  echo "android_merged_manifest=$root/src/main/AndroidManifest.xml"
  echo "android_custom_package=com.bravimex.camera.docscan"
  [ -d src/main/assets ] && echo "android_merged_assets=$root/src/main/assets"
  true
} > "$out/test-classes/com/android/tools/test_config.properties"
