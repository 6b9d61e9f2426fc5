#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (jetifying the pre-AndroidX ones), puts their classes
# into target/classes, and compiles src/main/res with the AARs' res/ into R.java and the resource table
# that Robolectric loads (target/resources.ap_). Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
PRE_ANDROIDX="com.afollestad.material-dialogs.core com.afollestad.material-dialogs.commons com.readystatesoftware.chuck.library com.astuetz.pagerslidingtabstrip com.makeramen.roundedimageview com.melnykov.floatingactionbutton me.zhanghai.android.materialprogressbar.library com.facebook.android.facebook-core"
mkdir -p $T/classes $T/generated-sources/r
stamp=$T/aar/.unpacked
if [ ! -f $stamp ]; then
  for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    if [[ " $PRE_ANDROIDX " == *" $name "* ]]; then
      java -cp "$(ls $T/jetifier/*.jar | tr '\n' :)" build/Jetify.java "$aar" "$aar.jetified" 2>/dev/null
      mv "$aar.jetified" "$aar"
    fi
    rm -rf "$T/aar/$name"; unzip -q -o "$aar" -d "$T/aar/$name"
    # aapt v1 refuses <id name="x"/> in values files
    [ -d "$T/aar/$name/res" ] && find "$T/aar/$name/res" -name '*.xml' -path '*values*' \
      -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    for jar in "$T/aar/$name/classes.jar" "$T/aar/$name"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
    done
  done
  touch $stamp
fi
res=(); pkgs=(ru.pelraro.libnotify ru.pelraro.notify.core)
for d in $T/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  [ -f "$d/AndroidManifest.xml" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
