#!/usr/bin/env bash
# Run by Maven before compiling: $1 the build folder, $2 the framework-res.apk for aapt.
# 1. Copies the sources that build to $t/src-main: src/main/java less the files that build/left-out.txt names,
#    plus the stand-ins of stubs/sdk; and the tests to $t/src-test: src/test/java plus stubs/server/src.
# 2. Unpacks the AAR dependencies and puts their classes on the class path (target/classes).
# 3. Links the app's and the libraries' resources with Debian's aapt into R.java and resources.ap_.
set -euo pipefail
t=$1; fw=$2; base=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$t/aar" "$t/generated-sources/r" "$t/src-main" "$t/src-test"
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools" "$t/src-main" "$t/src-test"
lo=$(grep -hv '^#' "$base"/build/left-out.txt | cut -d' ' -f1 | sed '/^$/d' | sort -u)
(cd "$base/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort | comm -23 - <(echo "$lo")) \
  | tar -C "$base/src/main/java" -cf - -T - | tar -C "$t/src-main" -xf -
(cd "$base/stubs/sdk" && tar -cf - .) | tar -C "$t/src-main" -xf -
(cd "$base/src/test/java" && tar -cf - .) | tar -C "$t/src-test" -xf -
(cd "$base/stubs/server/src" && tar -cf - .) | tar -C "$t/src-test" -xf -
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
  -A "$base/src/main/assets" -I "$fw" -J "$t/generated-sources/r" --extra-packages "$extra:com.selroza.risk.identity.face:com.selroza.risk.identity.verify:com.fenrelin.fcsdk:com.jd.idcard:com.weltetia.sdk.jdupgrade" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.rallevex.portalmobile
P
