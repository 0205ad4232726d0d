#!/usr/bin/env bash
# Takes the unpacked AARs in target/aar: their classes into target/classes, their res with ours through aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
S=(); P=()
for f in $T/aar-files/*.aar $T/test-aar/*.aar; do [ -e "$f" ] || continue; n=$(basename "$f" .aar); [ -d $T/aar/$n ] || { mkdir -p $T/aar/$n && unzip -qo "$f" -d $T/aar/$n; }; done
for d in $T/aar/*/; do
  case "$d" in *monitor-*|*espresso-*) continue;; esac
  [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -qo "../../$d/classes.jar" -x 'META-INF/*')
  if [ -d "$d/res" ]; then
    { grep -rl '<id name=' "$d/res" || true; } | xargs -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g'
    S+=(-S "$d/res")
  fi
  [ -f "$d/AndroidManifest.xml" ] && P+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
P+=(com.lxj.xpopup com.bigkoo.pickerview)
EXTRA=$(printf '%s\n' "${P[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${S[@]}" \
  --extra-packages "$EXTRA" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.htyun.yunsj
P
