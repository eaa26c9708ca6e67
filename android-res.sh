#!/bin/bash
# android-res.sh <module dir> <build dir> <framework resources apk>
# aapt: R.java for the app and for every library package, resources.ap_ (app + library resources)
# for Robolectric's binary resources, and com/android/tools/test_config.properties pointing at it.
set -euo pipefail
B=$1 T=$2 FW=$3
RES=(-S "$B/src/main/res") PKGS=()
while read -r d; do
  [ -z "$d" ] && continue
  if [ -d "$d/res" ]; then
    RES+=(-S "$d/res")   # aapt (v1) knows <item type="id">, not aapt2's <id> element
    sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$d"/res/values*/*.xml
    # Debian's framework resources (API 29) lack attributes newer than that, such as android:lStar
    sed -i -E '/<attr name="android:lStar"/d' "$d"/res/values*/*.xml
    find "$d/res" -path '*/color*/*.xml' -exec sed -i -E 's# android:lStar="[^"]*"##g' {} +
  fi
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done < "$T/aar/res-libs.txt"
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -I "$FW" -M "$B/src/main/AndroidManifest.xml" "${RES[@]}" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J "$T/generated-sources/r" -F "$T/resources.ap_"
# Robolectric 4.18 (binary resources) reads manifest, package and resources from the .ap_ alone
echo "android_resource_apk=$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
