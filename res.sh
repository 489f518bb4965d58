#!/usr/bin/env bash
# Unpacks the AAR dependencies that maven-dependency-plugin copied to target/aars (their classes
# into target/classes, their resources beside), then runs Debian's aapt over src/main/res, the
# AARs' res/ and src/main/assets: it writes R.java for the app package, for every --extra-packages
# name, and target/resources.ap_, the binary resources and assets that Robolectric loads.
# com.jalnorio.mediaplayer.R is a hand-written file with fixed ids and is not generated.
set -euo pipefail
t=target; mkdir -p $t/classes $t/generated-sources/r
res=() pkgs=(com.jalnorio.webkit.baselib com.jalnorio.webkit.wtymainframekit com.jalnorio.webkit.wtythreevideokit com.jalnorio.wtyvideoplayerkit)
for aar in $t/aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar); mkdir -p "$d"
  unzip -q -o "$aar" -d "$d" classes.jar 'res/*' AndroidManifest.xml R.txt 2>/dev/null || true
  unzip -q -o "$d/classes.jar" -d $t/classes -x 'META-INF/*' 2>/dev/null
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
