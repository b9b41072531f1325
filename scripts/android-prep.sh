#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class paths, compiles
# the app's and the libraries' resources with Debian's aapt, writes the libraries' R classes, and
# points Robolectric at the manifest and the resource package.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# target/classes is on Kotlin's class path too: the app's classes from an earlier build go, so
# only its sources count.
rm -rf "$T/aar-x" "$T/generated-sources/r" "$T/classes/com/peltevel"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

resdirs=() packages=()
for scope in aar aar-test; do
  out=$T/classes; [ "$scope" = aar-test ] && out=$T/test-classes
  for aar in "$T/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    # The test copy holds the main AARs too; those are done.
    [ "$scope" = aar-test ] && [ -e "$T/aar/$name.aar" ] && continue
    dir=$T/aar-x/$name
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
    # Only the main scope's libraries that define resources get an R class.
    if [ "$scope" = aar ] && [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
      # aapt1 fixes: no resource folders for API 30 and above, no android:lStar (API 31),
      # <id name="x"/> written as <item type="id" name="x"/>.
      find "$dir/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +
      find "$dir/res" -name '*.xml' -exec sed -E -i \
        -e 's/android:lStar="[^"]*"//g' -e '/<attr name="android:lStar"\/>/d' \
        -e 's/<id name=/<item type="id" name=/g' {} +
      resdirs+=(-S "$dir/res")
      packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done

aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" -I "$FRAMEWORK" \
  -F "$T/resources.ap_" -J "$T/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The checked-in R.java is the app's R.
rm -f "$T/generated-sources/r/com/peltevel/alzclear/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.peltevel.alzclear
PROPS
