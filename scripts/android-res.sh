#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin), after maven-dependency-plugin:build-classpath
# has listed the AAR files in target/aar/main.txt (compile/runtime scope) and test.txt.
# 1. puts each AAR's classes.jar and libs/*.jar on the class path by extracting them
#    into target/classes (main) or target/test-classes (test)
# 2. aapt v1: R.java (final ids) for the app + every library package with a non-empty
#    R.txt, and the resource APK target/resources.ap_ (manifest, resources, assets)
# 3. writes com/android/tools/test_config.properties for Robolectric
# Usage: android-res.sh <basedir> <build directory>
set -euo pipefail
BASE=$(cd "$1" && pwd)
T=$(mkdir -p "$2" && cd "$2" && pwd)
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
# Up to date? (regenerating R.java would make javac recompile everything)
CFG=$T/test-classes/com/android/tools/test_config.properties
if [ -f "$T/resources.ap_" ] && [ -f "$CFG" ] && [ -z "$(find "$BASE/src/main/res" "$BASE/src/main/assets" \
     "$BASE/src/main/AndroidManifest.xml" "$T"/aar/*.txt "$0" -newer "$T/resources.ap_" 2>/dev/null | head -1)" ]; then
  echo "android-res: up to date"; exit 0
fi

# 1. unpack each listed AAR into target/aar/<scope>/<n>-<name>/ and extract its
#    classes.jar and libs/*.jar into target/classes (main) or target/test-classes (test).
#    unzip is fast; the JDK's jar tool (one JVM per call: ~3 s -> ~9 s here) is the fallback.
unz() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else mkdir -p "$2" && (cd "$2" && "${JAVA_HOME:+$JAVA_HOME/bin/}jar" xf "$1"); fi; }
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  rm -rf "$T/aar/$scope"; mkdir -p "$out" "$T/aar/$scope"
  i=0
  for aar in $(tr ':' ' ' < "$T/aar/$scope.txt"); do
    i=$((i+1)); d=$T/aar/$scope/$(printf %02d $i)-$(basename "$aar" .aar)
    unz "$aar" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unz "$j" "$out"; done
  done
  rm -f "$out/META-INF/MANIFEST.MF"
done

# 2. aapt. Library res dirs: the library with the larger R.txt first (a library's R.txt
#    holds its dependencies' symbols too), so dependents override their dependencies.
RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
while read -r n man; do
  d=$(dirname "$man")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); n=$((n+1)); fi
  if [ "$n" -gt 0 ]; then PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$man" | head -1)"); fi
done < <(for m in "$T"/aar/*/*/AndroidManifest.xml; do
           echo "$(cat "$(dirname "$m")/R.txt" 2>/dev/null | wc -l) $m"; done | sort -k1,1nr -k2)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -vx "$APP_PKG" | sort -u | paste -sd: -)

GEN=$T/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN"
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J "$GEN" --extra-packages "$EXTRA" \
  -F "$T/resources.ap_"

# 3. Robolectric build-system properties (absolute paths: they are read relative to the
#    JVM's working directory otherwise)
mkdir -p "$(dirname "$CFG")"
cat > "$CFG" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$BASE/src/main/res
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
EOF
echo "android-res: R for $APP_PKG + $(echo "$EXTRA" | tr ':' '\n' | wc -l) library packages, $((${#RES_ARGS[@]} / 2)) res dirs"
