#!/usr/bin/env bash
# Copies the sources that build (src/main/java less build/left-out.txt, plus any list given as $3) to $t/src-main,
# unpacks the AAR dependencies, puts their classes on the class path (target/classes),
# and links the app's and the libraries' resources with Debian's aapt into R.java and resources.ap_.
set -euo pipefail
t=$1; fw=$2; inc=${3:-}; base=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$t/aar" "$t/generated-sources/r" "$t/src-main"; mkdir -p "$t/aar" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools" "$t/src-main"
(cd "$base/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort) > "$t/all-sources.txt"
out=$(cat "$base"/build/left-out*.txt | { grep -v '^#' || true; } | cut -d' ' -f1 | sed '/^$/d' | sort -u)
for f in ${inc//,/ }; do [ -f "$base/$f" ] && out=$(comm -23 <(echo "$out") <({ grep -v '^#' "$base/$f" || true; } | cut -d' ' -f1 | sort -u)); done
comm -23 "$t/all-sources.txt" <(echo "$out") | tar -C "$base/src/main/java" -cf - -T - | tar -C "$t/src-main" -xf -
S=(); P=()
for a in "$t"/aars/*.aar; do
  n=$(basename "$a" .aar); d="$t/aar/$n"; mkdir -p "$d"; (cd "$d" && unzip -qo "$a")
  [ -f "$d/classes.jar" ] && (cd "$t/classes" && unzip -qqo "$d/classes.jar" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true)
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" ?/>#<item type="id" name="\1"/>#g' {} +
    S+=(-S "$d/res"); P+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${P[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${S[@]}" \
  -A "$base/src/main/assets" -I "$fw" -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.rallevex.portalmobile
P
