#!/bin/bash
# Starts the stand-in server on the given state file, then the app under Robolectric.
# Usage: bash start.sh [STATE.json] [-Duri=wtcom://...] [-Dactions='tab:1|drawer:0'] [-Dpng=FILE]
set -e
cd "$(dirname "$0")"
state=stubs/server/example.json
if [ -n "$1" ] && [ "${1#-D}" = "$1" ]; then state=$1; shift; fi
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" standin.StandInServer "$state" &
server=$!
trap 'kill $server' EXIT
sleep 1
mvn -q surefire:test -Dtest=Launcher "$@"
