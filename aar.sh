# Unpacks the AARs; aapt makes R and res.apk.
set -e
cd target
mkdir -p r classes
for aar in dependency/*.aar; do
    dir=${aar%.aar}
    mkdir -p $dir/res
    (cd $dir && jar xf ../../$aar && cd ../../classes && jar xf ../$dir/classes.jar)
    res="$res -S $dir/res"
    packages="$packages:$(grep -o 'package="[^"]*' $dir/AndroidManifest.xml | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay --extra-packages ${packages#:} -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J r -F res.apk
