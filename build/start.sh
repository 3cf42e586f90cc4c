#!/usr/bin/env bash
# README's start command: the app in Robolectric (the phone) with the stand-in cloud in the same JVM.
# Usage: build/start.sh ["step; step; ..."]   (steps: see stubs/host/cn/com/cynoro/host/Launcher.kt)
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
fi
exec mvn -B -o -q test -Dtest=cn.com.cynoro.host.Launcher -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
  "-Dsteps=${1:-}" -Dcynoro.seedDemo=true ${LOGIN:+"-Dlogin=$LOGIN"}
