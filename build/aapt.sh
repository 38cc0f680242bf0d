#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto target/classes, res for aapt) and makes the R classes
# and the resource package with Debian's aapt; writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/aar-x" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_args=() pkgs=() old=()
for aar in "$T"/aar/*.aar; do
    [ -d "$T/aar-x/$(basename "$aar" .aar)" ] || ! unzip -p "$aar" classes.jar > "$T/c.jar" 2>/dev/null ||
        [ "$(unzip -p "$T/c.jar" | grep -ac 'android/support/v4')" = 0 ] || old+=("$aar")
done
if [ ${#old[@]} -gt 0 ]; then
    mvn -q -f build/jetify/pom.xml dependency:build-classpath -Dmdep.outputFile="$T/jetify-cp.txt"
    java -cp "$(cat "$T/jetify-cp.txt")" build/jetify/Jetify.java "${old[@]}"
fi
for aar in "$T"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar-x/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true
        for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true; done
        [ -d "$dir/res/values" ] && sed -i 's/<id name=/<item type="id" name=/g' "$dir"/res/values/*.xml
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
pkgs+=(com.daldavik.chat)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$FRAMEWORK" --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.galvator.passenger
PROPS
