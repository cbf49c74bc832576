#!/usr/bin/env bash
# Run by Maven before compiling: $1 the build folder, $2 the framework-res.apk for aapt, $3 optional include list.
# 1. Copies the sources that build to $t/src-main: src/main/java less the files that build/left-out.txt names,
#    plus the stand-ins of stubs/sdk; and the tests to $t/src-test: src/test/java less the "test:" lines, plus stubs/server/src.
#    Files git does not track yet count as left out. $3 (-Dbuild.include=a/b/,c/d/X.kt) builds left-out files under
#    those path prefixes (of src/main/java and stubs/sdk) too ("all": every file),
#    and then builds only the tests under those prefixes.
# 2. Unpacks the AAR dependencies and puts their classes on the class path (target/classes).
# 3. Links the app's and the libraries' resources with Debian's aapt into R.java and resources.ap_.
set -euo pipefail
t=$1; fw=$2; inc=${3:-}; base=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$t/aar" "$t/generated-sources/r" "$t/src-main" "$t/src-test"
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools" "$t/src-main" "$t/src-test"
list() { (cd "$1" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort); }
keep() { # $1 all files, $2 left-out files, $3 include prefixes (comma separated)
  local out; out=$(echo "$2" | sed '/^$/d' | sort -u)
  if [ "$3" = all ]; then out=""; elif [ -n "$3" ]; then
    for p in ${3//,/ }; do out=$(echo "$out" | grep -v "^$p" || true); done
  fi
  comm -23 <(echo "$1") <(echo "$out" | sed '/^$/d') | sed '/^$/d'
}
# files that git does not track yet are work in progress: built only under an include prefix
untracked() { [ -d "$base/$1" ] && (cd "$base" && git ls-files -o --exclude-standard -- "$1" 2>/dev/null | sed "s#^$1/##") || true; }
lo=$(grep -hv '^#' "$base"/build/left-out.txt | cut -d' ' -f1 | sed '/^$/d' || true)
keep "$(list "$base/src/main/java")" "$(echo "$lo" | grep -v '^test:' || true; untracked src/main/java)" "$inc" | tar -C "$base/src/main/java" -cf - -T - | tar -C "$t/src-main" -xf -
[ -d "$base/stubs/sdk" ] && keep "$(list "$base/stubs/sdk")" "$(untracked stubs/sdk)" "$inc" | tar -C "$base/stubs/sdk" -cf - -T - | tar -C "$t/src-main" -xf -
tests=$(keep "$(list "$base/src/test/java")" "$(echo "$lo" | sed -n 's/^test://p'; [ -z "$inc" ] && untracked src/test/java)" "")
if [ -n "$inc" ] && [ "$inc" != all ]; then
  tests=$(for p in ${inc//,/ }; do echo "$tests" | grep "^$p" || true; done | sort -u)
fi
[ -n "$tests" ] && echo "$tests" | tar -C "$base/src/test/java" -cf - -T - | tar -C "$t/src-test" -xf -
[ -d "$base/stubs/server/src" ] && (cd "$base/stubs/server/src" && tar -cf - .) | tar -C "$t/src-test" -xf -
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
