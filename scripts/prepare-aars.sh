#!/bin/bash
# Unpacks each AAR copied by maven-dependency-plugin: whole AAR -> target/aar/<group.artifact>/,
# its classes.jar and libs/*.jar -> target/classes (main) or target/test-classes (test-only AARs).
set -euo pipefail
cd "$(dirname "$0")/.."
T=${BUILD_DIR:-$(pwd)/target}
JETIFY="com.sothree.slidinguppanel.library"   # AARs built on android.support.*
for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  mkdir -p "$dest"
  for f in $T/aar-files/$scope/*.aar; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .aar)
    [ $scope = test ] && [ -e "$T/aar-files/main/$n.aar" ] && continue
    d=$T/aar/$n
    if [ ! -d "$d" ] || [ "$f" -nt "$d/.stamp" ]; then
      rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
      # aapt v1 does not know aapt2's <id name="x"/> shorthand
      [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      # pre-AndroidX library (SlidingUpPanel 3.4.0 uses android.support.*): rewrite its classes to AndroidX
      case " $JETIFY " in *" $n "*)
        java -cp "$ASM_CP" scripts/Jetify.java "$d/classes.jar" "$d/classes-jetified.jar"
        mv "$d/classes-jetified.jar" "$d/classes.jar";;
      esac
      touch "$d/.stamp"
    fi
    if [ ! -e "$dest/.aar-$n" ] || [ "$d/.stamp" -nt "$dest/.aar-$n" ]; then
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -e "$j" ] && (cd "$dest" && jar xf "$j")
      done
      rm -f "$dest"/META-INF/MANIFEST.MF "$dest"/META-INF/*.SF "$dest"/META-INF/*.RSA; touch "$dest/.aar-$n"
    fi
  done
done
