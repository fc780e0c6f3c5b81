#!/usr/bin/env bash
# Called by Maven (generate-sources). Turns target/aars/*.aar into:
#   target/classes/...                  classes.jar (+ libs/*.jar) of every AAR in target/aars, unpacked
#   target/test-classes/...             same for target/test-aars (test-only AARs)
#   target/classes/**/R.class           R classes (app, every AAR package, io.bidmachine.rendering) from aapt
#   target/resources.ap_                compiled resources + manifest + assets for Robolectric
#   target/test-classes/com/android/tools/test_config.properties   tells Robolectric where they are
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk   # Debian android-framework-res (API 29)
EXTRA_PACKAGES=io.bidmachine.rendering                   # extra R classes built from the app's own res
command -v aapt >/dev/null && [ -f $FW ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }

rm -rf $T/aar $T/gen $T/fw-extra $T/resources.ap_
mkdir -p $T/aar $T/gen/r $T/classes $T/test-classes/com/android/tools $T/fw-extra/res/values

# 1. unpack every AAR; its code goes straight into target/classes (on compile + test classpath)
res=()
for f in $T/aars/*.aar $T/test-aars/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/$n
  case "$f" in $T/test-aars/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
  if [ -d "$d/res" ]; then
    # aapt v1 does not know the <id name=".."/> shorthand that newer AARs use
    if grep -rq '<id ' "$d/res"; then grep -rl '<id ' "$d/res" | xargs sed -i 's/<id name=/<item type="id" name=/g'; fi
    res+=(-S "$d/res")
  fi
  # a library needs its own R class if its R.txt is non-empty
  if [ -s "$d/R.txt" ]; then
    EXTRA_PACKAGES+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done

# 2. framework attrs newer than API 29 that AndroidX res uses: declare them, with their real ids,
#    in a tiny extra "android" package that is passed to aapt as a second -I.
cat > $T/fw-extra/AndroidManifest.xml <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > $T/fw-extra/res/values/public.xml <<'XML'
<resources>
  <attr name="lStar" format="float"/> <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M $T/fw-extra/AndroidManifest.xml -S $T/fw-extra/res -F $T/fw-extra/fw-extra.apk

# 3. compile resources: app res first (wins), then every library's res as overlay
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I $FW -I $T/fw-extra/fw-extra.apk \
  --extra-packages "$EXTRA_PACKAGES" \
  -J $T/gen/r -F $T/resources.ap_ > $T/gen/aapt.log 2>&1 || { cat $T/gen/aapt.log >&2; exit 1; }
# (fw-extra.apk makes aapt log harmless 'entry count inconsistent' warnings; anything else is shown)
grep -v 'entry count inconsistent\|is beyond type entryCount' $T/gen/aapt.log || true

# 4. R.java -> target/classes (plain javac, no dependencies)
javac -nowarn -encoding UTF-8 -d $T/classes $(find $T/gen/r -name R.java)

# 5. Robolectric reads this from the test classpath
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.syrifen.sujood
PROPS
