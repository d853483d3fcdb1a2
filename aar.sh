#!/bin/bash
# Runs in generate-sources, after maven-dependency-plugin copied every AAR of the dependency tree to
# target/aars: puts their classes.jar (+ libs/*.jar) into target/classes, compiles src/main/res plus the
# AARs' res/ with Debian's aapt into R.java for the app AND every library package + target/resources.ap_,
# and points Robolectric at that apk via com/android/tools/test_config.properties.
set -euo pipefail
T=$(realpath -m --relative-to=. "${1:-target}"); mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=(); PKGS=()
for aar in $T/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar); rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi; done
  if [ -d "$d/res" ]; then
    # aapt v1 doesn't know the <id name="x"/> shorthand (lifecycle, savedstate, ...) and rejects a format on
    # an android: attr inside <declare-styleable> ("already defined"; constraintlayout's android:translationX)
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's#<id name=#<item type="id" name=#g' -e 's#</id>#</item>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    # aapt v1 resolves @id/x only if x is already defined (earlier in the file or in an earlier file);
    # @+id/x defines it on first use (pictureselector layouts reference ids declared further down)
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    RES+=(-S "$d/res")
  fi
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)" \
  -J $T/generated-sources/r -F $T/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
# binder interfaces (.aidl) of the app and of the stand-ins, compiled by Debian's aidl
rm -rf $T/generated-sources/aidl; mkdir -p $T/generated-sources/aidl
for f in $(find src/main/aidl stubs/aidl -name '*.aidl' 2>/dev/null); do
  aidl --lang=java -I src/main/aidl -I stubs/aidl -o $T/generated-sources/aidl "$f"
done
