#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (it puts none on a class path) and runs
# Debian's aapt to make R and the resource apk that Robolectric reads.
set -euo pipefail
target="$1"
aar_dir="$target/aar"
rm -rf "$aar_dir"
mkdir -p "$aar_dir" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { # aar, index, classes folder
  local dir="$aar_dir/$2"
  mkdir -p "$dir"
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -x 'META-INF/*' -d "$3" || [ $? -eq 11 ]
  done
}

i=0; res_args=(); packages=()
IFS=':' read -r -a main_aars < "$target/aars-main.txt" || true
for aar in "${main_aars[@]}"; do
  [ -n "$aar" ] || continue
  i=$((i + 1)); unpack "$aar" "$i" "$target/classes"
  if [ -d "$aar_dir/$i/res" ] && [ -n "$(ls -A "$aar_dir/$i/res")" ]; then
    res_args+=(-S "$aar_dir/$i/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar_dir/$i/AndroidManifest.xml" | head -n 1)")
  fi
done
IFS=':' read -r -a test_aars < "$target/aars-test.txt" || true
for aar in "${test_aars[@]}"; do
  [ -n "$aar" ] || continue
  case ":${main_aars[*]}:" in *"$aar"*) continue;; esac
  i=$((i + 1)); unpack "$aar" "$i" "$target/test-classes"
done

[ -d src/main/res ] && res_args=(-S src/main/res "${res_args[@]}")
extra=$(IFS=':'; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res_args[@]}" \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" \
  -F "$target/app-resources.ap_"
