#!/usr/bin/env bash
# Maven calls this at generate-sources: unpacks the AARs that Maven copied (their classes onto the
# class path folders), makes R for the app and every library with resources with Debian's aapt,
# and the resource apk and test_config.properties that Robolectric reads.
set -euo pipefail
target=$1; basedir=$2; pkg=$3; framework=$4
aar_dir=$target/aar
rm -rf "$aar_dir"; mkdir -p "$aar_dir" "$target/classes" "$target/test-classes"

unpack() { # $1: folder of .aar files, $2: class folder
  [ -d "$1" ] || return 0
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d=$aar_dir/$(basename "$f" .aar); mkdir -p "$d"
    unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$2"; done
    if [ "$2" = "$target/classes" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      echo "$d" >> "$aar_dir/with-res.txt"
      # aapt v1 cannot see an id that a layout declares with @+id after an earlier @id use of it
      mkdir -p "$d/res/values"
      { echo '<resources>'
        { grep -rhoE '@\+id/[A-Za-z0-9_]+' "$d/res" || true; } | sort -u | sed 's|@+id/\(.*\)|<item type="id" name="\1"/>|'
        echo '</resources>'; } > "$d/res/values/aapt1-ids.xml"
    fi
  done
}
unpack "$target/aars" "$target/classes"
unpack "$target/aars-test" "$target/test-classes"

args=(); pkgs=()
while read -r d; do
  args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done < <(sort "$aar_dir/with-res.txt" 2>/dev/null || true)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M "$basedir/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$basedir/src/main/res" "${args[@]}" --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"

cfg=$target/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<CFG
android_merged_manifest=$basedir/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$pkg
CFG
