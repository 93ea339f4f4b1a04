#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in
# target/aar, puts their classes on the class path (target/classes), makes R and the resource
# package target/atmfinder.ap_ with Debian's aapt, and makes the key store that the web-service
# replacement of stubs/ serves HTTPS with (argument 1: its password).
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r
res=() packages=()
for aar in target/aar/*.aar; do
    dir=target/aar-unpacked/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../../../$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd target/classes && jar xf "../../$jar")
    done
    rm -rf target/classes/META-INF
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    --extra-packages "$extra" -F target/atmfinder.ap_
hosts=$(sed -n 's/^127\.0\.0\.1 //p' stubs/hosts | tr ' ' '\n' | grep -v '^localhost$' | sed 's/^/dns:/' | paste -sd,)
test -f target/stubs.p12 || keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=stubs -ext "SAN=$hosts" -keystore target/stubs.p12 -storetype PKCS12 \
    -storepass "$1" -keypass "$1" 2> /dev/null
