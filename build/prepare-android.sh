#!/usr/bin/env bash
# Called by Maven (generate-sources): puts the unpacked AARs' classes on the class path, runs
# Debian's aapt to make R for the app and every library package plus the resource APK, and writes
# Robolectric's test_config.properties.
# Usage: prepare-android.sh BUILD_DIR FRAMEWORK_RES_APK
set -euo pipefail
build=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$build/aar
# Maven puts no AAR on a class path: their classes go beside the app's, which javac and the
# tests read. Another list of AARs than last time (a version changed): all are unpacked anew.
if ! cmp -s "$build/aars.txt" "$build/aars.done" 2>/dev/null; then
  rm -rf "$aars" "$build/classes"
  mkdir -p "$aars" "$build/classes"
  tr ':' '\n' < "$build/aars.txt" | while read -r file; do
    [ -n "$file" ] || continue
    dir=$aars/$(basename "$file" .aar)
    unzip -qo "$file" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$build/classes"; fi
    done
  done
  cp "$build/aars.txt" "$build/aars.done"
fi

if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
  echo "aapt or $framework missing: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

res_args=()
packages=()
for dir in "$aars"/*/; do
  if [ -d "${dir}res" ] && [ -n "$(ls -A "${dir}res")" ]; then
    res_args+=(-S "${dir}res")
  fi
  if [ -f "${dir}AndroidManifest.xml" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${dir}AndroidManifest.xml" | head -n 1)")
  fi
done

gen=$build/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" \
  -I "$framework" \
  -J "$gen" -F "$build/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

config=$build/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_custom_package=com.zenvotor.fmradio.radiotuner.radiostation.amradio
EOF
