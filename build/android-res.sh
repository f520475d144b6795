#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# (copy-dependencies, includeTypes=aar) has copied every AAR to target/aar/main (compile and
# runtime scope) and target/aar/test (all scopes). This script:
#  - unzips each AAR to target/aar/<scope>/<name>/ (the dependency plugin cannot unpack .aar);
#  - puts each AAR's classes.jar (and libs/*.jar) into target/classes (main) or
#    target/test-classes (test-only AARs), because Maven puts no AAR on a class path;
#  - runs aapt: R.java for the app package and for every library package that has
#    resources, plus target/resources.ap_ (binary resources + manifest + assets) that
#    Robolectric loads through com/android/tools/test_config.properties.
# Usage: android-res.sh <basedir> <build directory> <framework-res.apk>
set -euo pipefail
base=$1; target=$2; fwres=$3
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$fwres" ] || { echo "$fwres missing: apt-get install -y android-framework-res" >&2; exit 1; }

# unpack_aar <aar file> <class output dir>; prints the unpacked directory
unpack_aar() {
  local aar=$1 out=$2 d j
  d=${aar%.aar}
  rm -rf "$d"; mkdir -p "$d" "$out"
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out"
  done
  echo "$d"
}

res_args=(); pkgs=()
shopt -s nullglob
for aar in "$target"/aar/main/*.aar; do
  d=$(unpack_aar "$aar" "$target/classes")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
for aar in "$target"/aar/test/*.aar; do   # test scope = everything: keep only test-only AARs
  [ -f "$target/aar/main/${aar##*/}" ] || unpack_aar "$aar" "$target/test-classes" >/dev/null
done

gen="$target/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
set -x
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  "${assets[@]}" \
  -I "$fwres" \
  -J "$gen" \
  --extra-packages "$extra" \
  -F "$target/resources.ap_"
