#!/usr/bin/env bash
# Does what the Android Gradle plugin would: fetches the Android libraries through Maven, puts their
# classes on the class paths and makes R and the resource apk with Debian's aapt; Robolectric reads both.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target a=$t/aars
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$a"
# Maven copies the libraries of android-libraries.txt, each without its dependencies.
if [ ! -f "$a/pom.xml" ] || [ build/android-libraries.txt -nt "$a/pom.xml" ]; then
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>l</groupId><artifactId>l</artifactId><version>1</version><dependencies>'
    grep -v '^#' build/android-libraries.txt | while IFS=: read -r g n v type; do
      echo "<dependency><groupId>$g</groupId><artifactId>$n</artifactId><version>$v</version><type>$type</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done
    echo '</dependencies></project>'; } > "$a/pom.xml"
  mvn -B -q -f "$a/pom.xml" org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory="$a"
fi
# Kotlin finds top-level functions through META-INF/*.kotlin_module, so only the manifest and signatures stay out.
# unzip exits with 11 for a jar that holds nothing else
x() { unzip -qqo "$1" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' -d "$2" 2>/dev/null || [ $? = 11 ]; }
for f in "$a"/*.jar; do x "$f" "$t/classes"; done
res=() pkgs=()
for f in "$a"/*.aar "$a"/test/*.aar; do
  d=${f%.aar}
  out=$t/classes; [[ $f == */test/* ]] && out=$t/test-classes
  if [ ! -d "$d" ]; then
    unzip -qo "$f" -d "$d"
    # aapt 1 reads no short <id name="x"/>
    find "$d" -path '*/res/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && x "$j" "$out"; done
  [[ $f == */test/* ]] && continue
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# androidx.core declares android:lStar (API 31), which Debian's framework (API 29) lacks.
l=$t/lstar
if [ ! -f "$l.apk" ]; then
  mkdir -p "$l/res/values"
  echo '<manifest package="android"/>' > "$l/AndroidManifest.xml"
  echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > "$l/res/values/attrs.xml"
  aapt package -f -x -M "$l/AndroidManifest.xml" -S "$l/res" -F "$l.apk"
fi
rm -f "$t/resources.ap_"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -I "$l.apk" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" 2>&1 | grep -v 'ResTable_typeSpec\|ResourceType W'  || true
[ -f "$t/resources.ap_" ]
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.selvalia.timesquare\n' \
  "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
