#!/usr/bin/env bash
# Starts the app as Android does (AppActivity under Robolectric), with the stand-in servers on this
# machine, and plays the engine's part: bridge calls are read from standard input (see README).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
exec java -cp "target/test-classes:target/classes:target/aar/classes.jar:$(cat target/classpath.txt)" \
  -Drobolectric.usePreinstrumentedJars=false -Dfile.encoding=UTF-8 \
  -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=target/trust.jks \
  -Djavax.net.ssl.trustStorePassword=changeit \
  org.junit.runner.JUnitCore stubs.Start
