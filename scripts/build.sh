#!/usr/bin/env bash
# One command for the build: `bash scripts/build.sh test` (any Maven goals). Maven resolves lib/aar-classes.jar
# (a system dependency) before scripts/prepare.sh fills it, so a placeholder is made first when it is missing.
set -euo pipefail
cd "$(dirname "$0")/.."
if [ ! -f lib/aar-classes.jar ]; then
  mkdir -p lib/placeholder/META-INF && echo "Manifest-Version: 1.0" > lib/placeholder/META-INF/MANIFEST.MF
  (cd lib/placeholder && zip -q -r ../aar-classes.jar .) && rm -rf lib/placeholder
fi
exec mvn -B "$@"
