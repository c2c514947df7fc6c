#!/usr/bin/env bash
# Android resource step of the Maven build (called by maven-antrun-plugin in generate-sources):
# unpacks the AARs copied to target/aar (classes into target/classes, res + manifest aside),
# runs Debian's aapt over the project's and the AARs' res to make the R classes and
# target/resources.ap_, and writes the file through which Robolectric finds them.
set -euo pipefail
target=$1
framework=$2
root=$(pwd)
manifest=$root/001_com/src/main/AndroidManifest.xml
# packages whose code uses an R they do not hold
packages=com.fenvabex.fm:com.fenvabex.fm.utils:com.fenvabex.fm.ads.utils:com.fenvabex.libadmob:com.fenvabex.libcamera:com.fenvabex.libpromo:wj.utils.base:com.cc.ccplayer.game.installer

mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aar-res"
res_args=()
for res in "$root/001_com/src/main/res" "$root/002_installer/src/main/res"; do
  if [ -d "$res" ]; then res_args+=(-S "$res"); fi
done
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  out=$target/aar-res/$name
  if [ ! -d "$out" ]; then
    mkdir -p "$out"
    unzip -qo "$aar" 'res/*' AndroidManifest.xml classes.jar -d "$out" 2>/dev/null || true
    [ -f "$out/classes.jar" ] && unzip -qo "$out/classes.jar" -x 'META-INF/*' -d "$target/classes"
    # aapt v1 does not know <id name="x"/>
    find "$out" -path '*/res/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
  fi
  if [ -d "$out/res" ]; then res_args+=(-S "$out/res"); fi
  pkg=$(grep -o 'package="[^"]*"' "$out/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages=$packages:$pkg
done

# the engine's assets (stand-ins, see README) go into the APK as the engine's build puts its own
aapt package -f -m --auto-add-overlay -M "$manifest" "${res_args[@]}" -A "$root/stubs/host/assets" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$packages"

# R classes the sources already hold stay as they are
for pkg in com/fenvabex/jni com/fenvabex/libautosize com/fenvabex/libgametest com/fenvabex/network; do
  rm -f "$target/generated-sources/r/$pkg/R.java"
done

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
PROPS
