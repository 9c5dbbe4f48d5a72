#!/bin/sh
# Unpacks the copied AARs' classes into target/classes and links all resources with aapt2 into
# target/resources.ap_, compiling the libraries' R classes. The app's own R.java is kept as written.
set -e
T=target
rm -rf $T/aar-x $T/res $T/gen
mkdir -p $T/classes $T/res $T/gen
libs=""; pkgs=""
for aar in $T/aar/*.aar; do
    n=$(basename "$aar" .aar); d=$T/aar-x/$n
    mkdir -p $d && unzip -qo "$aar" -d $d
    [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
    if [ -d $d/res ]; then
        aapt2 compile --dir $d/res -o $T/res/$n.zip
        libs="$libs -R $T/res/$n.zip"
    fi
    [ -s $d/R.txt ] && pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt2 compile --dir src/main/res -o $T/res/app.zip
aapt2 link -o $T/resources.ap_ --manifest src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
    $libs -R $T/res/app.zip --java $T/gen --extra-packages "${pkgs#:}"
rm -rf $T/gen/in/garbevio
javac -nowarn --release 11 -d $T/classes $(find $T/gen -name R.java)
