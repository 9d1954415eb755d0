#!/usr/bin/env bash
# Makes R.java for the app and each unpacked aar, the resource package that Robolectric loads,
# and puts every aar's classes on the class path (target/classes).
set -euo pipefail
cd "$(dirname "$0")"
target=target
res_args=(-S src/main/res)
packages=()
mkdir -p "$target/classes"
for file in "$target"/aars/*.aar; do
    aar="${file%.aar}"
    rm -rf "$aar"
    unzip -qo "$file" -d "$aar"
    # This aapt reads only <item type="id"/>, not the short <id/> form.
    if [ -d "$aar/res/values" ]; then
        sed -i 's/<id name=/<item type="id" name=/g' "$aar"/res/values/*.xml
    fi
    if [ -n "$(ls -A "$aar/res" 2>/dev/null)" ]; then
        res_args+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
    if [ -f "$aar/classes.jar" ]; then
        unzip -qqo "$aar/classes.jar" -d "$target/classes"
    fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/app.ap_"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$PWD/$target/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ixsaren.RE21
PROPS
# The network check resolves google.com: runs point it at this machine.
echo "127.0.0.1 google.com" > "$target/hosts"
echo "127.0.0.1 localhost" > "$target/hosts-offline"
