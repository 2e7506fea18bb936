#!/bin/bash
# Compile app + AAR resources with Debian's aapt (v1) into target/aapt/resources.ap_ and generate the
# library R classes into target/generated-sources/aapt.
# usage: aapt-build.sh BASEDIR BUILDDIR
set -euo pipefail
BASE=$1; T=$2
AARS=$T/aars; OUT=$T/aapt; GEN=$T/generated-sources/aapt
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=br.com.garvelor.separacao_romaneio
ANIM_TMP_TYPE=02   # aapt v1 insists that type 0x01 is attr: build anim at 0x7f02.., swap afterwards
rm -rf "$OUT" "$GEN"; mkdir -p "$OUT" "$GEN"

# 1. app res (copy; anim ids temporarily moved to type $ANIM_TMP_TYPE)
cp -r "$BASE/src/main/res" "$OUT/app-res"
sed -i -E "s/(type=\"anim\"[^>]*id=\"0x7f)01/\1${ANIM_TMP_TYPE}/" "$OUT/app-res/values/public.xml"

# 2. make AAR resources digestible by aapt v1 (idempotent)
RES=(); PKGS=()
for d in "$AARS"/*/; do
  d=${d%/}
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  for f in "$d"/res/values*/*.xml; do
    [ -f "$f" ] || continue
    sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' "$f"
  done
  ids=$(grep -ohE '@id/[A-Za-z0-9_.]+' "$d"/res/*/*.xml 2>/dev/null | sed 's#@id/##' | sort -u || true)
  if [ -n "$ids" ]; then
    mkdir -p "$d/res/values"
    { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
      for i in $ids; do echo "  <item type=\"id\" name=\"$i\"/>"; done; echo '</resources>'; } > "$d/res/values/zz_aapt1_ids.xml"
  fi
  RES+=(-S "$d/res")
done
for d in "$AARS"/*/; do
  [ -s "$d/R.txt" ] || continue
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")

# 3. aapt
aapt package -f --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$OUT/app-res" "${RES[@]}" -I "$FRAMEWORK" \
  --extra-packages "$EXTRA" -m -J "$GEN" -F "$OUT/resources-raw.ap_"

# 4. anim <-> attr type swap in resources and generated R classes
java "$BASE/build/ArscTypeSwap.java" "$OUT/resources-raw.ap_" "$OUT/resources.ap_" 01 $ANIM_TMP_TYPE "$GEN"

# 5. the app's R.java is hand-written: keep aapt's one only for the id check
APP_R="$GEN/$(echo $APP_PKG | tr . /)/R.java"
mv "$APP_R" "$OUT/R-app-generated.java"
echo "aapt-build: $(ls "$AARS" | wc -l) aars, ${#PKGS[@]} library R packages -> $OUT/resources.ap_"
