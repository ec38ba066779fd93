#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# has copied the AAR dependencies into target/aars/main (compile/runtime) and
# target/aars/test (test-only). It
#   1. unzips every AAR into target/aar/<artifact>-<version>/,
#   2. unpacks each AAR's classes.jar (and libs/*.jar) into target/classes (main AARs)
#      or target/test-classes (test-only AARs), where javac and surefire see them,
#   3. runs aapt (v1) once over src/main/res plus every AAR's res/, linked against
#      Debian's framework-res.apk, writing R.java for the app and for every AAR
#      package (--extra-packages) to target/generated-sources/r and the compiled
#      resources + binary manifest to target/resources.ap_ (read by Robolectric).
set -euo pipefail
cd "$(dirname "$0")/.."

T=target
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

res_args=()
packages=()
unpack_aar() { # $1 = aar file, $2 = where its classes go
  local name dir jar
  name=$(basename "$1" .aar)
  dir="$T/aar/$name"
  mkdir -p "$dir"
  unzip -qo "$1" -d "$dir"
  # aapt v1 rejects aapt2's <id name="x"/> shorthand ("Found tag id where item is
  # expected"; lifecycle >= 2.3, savedstate >= 1.1 use it): rewrite it to <item type="id">.
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*' -name '*.xml' \
      -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  return 0
}

for aar in "$T"/aars/main/*.aar; do
  unpack_aar "$aar" "$T/classes"
  dir="$T/aar/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
for aar in "$T"/aars/test/*.aar; do
  [ -f "$aar" ] && unpack_aar "$aar" "$T/test-classes"
done

asset_args=()
if [ -d src/main/assets ]; then asset_args=(-A src/main/assets); fi

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$T/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$T/resources.ap_"
