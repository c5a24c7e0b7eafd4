#!/usr/bin/env bash
# Called by Maven (generate-sources) with the project folder and Jetifier's class path. Unpacks the AARs that the build
# copied into target/aars:
#  - classes.jar files that still use the support library are jetified (build/jetify.jsh);
#  - their classes.jar and libs/*.jar are merged into target/aar-classes (the class path);
#  - Debian's aapt makes R.java for the app and every library package, and resources.ap_;
#  - target/test-config/com/android/tools/test_config.properties tells Robolectric where they are.
set -euo pipefail
base=$1
jetifier_cp=$2
target=$base/target
aars=$target/aars
framework=/usr/share/android-framework-res/framework-res.apk

command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }

mkdir -p "$target/aar-classes" "$target/generated-sources/r" "$target/test-config/com/android/tools"
res_args=()
packages=()
jetify=()
for file in "$aars"/*.aar; do
    aar=$target/aars-unpacked/$(basename "$file" .aar)/
    if [ ! -d "$aar" ]; then
        mkdir -p "$aar" && unzip -qo "$file" -d "$aar"
        # this aapt knows <item type="id"> but not the newer <id> tag
        [ -d "$aar/res/values" ] && sed -i 's/<id name=/<item type="id" name=/' "$aar"/res/values/*.xml
        # a jar that names support-library classes without holding any (AndroidX's own core does)
        if unzip -p "$aar/classes.jar" | grep -ac 'android/support/' >/dev/null \
                && ! unzip -l "$aar/classes.jar" | grep -c ' android/support/' >/dev/null; then
            jetify+=("$aar/classes.jar")
        fi
    fi
done
if [ ${#jetify[@]} -gt 0 ]; then
    JETIFY_JARS="${jetify[*]}" jshell --class-path "$jetifier_cp" "$base/build/jetify.jsh"
    for jar in "${jetify[@]}"; do
        if unzip -p "$jar" | grep -ac 'android/support/' >/dev/null; then
            echo "jetify failed: $jar" >&2
            rm -rf "$(dirname "$jar")"
            exit 1
        fi
    done
fi

for aar in "$target"/aars-unpacked/*/; do
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/aar-classes"
    done
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res_args+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -J "$target/generated-sources/r" \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    --extra-packages "$extra" \
    -I "$framework" \
    -A "$base/src/main/assets" \
    -F "$target/resources.ap_"

cat > "$target/test-config/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.pridebex.mitan
EOF
