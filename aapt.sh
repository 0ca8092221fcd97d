# Run by the build: puts the AARs' classes in target/classes and makes each R with aapt.
set -e
cd target
mkdir -p r
for a in aar/*.aar; do
  d=${a%.aar}
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d classes
  if [ -d $d/res ]; then
    rm -rf $d/res/*-v3[1-9]*
    find $d/res -path '*/values*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' \
      -e '/<attr name="android:lStar"/d' {} +
    res="$res -S $d/res"
  fi
  [ ! -s $d/R.txt ] || pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -fm -M ../src/main/AndroidManifest.xml -S ../src/main/res $res --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${pk#:} -J r -F res.apk
javac -d classes $(find r -name R.java)
