#!/usr/bin/env bash
# Starts the stand-in servers and the app under Robolectric as a phone would, driven by lines on standard input
# (see README). The JVM flags are those of the tests (pom.xml, test.jvm.flags).
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/start.classpath </dev/null >/dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote -XX:+DisableExplicitGC --add-opens=java.base/java.io=ALL-UNNAMED \
  -Djdk.net.hosts.file=stubs/hosts -cp "target/test-classes:target/classes:$(cat target/start.classpath)" qsbk.app.werewolf.start.Start
