#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go to
# target/classes, their resources are linked with the app's by aapt, which writes R (final ids)
# to target/generated-sources/r and the resource apk Robolectric reads to target/app.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r"
res=() pkgs=()
for a in "$t"/aars/*.aar; do
  d="$t/aar/$(basename "$a" .aar)"
  unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d "$t/classes" -x 'META-INF/*'; done
  if [ -d "$d/res" ]; then
    # aapt v1 does not take <id name="…"/> in values files
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name=("[^"]*")( */>|></id>)#<item type="id" name=\1/>#g' {} +
    res+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$extra" -F "$t/app.ap_"
