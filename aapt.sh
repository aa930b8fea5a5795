#!/usr/bin/env bash
# Run by the Maven build (generate-sources): unpacks the libraries copied into target/aar, their
# classes into target/classes (test-only ones into target/test-classes), then runs Debian's aapt
# once over the app's and the libraries' resources. R goes to target/generated-sources/r, the
# linked resources to target/resources.ap_ (which Robolectric reads).
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res=(-S src/main/res)
packages=com.mini.tool.vpn
for f in $t/aar/*.jar $t/aar/*.aar $t/aar/test/*.aar; do
  out=$t/classes
  [[ $f == */test/* ]] && out=$t/test-classes
  if [[ $f == *.jar ]]; then
    unzip -qo "$f" -d $out -x 'META-INF/*'
    continue
  fi
  d=$t/aar/unpacked/$(basename "$f" .aar)
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out -x 'META-INF/*'
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$packages"
