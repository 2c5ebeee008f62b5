#!/usr/bin/env bash
# Run by the pom before compiling. Unpacks the AARs that it copied to $1, puts their classes on the
# class path (target/classes; androidx.test's monitor in target/test-classes), links the app's,
# Capacitor's ($2) and the AARs' resources with Debian's aapt into target/app.apk for Robolectric,
# and writes the R classes of Capacitor and the libraries.
set -e
aar=$1 capacitor=$2 target=$(dirname "$1")
res=() packages=com.getcapacitor.android
for f in "$aar"/*.aar; do
  d=${f%.aar}
  rm -rf "$d"; unzip -q "$f" -d "$d"
  case $(basename "$d") in
    material-*) continue ;; # compile-only: the pom takes its classes.jar as it is, and aapt can't read its res
    monitor-*) out=$target/test-classes ;;
    *) out=$target/classes ;;
  esac
  mkdir -p "$out"; [ ! -f "$d/classes.jar" ] || unzip -q -o "$d/classes.jar" -d "$out"
  if [ -d "$d/res" ]; then
    # aapt v1 reads aapt2's <id name="x"/> only as <item type="id" name="x"/>.
    grep -l "<id name" "$d"/res/values*/*.xml 2>/dev/null | xargs -r sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g'
    res+=(-S "$d/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  fi
done
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res -S "$capacitor/res" "${res[@]}" \
  -A "$capacitor/assets" --auto-add-overlay --extra-packages "$packages" \
  -I "$(ls "$aar"/android-all-*.jar)" -F "$target/app.apk" -J "$target/generated-sources/r"
# The app's own R is the one committed in src/main/java.
rm -r "$target/generated-sources/r/cn"
