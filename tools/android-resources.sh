#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts the classes of every unpacked AAR on the class
# path, compiles src/main/res with every AAR's res/ through Debian's aapt into one resource package,
# writes R for the app and for each library package, and tells Robolectric where the package is.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
app_package=sandbox.pixel.number.coloring.book.page.art.free
gen=$target/generated-sources/aapt
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen"

unpack_classes() { # aar folder, class folder
  local jar
  for jar in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  return 0
}

unpack_aars() { # folder of .aar files
  local file dir
  for file in "$1"/*.aar; do
    [ -f "$file" ] || continue
    dir=${file%.aar}
    [ -d "$dir" ] || unzip -qo "$file" -d "$dir"
  done
}
unpack_aars "$target/aar"
unpack_aars "$target/aar-test"

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aar/*/; do
  unpack_classes "$aar" "$target/classes"
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done
# material-dialogs and materialprogressbar name the old support library: point them at AndroidX.
java -cp "$target/build-tools/asm-9.11.1.jar:$target/build-tools/asm-commons-9.11.1.jar" \
  "$base/tools/Jetify.java" "$target/classes/com/afollestad" "$target/classes/me/zhanghai"
for layout in $(grep -rl 'android\.support\.v7' "$target"/aar/core-0.9.6.0/res || true); do
  sed -i 's/android\.support\.v7\.widget\.RecyclerView/androidx.recyclerview.widget.RecyclerView/;s/android\.support\.v7\.widget\./androidx.appcompat.widget./' "$layout"
done
for aar in "$target"/aar-test/*/; do
  [ -d "$aar" ] && unpack_classes "$aar" "$target/test-classes"
done

# Library packages whose R the project's own code imports (their values are the app's).
packages+=(com.minovex.purchase_v3 com.drarania.analyze com.ironsource.sdk.mediation com.appsflyer com.smaato.sdk net.pubnative.lite.sdk com.minovex.adsdk.mediation.applovin)
extra=$(IFS=:; echo "${packages[*]}")

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${res_args[@]}" "${assets[@]}" \
  -J "$gen" --extra-packages "$extra" -F "$target/app.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=$app_package
PROPS
