# Unpacks the AARs named as arguments: their classes go into target/classes; Debian's aapt links
# their resources with the manifest into target/app.ap_, and their R classes are compiled beside them.
set -e
cd target; rm -rf aar r; mkdir -p aar r classes
for a in "$@"; do
  d=aar/$(basename $a .aar); unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d classes
  p="$p:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
  [ -f $d/res/values/values.xml ] || continue
  s="$s -S $d/res"
  sed -i 's/<id name=/<item type="id" name=/; s/<attr name="android:lStar"/<attr format="float" name="android_lStar"/' $d/res/values/values.xml
done
aapt package -f -m --auto-add-overlay --extra-packages ${p#:} -M ../src/main/AndroidManifest.xml $s \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F app.ap_
javac -d classes $(find r -name R.java)
