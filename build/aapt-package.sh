#!/usr/bin/env bash
# Compiles the resources with Debian's aapt: the app's own, then those of the AARs named below.
# Writes R for the manifest package, for every package named in pom.xml's aapt.extra.packages and
# for each AAR's own package, and packs resources.ap_ for Robolectric.
# Only the AARs named in AAR_RES (artifact names, space-separated) bring their resources: those whose
# resources the code needs and that aapt 10 can read.
# usage: aapt-package.sh BASEDIR TARGETDIR EXTRA_PACKAGES AAR_RES
set -euo pipefail
base=$1; target=$2; extra=$3; wanted=" ${4:-} "
res_args=(-S "$base/src/main/res")
rm -rf "$target/aar-res"
for aar in "$target"/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar); [[ "$wanted" == *" ${name%-*} "* ]] || continue
  dir="$target/aar-res/$(basename "$aar" .aar)"
  mkdir -p "$dir"
  unzip -q -o "$aar" 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && extra="$extra:$pkg"
  fi
done
assets_args=(); [ -d "$base/src/main/assets" ] && assets_args=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"
