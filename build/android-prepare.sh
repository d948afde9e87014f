#!/bin/bash
# Unpacks the AARs that Maven copied into target/aars (classes into target/classes or
# target/test-classes, resources kept for aapt), then makes R and the resource APK with aapt.
set -e
T="$1"
B="$(cd "$(dirname "$0")/.." && pwd)"
AAR="$T/aar"
if [ ! -f "$AAR/.done" ] || [ -n "$(find "$T/aars" -newer "$AAR/.done" -name '*.aar')" ]; then
  rm -rf "$AAR"; mkdir -p "$AAR" "$T/classes" "$T/test-classes"
  for kind in main test; do
    out="$T/classes"; [ "$kind" = test ] && out="$T/test-classes"
    for f in "$T/aars/$kind"/*.aar; do
      d="$AAR/$kind/$(basename "$f" .aar)"
      mkdir -p "$d"; unzip -q -o "$f" -d "$d"
      [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out" -x 'META-INF/MANIFEST.MF'
      for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out" -x 'META-INF/MANIFEST.MF'; done
      if [ -d "$d/res" ]; then
        find "$d/res" -name '*.xml' -exec sed -i -E -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"\/>/d' {} +
      fi
    done
  done
  touch "$AAR/.done"
fi
RES=() PKGS="com.torbenor.core:com.example.ui_widgets"
for d in "$AAR"/main/*; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && case ":$PKGS:" in *":$p:"*) ;; *) PKGS="$PKGS:$p";; esac
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m -J "$T/generated-sources/r" -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" \
  "${RES[@]}" --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -F "$T/resources.ap_" --extra-packages "$PKGS" $( [ -d "$B/src/main/assets" ] && echo -A "$B/src/main/assets" )
