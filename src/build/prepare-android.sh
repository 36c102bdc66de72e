#!/usr/bin/env bash
# Puts the AAR classes on the class path and makes R.java and the resource package with aapt.
# Arguments: the project folder, the build folder.
set -euo pipefail
base="$1"; target="$2"
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "needs the Debian packages aapt and android-framework-res" >&2; exit 1; }
res_args=(-S "$base/src/main/res"); extra=()
for kind in main test; do
  [ "$kind" = main ] && dest="$target/classes" || dest="$target/test-classes"
  mkdir -p "$dest"
  for aar in "$target"/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    dir="${aar%.aar}"
    [ -d "$dir" ] || unzip -qq -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -d "$dest"
    done
    rm -f "$dest/META-INF/MANIFEST.MF"
    [ $kind = main ] || continue
    [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f | head -1)" ] && res_args+=(-S "$dir/res")
    [ -s "$dir/R.txt" ] && extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  done
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
set -x
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$fw" "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" -J "$target/generated-sources/r" -F "$target/resources.ap_"
