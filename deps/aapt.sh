#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes into target/classes, and
# their resources, with the app's, through Debian's aapt into target/resources.ap_ and the R
# classes of the library packages (target/gen). Writes the test config Robolectric reads.
set -euo pipefail
T=$PWD/target; APP=$PWD/../src/main
rm -rf "$T/aar" "$T/gen"; mkdir -p "$T/aar" "$T/gen" "$T/classes/com/android/tools"
res=(); pkgs=()
for f in "$T"/aars/*.aar; do
    d="$T/aar/$(basename "$f" .aar)"
    unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
    if [ -d "$d/res" ]; then
        # aapt v1 reads neither aapt2's <id name=".."/> nor android:lStar (API 31).
        find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
            -e '/<attr name="android:lStar"\/>/d' -e 's/ android:lStar="[^"]*"//g' {} +
        res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$APP/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S "$APP/res" "${res[@]}" \
    -J "$T/gen" -F "$T/resources.ap_" --extra-packages "$extra"
# The app keeps its given R.java; lStar gets the framework's id that aapt v1 does not know.
rm "$T/gen/com/welrodor/finance/R.java"
sed -i -e 's/0x010101a5, 0x0101031f, 0x7f/0x010101a5, 0x0101031f, 0x01010647, 0x7f/' \
    -e 's/ColorStateListItem_alpha = 2;/ColorStateListItem_alpha = 3;/' \
    -e 's/ColorStateListItem_lStar = 3;/ColorStateListItem_lStar = 4;\n        public static final int ColorStateListItem_android_lStar = 2;/' \
    "$T/gen/androidx/core/R.java"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$APP/AndroidManifest.xml
android_custom_package=com.welrodor.finance
PROPS
