#!/usr/bin/env bash
# Makes, once, what points a JVM at the fund-centre server stand-in (stubs/fundcenter), all under
# target/fundcenter/ and never committed: server.p12 (its key and a self-made certificate for the
# app's host names), truststore.p12 (that certificate) and hosts (the host names -> 127.0.0.1, for
# -Djdk.net.hosts.file).
set -euo pipefail
cd "$(dirname "$0")/.."
dir=target/fundcenter
pass=${FUNDCENTER_STOREPASS:-fundcenter}
names="www.fund-center.example gjj.example www.housingfund.example www.fundcenter.example"
mkdir -p "$dir"
if [ ! -f "$dir/server.p12" ] || [ ! -f "$dir/truststore.p12" ]; then
    rm -f "$dir/server.p12" "$dir/truststore.p12" "$dir/server.cer"
    san=$(printf 'dns:%s,' $names)
    keytool -genkeypair -noprompt -alias fundcenter -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=www.fund-center.example, O=fund-centre stand-in" -ext "SAN=${san%,}" \
        -storetype PKCS12 -keystore "$dir/server.p12" -storepass "$pass" -keypass "$pass"
    keytool -exportcert -alias fundcenter -keystore "$dir/server.p12" -storepass "$pass" -file "$dir/server.cer"
    keytool -importcert -noprompt -alias fundcenter -file "$dir/server.cer" \
        -storetype PKCS12 -keystore "$dir/truststore.p12" -storepass "$pass"
fi
# The machine's own name too, as a hosts file replaces all name lookups.
printf '127.0.0.1 localhost %s\n127.0.0.1 %s\n' "$names" "$(hostname)" > "$dir/hosts"
