#!/bin/bash
# Generates R.java (+ library R classes) and the resources apk with Debian's aapt (v1),
# and writes Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${BUILD_DIR:-$(pwd)/target}; GEN=$T/generated-sources/r; CFG=$T/generated-test-resources/robolectric/com/android/tools
rm -rf "$GEN"; mkdir -p "$GEN" "$CFG"
bash scripts/prepare-aars.sh
FW=${FW:-/usr/share/android-framework-res/framework-res.apk}
# Debian's framework-res.apk is API 29: add newer framework attrs that AndroidX declares
# (android:lStar, used by androidx.core >= 1.6) as a second, tiny "android" package with their real ids.
aapt package -f -x -M fw-extra/AndroidManifest.xml -S fw-extra/res -F $T/fw-extra.apk
args=(); pkgs=()
[ -d src/main/res ] && args+=(-S src/main/res)
for f in $T/aar-files/main/*.aar; do d=$T/aar/$(basename "$f" .aar)/
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  args+=(-S "${d}res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -I "$FW" -I $T/fw-extra.apk -M src/main/AndroidManifest.xml "${args[@]}" "${assets[@]}" \
  --extra-packages "$extra" -J "$GEN" -F $T/resources.ap_ > $T/aapt.log 2>&1 || rc=$?
set +x
grep -v 'ResourceType W' $T/aapt.log >&2 || true   # drop the harmless fw-extra entry-count warnings
[ "${rc:-0}" = 0 ] || { echo "aapt failed ($rc)" >&2; exit 1; }
cat > "$CFG/test_config.properties" <<P
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | head -1 | cut -d'"' -f2)
P
