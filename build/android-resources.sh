#!/usr/bin/env bash
# Unpacks the AndroidX and Material AARs that Maven copied into target/aar, puts their classes on the
# class paths, runs aapt over the app's and the libraries' resources to make R for every package,
# and tells Robolectric where the linked resources are. Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/tmp" "$target/aar/x"

res_args=()
packages=()
for aar in "$target"/aar/all/*/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/x/$name"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  if [ -e "$target/aar/main/$name-aar/$name.aar" ]; then
    out="$target/classes"
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  else
    out="$target/test-classes"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
done

extra=$(IFS=:; echo "${packages[*]}")
if ! log=$(aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res_args[@]}" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" 2>&1); then
  echo "$log" >&2
  exit 1
fi

root=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$target/resources.ap_
android_custom_package=com.evremex.systems.rentcafe.resident.pinnacle
PROPS
