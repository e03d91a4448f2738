#!/usr/bin/env bash
# Runs at Maven's initialize phase, after the AARs are copied into target/aars:
# - unpacks each AAR into target/aar/<name>/;
# - unpacks every AAR's classes.jar (and libs/*.jar) into target/classes, which is on the compile and
#   test class path (Maven puts no AAR on a class path);
# - runs Debian's aapt over src/main/res and the AARs' res, making R for the app's packages and the
#   AARs' own packages, and the resources apk that Robolectric loads;
# - writes Robolectric's test config that points at the manifest and that apk;
# - makes the key store of the https stub server (stubs/stubserver), for the hosts in stubs/hosts,
#   and the hosts file that points them at the stub server's address.
set -euo pipefail
cd "$(dirname "$0")/../.."
base=$(pwd)
t=${1:-$base/target}
addr=${2:-127.0.0.2}
# Packages whose R the code imports (evratix.android.utility and valnevia.valnevia_* hold their own).
pkgs="evratix.android:evratix.android.radio:evratix.android.wordchallenge:evratix.android.personalization:evratix.wordlist:valnevia.android.query:valnevia.android.valnevia_translator"
res="-S src/main/res"
mkdir -p $t/classes
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)/
  [ -d "$d" ] || (mkdir -p "$d" && cd "$d" && unzip -qo "$a")
  [ -f "$d/classes.jar" ] && (cd $t/classes && unzip -qo "$d/classes.jar" -x 'META-INF/*' || [ $? = 11 ])
  for j in "$d"libs/*.jar; do [ -f "$j" ] && (cd $t/classes && unzip -qo "$j" -x 'META-INF/*' || [ $? = 11 ]); done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
rm -rf $t/generated-sources/r && mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "$pkgs" \
  -M src/main/AndroidManifest.xml -A src/main/assets $res \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=evratix.android.activity
P
ks=$t/stub-keystore.p12
if [ ! -f $ks ] || [ stubs/hosts -nt $ks ]; then
  san=dns:localhost$(awk '!/^#/ && NF >= 2 { for (i = 2; i <= NF; i++) printf ",dns:%s", $i }' stubs/hosts)
  rm -f $ks
  keytool -genkeypair -keystore $ks -storetype PKCS12 -storepass changeit -keypass changeit -alias stub \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub -ext "san=$san" 2>/dev/null
fi
(echo '127.0.0.1 localhost'; sed "s/^127\.0\.0\.1\b/$addr/" stubs/hosts) > $t/hosts
