#!/usr/bin/env bash
# Starts the fund-centre API server stand-in (stubs/fundcenter/FundCenterServer) on port 443 from a
# built tree (mvn test-compile or later), with the given settings file or the shipped one.
# Clients need -Djavax.net.ssl.trustStore=target/fundcenter/truststore.p12
# -Djavax.net.ssl.trustStorePassword=fundcenter -Djdk.net.hosts.file=target/fundcenter/hosts.
set -euo pipefail
cd "$(dirname "$0")/.."
[ -f target/fundcenter/server.p12 ] || bash scripts/fundcenter-cert.sh
gson=${M2_REPO:-$HOME/.m2/repository}/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar
exec java -Djava.awt.headless=true -cp "target/classes:$gson" fundcenter.FundCenterServer \
    "${1:-stubs/fundcenter/server.properties}"
