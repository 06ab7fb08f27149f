#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AAR dependencies (classes into target/classes, resources into
# target/aar), makes R.java and target/resources.ap_ with Debian's aapt, and writes Robolectric's test config.
set -euo pipefail
T=$PWD/target
X=$T/aar
G=$T/generated-sources/r
# Up to date: nothing in the resources, manifest or pom is newer than the last resource APK.
if [ -f "$T/resources.ap_" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml pom.xml -newer "$T/resources.ap_" | head -1)" ]; then
    exit 0
fi
rm -rf "$X" "$G"
mkdir -p "$X" "$G" "$T/classes" "$T/test-classes/com/android/tools" "$T/assets"
res=()
pkgs=()
for aar in "$T"/aars/*.aar; do
    d=$X/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/MANIFEST.MF'
    done
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    [ -d "$d/res" ] || continue
    # aapt 1 (API 29) reads none of: resource folders above API 29, <id> tags, format on android: attrs,
    # forward @id references in library layouts.
    find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
    find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' -e 's/"@id\//"@+id\//g' {} +
    if [[ $d == */material-* ]]; then res=(-S "$d/res" "${res[@]}"); else res+=(-S "$d/res"); fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$G" -A "$T/assets" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$T/assets
android_custom_package=by.soldalio.quadmaps
EOF
