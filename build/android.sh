#!/usr/bin/env bash
# Unpacks the AAR dependencies (copied to target/aar-files by Maven) so that javac and the tests see their classes,
# then compiles the app's resources with the AARs' resources linked in, using Debian's aapt: R.java for the app and
# for each AAR's package goes to target/generated-sources/r, the compiled resources to target/app.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
packages=()
resources=()
for aar in "$T"/aar-files/*.aar; do
    dir="$T/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
    done
    # AndroidX AARs (brought by play-services 17 and by Robolectric) only lend their classes: their resources clash
    # with the support library's, which the app uses.
    case "$(basename "$aar")" in androidx.*) continue;; esac
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resources+=(-S "$dir/res")
    fi
done
rm -rf "$T/classes/META-INF"
aapt package -f -m --auto-add-overlay \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
    -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/app.ap_"
