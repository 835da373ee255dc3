#!/usr/bin/env bash
# Puts the classes of every AAR dependency on the class path (unzipped into target/aar-classes,
# then copied into target/classes) and
# makes R.java for the app and for every AAR package with Debian's aapt.
# Usage: aars-and-r.sh <build directory>
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
aars="$target/aars"
classes="$target/aar-classes"
mkdir -p "$aars" "$classes" "$target/classes"

for aar in "$target"/aar-files/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$aars/$name"
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    touch "$dir/.unpacked"
  fi
  if [ ! -f "$classes/.aar-$name" ]; then
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      # exit 11: the jar has no META-INF to leave out
      unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]
    done
    touch "$classes/.aar-$name"
  fi
done

cp -r -u "$classes/." "$target/classes/"

# R.java: the app's res, then the res of each AAR that is not androidx (their attributes clash
# with the support library's).
res_args=(-S "$base/src/main/res")
packages="com.allevan.fnacfetehuma"
for dir in "$aars"/*/; do
  manifest="$dir/AndroidManifest.xml"
  [ -f "$manifest" ] || continue
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)"
  case "$pkg" in ""|androidx*) continue ;; esac
  packages="$packages:$pkg"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$packages" \
  -F "$target/resources.ap_"
# the first commit carries the Manifest class that aapt writes for the app's permission
rm -f "$target/generated-sources/r/com/allevan/android/goevent/Manifest.java"
