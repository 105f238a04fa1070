#!/usr/bin/env bash
# What Android's build tools would do, run by Maven before compiling: the libraries' classes on the
# class path, R written by Debian's aapt from the app's and the libraries' resources, Robolectric's
# test config, and the certificate that the site's stand-in serves and the app's JVM trusts.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/assets"
res=()
pkgs=()
for a in "$T"/aar/*.aar "$T"/test-aar/*.aar; do
    d=${a%.aar}/
    rm -rf "$d" && unzip -qo "$a" -d "$d"
    # the test libraries' classes go on the test class path only
    case "$d" in */test-aar/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
    for j in "$d"classes.jar "$d"libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$out"
    done
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml))
    # support-compat's resources are androidx.core's under their old package: its R is written from core's
    if [ -d "$d"res ] && [ "${d%/}" != "$T/aar/support-compat" ]; then
        # Debian's aapt reads neither aapt2's <id> tag nor the API 31 attribute android:lStar
        find "$d"res -path '*values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' \
            -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' {} +
        res+=(-S "$d"res)
    fi
done
aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
# src/main/java holds the app's Manifest.java already; the libraries read none of theirs
find "$T/generated-sources/r" -name Manifest.java -delete
cat > "$T/test-classes/com/android/tools/test_config.properties" <<END
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_custom_package=se.fendevik.albinklubben
END
if [ ! -f "$T/site.p12" ]; then
    keytool -genkeypair -alias site -keyalg RSA -dname CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1 \
        -validity 3650 -storetype PKCS12 -keystore "$T/site.p12" -storepass changeit
    keytool -exportcert -alias site -keystore "$T/site.p12" -storepass changeit |
        keytool -importcert -noprompt -alias site -storetype PKCS12 -keystore "$T/trust.p12" -storepass changeit
fi
