#!/bin/sh
# Android resources and AARs for a Maven build; exec-maven-plugin runs it in generate-sources,
# from the project root, after maven-dependency-plugin copied every resolved AAR to $OUT/aar/.
#  1. classes.jar (and libs/*.jar) of each AAR -> $OUT/classes: on the compile and test class path;
#  2. aapt (Debian's, v1) links src/main/res + every AAR's res/ against framework-res.apk:
#     R.java of the app -> $OUT/generated-sources/r, and the resource APK Robolectric loads
#     (compiled manifest, resources.arsc, res/, src/main/assets) -> $OUT/resources.ap_;
#  3. each AAR package gets a tiny R whose inner classes extend the app's R classes.
set -eu
command -v aapt >/dev/null || { echo 'aapt missing: apt-get install -y aapt android-framework-res' >&2; exit 1; }
OUT=${1:-target}
APP=com.example.soulcompanion
GEN=$OUT/generated-sources/r
rm -rf $GEN; mkdir -p $OUT/classes $GEN
S= ; P=
for a in $OUT/aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $OUT/classes; fi
  done
  if [ -d "$d/res" ]; then
    # AAPT2-era XML that aapt v1 rejects: <id name=../>, format= on android: attrs, forward
    # references (@id/x before @+id/x), and android:lStar (API 31) unknown to framework-res
    find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e '/name="android:/s/ format="[^"]*"//' -e 's/"@id\//"@+id\//g' -e '/name="android:lStar"/d' {} +
    S="$S -S $d/res"
    P="$P $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
rm -f $OUT/aar/*.aar   # copy-dependencies copies them afresh next build: no stale versions
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $GEN -F $OUT/resources.ap_
R=$GEN/$(echo $APP | tr . /)/R.java
sed -i 's/public static final class/public static class/' $R
KINDS=$(sed -n 's/.*public static class \([a-z]*\).*/\1/p' $R)
for p in $(echo $P | tr ' ' '\n' | sort -u); do
  [ "$p" = $APP ] && continue
  mkdir -p $GEN/$(echo $p | tr . /)
  { echo "package $p; public final class R {"
    for k in $KINDS; do echo "  public static final class $k extends $APP.R.$k {}"; done
    echo "}"; } > $GEN/$(echo $p | tr . /)/R.java
done
