#!/bin/sh
# Unpacks each AAR: its classes go to target/classes, its res and manifest stay for aapt (with the
# <id name=".."/> form that Debian's aapt rejects rewritten as an <item type="id">). Then Debian's aapt writes R for the app and each library package, and
# the resource file that Robolectric loads.
set -e
aars=$1 classes=$2 gen=$3 framework=$4 target=$5
mkdir -p "$classes" "$gen"
res="" pkgs=""
for aar in "$aars"/*.aar; do
  d="${aar%.aar}"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
    [ -d "$d/res/values" ] && sed -i 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/' "$d"/res/values/*.xml
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
touch "$aars/READY"
[ -f src/main/AndroidManifest.xml ] && [ -d src/main/res ] || exit 0
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res $res \
  --extra-packages "${pkgs#:}" -I "$framework" -F "$target/resources.ap_"
