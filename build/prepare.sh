#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs onto the class path, generates R with
# aapt, the protobuf classes with protoc, the native stand-ins with gcc, the stand-in servers' trust
# store, and Robolectric's test_config.properties.  Usage: build/prepare.sh <build dir>
set -euo pipefail
B=$(realpath -m "$1")
ROOT=$(pwd)
mkdir -p "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/r" "$B/generated-sources/proto" "$B/native" "$B/aarx"

# 1. AARs: classes.jar and libs/*.jar into the classes folder, res folders and packages for aapt
RES_ARGS=()
PKGS="com.ixvivex.kimui:com.ixvivex.kuliaobase:ixvivex.com.kimsdk:com.allefen.kimsdk"
for aar in "$B"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  x="$B/aarx/$name"
  if [ ! -f "$x/.done" ] || [ "$aar" -nt "$x/.done" ]; then
    rm -rf "$x"; mkdir -p "$x"
    unzip -q -o "$aar" -d "$x"
    for j in "$x"/classes.jar "$x"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$B/classes" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    done
    touch "$x/.done"
  fi
  case "$name" in androidx.*) continue;; esac
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then RES_ARGS+=(-S "$x/res"); fi
done
if [ -f stubs/android/packages.txt ]; then
  for p in $(grep -v '^#' stubs/android/packages.txt); do PKGS="$PKGS:$p"; done
fi
[ -d stubs/android/res ] && RES_ARGS=(-S stubs/android/res "${RES_ARGS[@]}")

# 2. R classes and the resource package Robolectric loads
mkdir -p src/main/res
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  $( [ -d src/main/assets ] && echo "-A src/main/assets" ) \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$B/generated-sources/r" --extra-packages "$PKGS" -F "$B/resources.ap_"

# 3. protocol buffers
if ls src/main/proto/*.proto >/dev/null 2>&1; then
  protoc -Isrc/main/proto --java_out="$B/generated-sources/proto" src/main/proto/*.proto
fi

# 4. native stand-ins: stubs/native/<name>.c -> lib<name>.so
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for c in stubs/native/*.c; do
  [ -f "$c" ] || continue
  so="$B/native/lib$(basename "$c" .c).so"
  if [ ! -f "$so" ] || [ "$c" -nt "$so" ]; then
    gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$so" "$c" -lm
  fi
done

# 5. key store of the stand-in servers (also the app's trust store under the tests)
if [ ! -f "$B/stubs.jks" ]; then
  SAN=$(grep -v '^#' stubs/hosts 2>/dev/null | awk 'NF>1{for(i=2;i<=NF;i++) printf "dns:%s,", $i}')
  keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=localhost" \
    -ext "SAN=${SAN}dns:localhost,ip:127.0.0.1" -keystore "$B/stubs.jks" -storepass changeit -keypass changeit >/dev/null 2>&1
fi

# 6. Robolectric: real manifest and binary resources
cat > "$B/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_merged_assets=$ROOT/src/main/assets
android_custom_package=com.ixvivex.ixvivex
EOF
