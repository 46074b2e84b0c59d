#!/bin/bash
# Unpacks the AARs' classes and resources, then builds R and the resource package with aapt.
set -e
root=$PWD
t=${OUT:-target}
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/aar
res=()
pkgs=com.code.ldposyou
for a in target/aars/*.aar; do
  n=$(basename "$a" .aar); d=$t/aar/$n
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "$root/$a" classes.jar 'res/*' AndroidManifest.xml 2>/dev/null || true)
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  if [ -d "$d/res" ]; then find "$d/res" -name "*.xml" -path "*values*" -exec sed -i "s|<id name=\([^/]*\)/>|<item type=\"id\" name=\1/>|g" {} +; res+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && pkgs="$pkgs:$p"
done
for a in target/test-aars/*.aar; do unzip -p "$a" classes.jar > $t/tmp.jar; unzip -qo $t/tmp.jar -d $t/test-classes ; done
ids=src/main/java/com/code/youpos/R\$id.java
if [ -f "$ids" ]; then  # R$id.java's fixed id values: aapt keeps them through public.xml
  mkdir -p $t/ids/values
  { echo '<resources>'; sed -n 's/.*public static final int \([A-Za-z0-9_]*\) = \([0-9]*\);.*/\1 \2/p' "$ids" |
    while read -r n v; do printf '  <item type="id" name="%s"/>\n  <public type="id" name="%s" id="0x%08x"/>\n' "$n" "$n" "$v"; done
    echo '</resources>'; } > $t/ids/values/public.xml
  res+=(-S $t/ids)
fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$pkgs"
