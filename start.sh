#!/usr/bin/env bash
# Starts the stub finance server (stubs/) on 127.0.0.1:PORT (default 8765), then the app under
# Robolectric with its server setting pointed there: prints the text on screen and, on x86_64
# (Robolectric's native graphics), saves app/target/start.png.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${1:-8765}
mvn -B -q install -DskipTests
mvn -B -q -f stubs exec:java -Dexec.args="$PORT" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
until curl -s -o /dev/null "http://127.0.0.1:$PORT/"; do sleep 1; done
GRAPHICS=""
[ "$(uname -m)" = x86_64 ] && GRAPHICS=-Drobolectric.graphicsMode=NATIVE
mvn -B -q -pl app surefire:test -Dtest=StartApp -Dstub.url="http://127.0.0.1:$PORT" -Dstart.args="$GRAPHICS"
