#!/usr/bin/env bash
# The start command: starts the server stand-in on the port of the app's settings
# (src/main/res/values/settings.xml), then the app under Robolectric (stubs/host/host/AppLauncher).
# Usage: stubs/start.sh [crosswalk|webview-only|no-toolbar]
# VERSION and UPDATE_FLAG (M, O or I) set the version the server publishes (1.0 and I by default).
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile
port=$(sed -n 's#.*name="server_url">http://127.0.0.1:\([0-9]*\).*#\1#p' src/main/res/values/settings.xml)
java -cp target/test-classes host.SwingServer "$port" "${VERSION:-1.0}" "${UPDATE_FLAG:-I}" &
server=$!
trap 'kill $server' EXIT
sleep 1
mvn -B surefire:test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dlaunch.mode="${1:-}" \
    | sed 's/\x1b\[[0-9;]*m//g' | grep -E '^(screen|web view|crosswalk view|button|dialog|picture):|Tests run:|ERROR'
