#!/bin/sh
# Unpacks the AARs that Maven copied into target/aars (target/test-aars: the test scope) and runs Debian's
# aapt over the app's and the libraries' resources: R.java for every package, and target/resources.ap_.
# Usage: sh aapt.sh <framework-res.apk>
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar $T/aar-classes $T/aar-test-classes $T/generated-sources/r
mkdir -p $T/aar $T/aar-classes $T/aar-test-classes $T/generated-sources/r
packages=""
resdirs=""
for kind in aars test-aars; do
    classes=$T/aar-classes
    [ $kind = test-aars ] && classes=$T/aar-test-classes
    for aar in $T/$kind/*.aar; do
        [ -f "$aar" ] || continue
        # test-aars holds the runtime AARs too: those are unpacked once, above.
        [ $kind = test-aars ] && [ -f $T/aars/$(basename "$aar") ] && continue
        dir=$T/aar/$(basename "$aar" .aar)
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d $classes
        done
        [ $kind = aars ] || continue
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages:$package"
        if [ -d "$dir/res" ]; then
            # aapt v1 does not read what aapt2 allows: rewrite those few forms.
            find "$dir/res" -name '*.xml' -exec sed -i \
                -e 's/<id name="\([^"]*\)"[ ]*\/>/<item type="id" name="\1"\/>/g' \
                -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
                -e 's/<attr format="[^"]*" \(name="android:[^"]*"\)/<attr \1/g' \
                -e 's/"@id\//"@+id\//g' {} +
            resdirs="$resdirs -S $dir/res"
        fi
    done
done
aapt package -f -m --auto-add-overlay --extra-packages "${packages#:}" \
    -M src/main/AndroidManifest.xml -I "$1" -S src/main/res $resdirs \
    -J $T/generated-sources/r -F $T/resources.ap_
