#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes into target/classes, links the app's
# resources with theirs through Debian's aapt (R sources and target/resources.ap_), and writes
# the test_config.properties through which Robolectric finds the app.
set -euo pipefail
aars=$1 rdir=$2 framework=$3
target=$(cd "$(dirname "$aars")" && pwd)
base=$(cd "$target/.." && pwd)
mkdir -p "$target/classes" "$target/aar" "$rdir"
resdirs=() packages=()
for aar in "$aars"/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -q "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'
    done
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    if [ -d "$dir/res" ]; then
        # aapt 1 rejects <id name=…> and a format on an android: attr in these values files.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's/(<attr[^>]*name="android:[^"]*"[^>]*) format="[^"]*"/\1/g' \
            -e 's/(<attr[^>]*) format="[^"]*"([^>]*name="android:)/\1\2/g' {} +
        resdirs+=(-S "$dir/res")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${resdirs[@]}" --extra-packages "$extra" \
    -J "$rdir" -F "$target/resources.ap_"
config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=zenmevia.life.qrscanner
PROPS
