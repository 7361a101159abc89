#!/usr/bin/env bash
# Stand-in servers' certificate: a self-signed key for every name in stubs/hosts (keystore $1),
# and a trust store holding its certificate ($2), both made by keytool during the build.
set -e
here=$(cd "$(dirname "$0")" && pwd)
san=$(grep -v '^#' "$here/hosts" | awk '{printf ",dns:%s", $2}')
rm -f "$1" "$2" "$1.cer"
keytool -genkeypair -keystore "$1" -storepass changeit -keypass changeit -alias stubs -keyalg RSA \
  -keysize 2048 -validity 3650 -dname CN=stubs -ext "SAN=ip:127.0.0.1$san" 2>/dev/null
keytool -exportcert -keystore "$1" -storepass changeit -alias stubs -file "$1.cer" 2>/dev/null
keytool -importcert -noprompt -keystore "$2" -storepass changeit -alias stubs -file "$1.cer" 2>/dev/null
