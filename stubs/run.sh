#!/usr/bin/env bash
# Runs a command beside the stand-in for the Azure Table service: installs Azurite (npm), starts its
# table service in memory on 127.0.0.1:10002, seeds the sample tables (seed.js), runs the command
# from the project's root, then stops the emulator.
set -eu
cd "$(dirname "$0")"
npm ci --no-audit --no-fund --loglevel=error
node_modules/.bin/azurite-table --inMemoryPersistence --tableHost 127.0.0.1 --tablePort 10002 --silent &
trap "kill $!" EXIT
for i in $(seq 100); do (echo > /dev/tcp/127.0.0.1/10002) 2>/dev/null && break; sleep 0.2; done
node seed.js
cd ..
"$@"
