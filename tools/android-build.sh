#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): unpacks the AARs that Maven resolved, runs
# Debian's aapt once over the app's res and every library's res, writes R for the app and for each
# library package, and writes the config that Robolectric reads to load the resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
A=$T/android
GEN=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PKG=com.zalnenor.opendrive
mkdir -p "$A/aar" "$A/assets" "$A/rtxt" "$T/classes" "$T/test-classes" "$GEN"
rm -f "$A"/rtxt/*.txt

{ tr ':' '\n' < "$A/cp-all.txt"; echo; } > "$A/all.lst"
{ tr ':' '\n' < "$A/cp-runtime.txt"; echo; } > "$A/runtime.lst"

# aapt v1 (Android 10) rejects a few constructs of newer library res; rewrite them in the copy.
fix_res() {
  local res=$1 d
  for d in "$res"/*-v[0-9]*; do
    [ -d "$d" ] || continue
    local v=${d##*-v}
    v=${v%%-*}
    if [ "$v" -gt 29 ] 2>/dev/null; then rm -rf "$d"; fi
  done
  find "$res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
    s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g;
    s/<attr format="[^"]*" (name="android:[^"]+")/<attr $1/g;
    s/<dimen name="([^"]+)">(-?[0-9.]+)%<\/dimen>/<item type="dimen" format="fraction" name="$1">$2%<\/item>/g;'
  find "$res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'
}

resargs=(-S "$PWD/src/main/res")
while read -r f; do
  case "$f" in *.aar) ;; *) continue ;; esac
  name=$(basename "$f" .aar)
  key=$(echo "$f" | sed "s|.*/repository/||; s|/|_|g")
  d=$A/aar/$key
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
    [ -d "$d/res" ] && fix_res "$d/res"
    touch "$d/.done"
  fi
  if grep -qxF "$f" "$A/runtime.lst"; then out=$T/classes; else out=$T/test-classes; fi
  if [ ! -f "$out/.aar-$key" ]; then
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$out"
    done
    touch "$out/.aar-$key"
  fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$A/assets/"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && [ -f "$d/R.txt" ] && cat "$d/R.txt" >> "$A/rtxt/$pkg.txt"
  # The old support library's res clash with androidx's; its R comes from the merged ids below.
  case "$name" in appcompat-v7-*|recyclerview-v7-*|support-*|animated-vector-drawable-*) continue ;; esac
  [ -d "$d/res" ] && resargs+=(-S "$d/res")
done < "$A/all.lst"

[ -d src/main/assets ] && cp -r src/main/assets/. "$A/assets/"

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$PWD/src/main/AndroidManifest.xml" -I "$FRAMEWORK" "${resargs[@]}" \
  -A "$A/assets" -J "$GEN" --output-text-symbols "$A" -F "$A/resources.ap_"

# Library R classes hold the merged ids (non-final, as for any library); names the merge lacks get 0.
for rt in "$A"/rtxt/*.txt; do
  [ -f "$rt" ] || continue
  pkg=$(basename "$rt" .txt)
  dir=$GEN/${pkg//.//}
  mkdir -p "$dir"
  sort -u -k2,3 "$rt" | awk -v pkg="$pkg" '
    FNR == NR { key = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); merged[key] = v; next }
    {
      t = $2; n = $3; key = t " " n
      v = (key in merged) ? merged[key] : ($1 == "int[]" ? "{ }" : "0")
      if (!(t in seen)) { seen[t] = 1; types[++nt] = t }
      body[t] = body[t] "    public static " $1 " " n " = " v ";\n"
    }
    END {
      print "package " pkg ";\n\npublic final class R {"
      for (i = 1; i <= nt; i++) printf "  public static final class %s {\n%s  }\n", types[i], body[types[i]]
      print "}"
    }' "$A/R.txt" - > "$dir/R.java"
done

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$A/assets
android_resource_apk=$A/resources.ap_
android_custom_package=$APP_PKG
PROPS
