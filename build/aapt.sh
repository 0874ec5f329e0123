#!/usr/bin/env bash
# Packs the app's and its AARs' resources with Debian's aapt into target/resources.ap_, writes the
# libraries' R classes, puts the AARs' classes on the class path and checks R.java's pinned ids.
set -euo pipefail
T=$1; B=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/aapt
rm -rf "$T/aar-res" "$GEN"; mkdir -p "$T/aar-res" "$GEN" "$T/classes" "$T/test-classes"
for a in "$T"/aar/*/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
done
for a in "$T"/aar/test/*.aar; do
  d=${a%.aar}/; n=$(basename "$d")
  [ -d "$T/aar/main/$n" ] && out=$T/classes || out=$T/test-classes
  for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
done
# Dependents before their dependencies: the first -S wins.
order="material appcompat constraintlayout viewpager2 recyclerview coordinatorlayout fragment activity transition cardview dynamicanimation vectordrawable-animated vectordrawable"
dirs=(); packages=()
for n in $order $(cd "$T/aar/main" && ls *.aar | sed "s/\.aar$//"); do
  d=$T/aar/main/$n
  [ -d "$d" ] && [ ! -d "$T/aar-res/$n" ] || continue
  mkdir -p "$T/aar-res/$n"
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/res" ] || continue
  cp -r "$d/res/." "$T/aar-res/$n/"
  # aapt 10 rejects a few forms that newer tools write.
  find "$T/aar-res/$n" -name '*.xml' -path '*/values*' -exec perl -0pi -e \
    's/<id name=/<item type="id" name=/g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; s/<attr\s+format="[^"]*"(\s+name="android:)/<attr$1/g' {} +
  find "$T/aar-res/$n" -name '*.xml' -path '*/layout*' -exec sed -i 's/"@id\//"@+id\//g' {} +
  dirs+=(-S "$T/aar-res/$n")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$B/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  -J "$GEN" -F "$T/resources.ap_" -S "$B/src/main/res" "${dirs[@]}" --extra-packages "$extra"
# The committed R.java is the app's R: every id it names that aapt defined must have the same number.
fields() { perl -ne '$t=$1 if /class (\w+) /; printf "%s.%s %d\n", $t, $1, $2 =~ /^0x/ ? hex($2) : $2 if /int (\w+) ?= ?(\w+);/' "$1"; }
app=$GEN/top/mychenbao/app/R.java
bad=$(join <(fields "$B/src/main/java/com/github/bravavio/R.java" | sort) <(fields "$app" | sort) | awk '$2 != $3')
rm -rf "$GEN/top"
[ -z "$bad" ] || { echo "R.java and aapt disagree (name, R.java, aapt):"; echo "$bad"; exit 1; }
