#!/usr/bin/env bash
# Starts the app in its host here (Robolectric) beside the update server's stand-in, which
# python3's http.server serves from stubs/server on this machine. Each argument is a step after the
# start: a shown text to tap, or "back". What shows is printed after the start and after each step.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8765}
python3 -m http.server "$port" --bind 127.0.0.1 --directory stubs/server >/dev/null 2>&1 &
trap 'kill $!' EXIT
steps=$(IFS='|'; echo "$*")
mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dsteps="$steps" \
    -Dnurseryrhymes.url.primary="http://127.0.0.1:$port/" \
    -Dnurseryrhymes.url.secondary="http://127.0.0.1:$port/" 2>&1 | grep -v '^\[Robolectric\] WARN'
