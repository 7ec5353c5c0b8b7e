#!/usr/bin/env bash
# Puts the AARs' classes on the class path (target/classes) and makes R and target/resources.ap_ with aapt.
set -e
cd "$(dirname "$0")/.."
A=target/aars
for f in $A/*.aar; do
    d=$A/x/$(basename "$f" .aar)
    [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$f" -d "$d"; }
done
mkdir -p target/classes target/generated-sources/r
for j in $A/x/*/classes.jar $A/x/*/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d target/classes
done
S=""
for r in $A/x/*/res; do [ -d "$r" ] && S="$S -S $r"; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_ \
    --extra-packages androidx.core:android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:com.facebook.drawee:com.facebook.drawee.backends.pipeline:com.unnamed.b.atv
