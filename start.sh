#!/usr/bin/env bash
# Start command: builds the plug-in, assembles the IDE host from Maven Central bundles with the plug-in
# installed, starts the stand-in SCM service of stubs/ on 127.0.0.1:${SCM_STUB_PORT:-9090} and opens the
# IDE workbench (on a virtual display :${SCM_DISPLAY:-77}, Xvfb, when there is none). Extra arguments go to the IDE launcher.
set -eu
cd "$(dirname "$0")"
ide/install-host-packages.sh
mvn -B -q package -DskipTests
ide/assemble.sh target/ide > /dev/null

port=${SCM_STUB_PORT:-9090}
java -Dscm.stub.port="$port" -cp "target/test-classes:$(ls target/classes/lib/jackson-*.jar | paste -sd:)" \
	scmstub.StandInServer stubs/data.json &
pids=$!
if [ -z "${DISPLAY:-}" ]; then # no display: a virtual one (screenshots: DISPLAY=:77 import -window root x.png)
	Xvfb :${SCM_DISPLAY:-77} -screen 0 1600x1000x24 -nolisten tcp & pids="$pids $!"
	export DISPLAY=:${SCM_DISPLAY:-77}
fi
trap 'kill $pids 2>/dev/null' EXIT

java -jar target/ide/plugins/org.eclipse.equinox.launcher-*.jar -install target/ide \
	-configuration target/ide/configuration -data "${SCM_WORKSPACE:-target/workspace}" -consoleLog -clean "$@"
