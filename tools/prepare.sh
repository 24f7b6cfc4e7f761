#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, initialize phase). Prepares what plain Maven cannot:
#  1. the AARs copied to target/aars by maven-dependency-plugin: their classes.jar and libs/*.jar are
#     merged into target/classes (test-only AARs into target/test-classes);
#  2. R.java for the manifest's package and the AARs' packages, and target/resources.ap_, by Debian's aapt;
#  3. Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

# 1. AARs
unpacked=$target/aars/unpacked
extra_packages=()
res_dirs=()
for scope in main test; do
  dest=$target/classes
  [ $scope = test ] && dest=$target/test-classes
  mkdir -p "$dest"
  for aar in "$target/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && { unzip -q -o "$jar" -d "$dest" || [ $? = 11 ]; }
    done
    if [ $scope = main ] && [ -s "$dir/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && extra_packages+=("$pkg")
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt1 reads neither <id name=".."/> in values, "@id/" before its declaration, nor android:lStar
        fixed=$target/aars/res/$name
        if [ ! -d "$fixed" ]; then
          mkdir -p "$fixed"
          cp -r "$dir/res/." "$fixed/"
          find "$fixed" -path '*/values*/*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' -e '/<attr name="android:lStar"\s*\/>/d' {} +
          find "$fixed" -path '*/layout*/*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
        fi
        res_dirs+=(-S "$fixed")
      fi
    fi
  done
done

# 2. R and resources.ap_
mkdir -p "$target/generated-sources/r" "$target/assets"
own_res=()
[ -d src/main/res ] && own_res=(-S src/main/res)
extra=$(IFS=:; echo "${extra_packages[*]+"${extra_packages[*]}"}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml "${own_res[@]+"${own_res[@]}"}" "${res_dirs[@]+"${res_dirs[@]}"}" \
  -I "$framework" ${extra:+--extra-packages "$extra"} \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

# 3. Robolectric
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/assets
android_custom_package=com.drabenex.xmediator.core
EOF
