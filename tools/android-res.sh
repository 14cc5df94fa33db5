#!/bin/bash
# Android resource step of the Maven build (run by exec-maven-plugin in generate-sources).
#   tools/android-res.sh <project dir> <build dir>
# Needs: Debian packages aapt (v1) and android-framework-res (API 29), unzip, sed.
# In:  <build>/aar/main/*.aar, <build>/aar/test/*.aar   (copied there by maven-dependency-plugin)
# Out: library classes unpacked into <build>/classes (main AARs) and <build>/test-classes (test AARs),
#      <build>/app.ap_ (compiled resources + manifest + assets, what Robolectric loads),
#      <build>/generated-sources/aapt/**/R.java (app package + every library package that has resources),
#      <build>/test-classes/com/android/tools/test_config.properties (points Robolectric at app.ap_).
set -euo pipefail
P=$(cd "${1:-.}" && pwd); T=$(mkdir -p "${2:-$P/target}" && cd "${2:-$P/target}" && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$P/src/main/AndroidManifest.xml; RES=$P/src/main/res; ASSETS=$P/src/main/assets
X=$T/aar/x; GEN=$T/generated-sources/aapt
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "android-res: needs Debian packages aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2; exit 1; }

# Up to date? (same inputs as last time and the outputs still there)
stamp=$T/aar/.stamp
if [ -f "$stamp" ] && [ -f "$T/app.ap_" ] && [ -d "$T/classes/androidx" ] && [ -f "$T/test-classes/com/android/tools/test_config.properties" ] &&
   [ -z "$(find "$MANIFEST" "$RES" "$ASSETS" "$T/aar/main" "$T/aar/test" "$0" -newer "$stamp" 2>/dev/null | head -1)" ]; then
  echo "android-res: up to date"; exit 0
fi

# 1. Unpack AARs; their classes.jar (and libs/*.jar) go on the class path by landing in classes/ or test-classes/.
rm -rf "$X" "$GEN"; mkdir -p "$X/main" "$X/test" "$GEN" "$T/classes" "$T/test-classes" "$T/aapt"
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for f in "$T/aar/$kind"/*.aar; do
    [ -f "$f" ] || continue
    d=$X/$kind/$(basename "$f" .aar); mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out"; done
  done
done

# 2. Rewrite what aapt v1 cannot read in the libraries' resources (aapt2-era syntax).
libres=$(ls -d "$X"/main/*/res 2>/dev/null || true)
if [ -n "$libres" ]; then
  rm -rf $(ls -d $(for r in $libres; do echo "$r"/*-v[3-9][0-9]*; done) 2>/dev/null || true)   # API 30+ qualified dirs: framework-res is API 29
  macros=$T/aapt/macros.sed                                                                   # <macro> (material 1.6+): inline @macro/x
  cat $(for r in $libres; do ls "$r"/values*/*.xml 2>/dev/null; done) /dev/null |
    sed -nE 's#.*<macro name="([^"]+)">([^<%]*)</macro>.*#s%@macro/\1(["<])%\2\\1%g#p' > "$macros"
  for r in $libres; do
    find "$r" -name '*.xml' -print0 | xargs -0 -r sed -i -E -f "$macros" \
      -e '/<macro name=/d' \
      -e 's#<id name="([^"]+)" ?/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
    find "$r" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'          # aapt v1 rejects forward @id refs
  done
fi

# 3. API 30+ framework attributes that library resources use, with their real ids (from android-all 35's android.R.attr),
#    compiled as a tiny extra "android" package that is linked beside the API 29 framework-res.apk.
mkdir -p "$T/aapt/fw-extra/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$T/aapt/fw-extra/AndroidManifest.xml"
cat > "$T/aapt/fw-extra/res/values/values.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/> <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$T/aapt/fw-extra/AndroidManifest.xml" -S "$T/aapt/fw-extra/res" -F "$T/aapt/fw-extra.apk"

# 4. Compile and link the app's resources with the libraries' as overlays; R.java for the app and each library package with resources.
package_of() { sed -nE '0,/[[:space:]]package="/s/.*[[:space:]]package="([^"]+)".*/\1/p' "$1"; }
pkg=$(package_of "$MANIFEST")
extra=$(for d in "$X"/main/*/; do if [ -s "$d/R.txt" ]; then package_of "$d/AndroidManifest.xml"; fi; done | sort -u | { grep -vx "$pkg" || true; } | paste -sd: -)
args=(package -f -m --auto-add-overlay -M "$MANIFEST" -S "$RES")
for r in $libres; do args+=(-S "$r"); done
[ -d "$ASSETS" ] && args+=(-A "$ASSETS")
args+=(-I "$FW" -I "$T/aapt/fw-extra.apk" -J "$GEN" -F "$T/app.ap_")
[ -n "$extra" ] && args+=(--extra-packages "$extra")
[ -n "${ANDROID_RES_VERBOSE:-}" ] && echo "aapt ${args[*]}"
aapt "${args[@]}" 2> >(grep -v -e 'entry count inconsistent' -e 'is beyond type entryCount' >&2)

# 5. Robolectric: "build system API" properties, found on the test class path.
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$T/app.ap_
android_custom_package=$pkg
EOF
touch "$stamp"
