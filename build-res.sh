#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) with the build directory.
# In: target/aars/*.aar (copied by maven-dependency-plugin), src/main/res, src/main/AndroidManifest.xml
# Out: target/classes/**        classes of every AAR (classes.jar + libs/*.jar)
#      target/generated-sources/r/**/R.java   R for the app and every AAR with resources
#      target/resources.ap_     compiled resources + binary manifest (Robolectric binary resources mode)
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")" && pwd)
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

X=$T/aar-x; GEN=$T/generated-sources/r
rm -rf "$X" "$GEN"; mkdir -p "$X" "$GEN" "$T/classes"
S=(); P=()
for aar in "$T"/aars/*.aar; do
  d=$X/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt (v1) does not know the <id name=".."/> shorthand that newer AARs use
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)" */>|<item name="\1" type="id"/>|g' {} +
    # framework-res.apk is API 29: android:lStar (API 31, androidx.core >= 1.7) is unknown to it
    find "$d/res" -path '*/values*/*.xml' -exec sed -i '/<attr name="android:lStar"\/>/d' {} +
    S+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$pkg" ]; then P+=("$pkg"); fi
  fi
done
A=(); [ -d "$B/src/main/assets" ] && A=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" \
  -S "$B/src/main/res" "${S[@]}" \
  -I "$FRAMEWORK_RES" "${A[@]}" \
  --extra-packages "$(IFS=:; echo "${P[*]}")" \
  -J "$GEN" -F "$T/resources.ap_"
# put back the styleable index that androidx.core code reads (same slot as app:lStar)
find "$GEN" -name R.java -exec sed -i 's|^\(\s*\)public static \(final \)\?int ColorStateListItem_lStar\s*=\s*\([0-9]*\);|&\n\1public static \2int ColorStateListItem_android_lStar=\3;|' {} +
echo "aapt: $(find "$GEN" -name R.java | wc -l) R.java files, $(( ${#S[@]} / 2 )) AAR res dirs"
