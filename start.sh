#!/bin/bash
# The start: runs the back-end stand-in (stubs/server) and the app in Robolectric as a device,
# which launches the launcher activity, prints what the dashboard shows and saves target/screen.png;
# it exits non-zero when the dashboard never fills.
set -euo pipefail
cd "$(dirname "$0")"
PORT=$(sed -n 's|.*name="ip">http://127.0.0.1:\([0-9]*\)/.*|\1|p' src/main/res/values/strings.xml)
mkdir -p target
java stubs/server/StatusServer.java "$PORT" > target/server.log 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null; echo "== the back end said:"; cat target/server.log' EXIT
for i in $(seq 50); do grep -q StatusServer target/server.log 2>/dev/null && break; sleep 0.2; done
mvn -B test -Dtest=StartDevice -Dsurefire.failIfNoSpecifiedTests=false | grep -E 'SCREEN|Tests run:|BUILD|ERROR'
