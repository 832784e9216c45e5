#!/usr/bin/env bash
# Run by Maven at generate-sources (see pom.xml): unpacks the AARs that Maven copied to target/aar-files, merges
# their classes into lib/aar-classes.jar, links src/main/res with the AARs' resources by Debian's aapt (R classes
# and target/resources.ap_), writes the kotlinx.android.synthetic accessors and Robolectric's test_config.properties.
set -euo pipefail
pkg="$1"
root=$(cd "$(dirname "$0")/.." && pwd)
t="$root/target"
mkdir -p "$t/aars" "$root/lib"

# 1. unpack each AAR once
for f in "$t"/aar-files/*.aar; do
  d="$t/aars/$(basename "$f" .aar)"
  [ -d "$d" ] || { mkdir -p "$d" && unzip -q -o "$f" -d "$d"; }
done

# 2. the AARs' classes in one jar (kotlinc resolves nested classes from a jar, not from unpacked folders)
sig=$(ls "$t"/aar-files | md5sum | cut -c1-32)
if [ "$(cat "$root/lib/.aar-sig" 2>/dev/null)" != "$sig" ] || [ "$(unzip -l "$root/lib/aar-classes.jar" 2>/dev/null | wc -l)" -lt 10 ]; then
  rm -rf "$t/aar-merge" && mkdir -p "$t/aar-merge"
  for d in "$t"/aars/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' -d "$t/aar-merge"
    done
  done
  rm -f "$root/lib/aar-classes.jar"
  (cd "$t/aar-merge" && zip -q -r "$root/lib/aar-classes.jar" .)
  echo "$sig" > "$root/lib/.aar-sig"
fi

# 3. assets: the AARs' and src/main/assets, and the dictionary zip made from src/main/localization (Decompress reads the
#    first file of assets/localization); resources: AAR res rewritten for aapt v1 and API 29's framework,
#    then one link with an R for every package
rm -rf "$t/assets" && mkdir -p "$t/assets/localization"
for a in "$t"/aars/*/assets "$root/src/main/assets"; do [ -d "$a" ] && cp -r "$a/." "$t/assets/"; done
(cd "$root/src/main/localization" && zip -q -X "$t/assets/localization/localization.zip" *.json)
python3 "$root/scripts/aar_res.py" "$t/aars" "$t/aar-res"
res_args=(); pkgs=()
for d in "$t"/aar-res/*/; do
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  m="$t/aars/$(basename "$d")/AndroidManifest.xml"
  [ -f "$m" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)")
done
# every package whose R the code imports or names (R$x.java files are the decompiled copies of such an R)
code_pkgs=$( (grep -rhoE '^import +[a-zA-Z0-9_.]+\.R(\.[a-z]+)?;?$' "$root/src/main/java" | sed -E 's/import +//; s/\.R(\.[a-z]+)?;?$//'
  find "$root/src/main/java" -name 'R$*.java' -printf '%h\n' | sed "s#^$root/src/main/java/##; s#/#.#g"
  grep -rlE '(^|[^.[:alnum:]_])R\.[a-z]+\.' --include=*.kt --include=*.java "$root/src/main/java" | xargs -r grep -LE '^import +[a-zA-Z0-9_.]+\.R;?$' \
    | xargs -r grep -hm1 '^package' | sed -E 's/^package +//; s/[; ].*//') | sort -u)
extra=$(printf '%s\n' "${pkgs[@]}" $code_pkgs | grep -v "^$pkg\$" | sort -u | paste -sd:)
rm -rf "$t/generated-sources/r" && mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" -A "$t/assets" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
mkdir -p "$t/classes"
find "$t/generated-sources/r" -name R.java > "$t/r-files.txt"
xargs sed -i -E 's/(public static final int ColorStateListItem_lStar) = ([0-9]+);/&\n    public static final int ColorStateListItem_android_lStar = \2;/' < "$t/r-files.txt"
javac -nowarn -d "$t/classes" @"$t/r-files.txt"

# 4. view accessors in place of the removed kotlinx.android.synthetic plugin
python3 "$root/stubs/synthetic/generate.py" "$root/src/main/res" "$t/generated-sources/synthetic" "$pkg"

# 5. where Robolectric finds the manifest, resources and assets
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$t/assets
android_custom_package=$pkg
PROPS
