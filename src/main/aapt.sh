#!/bin/sh
# Unpacks the AAR dependencies, puts their classes on the class path and makes R and the resource table.
set -e
target=$1 framework=$2
res="" packages=""
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  if [ -d "$dir/res" ]; then
    # aapt reads no <id name="..."/> short form
    find "$dir/res" -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
    res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  fi
done
# the R packages that the app's sources import
packages="$packages:app.audio:app.base:app.coloring:app.common:app.gallery:app.lormetor:app.main:app.resources:coloring.app:coloring.book:coloring.core:coloringbook.res:com.kids.fruits.coloring:common.res:core.resources:drawingapp.resources:game.puzzle:numbergame.app:paint.res:paint.resources"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --extra-packages "${packages#:}" -J "$target/generated-sources/r" \
  -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $res -I "$framework" -F "$target/resources.ap_"
