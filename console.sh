#!/bin/sh
# Starts the host example standin.Console with both mods loaded (see README.md).
set -e
cd "$(dirname "$0")"
mvn -q -B -DskipTests install
mvn -q -B -pl stubs dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -cp "stubs/target/classes:001_bloodtower/target/classes:002_coworld/target/classes:$(cat stubs/target/classpath.txt)" standin.Console
