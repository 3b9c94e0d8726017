#!/usr/bin/env bash
# Starts / stops the stand-in for the app maker's Parse backend: Debian's PostgreSQL 15 and
# parse-server (index.js) on http://127.0.0.1:1337/parse, then sets the default Parse Config.
# Usage: backend.sh start|stop   (both may be run again safely)
set -euo pipefail
cd "$(dirname "$0")"

URL=http://127.0.0.1:1337/parse
PID_FILE=parse-server.pid
LOG_FILE=parse-server.log

running() { [ -f "$PID_FILE" ] && kill -0 "$(cat "$PID_FILE")" 2>/dev/null; }
healthy() { curl -sf "$URL/health" >/dev/null 2>&1; }
pgsql() { (cd / && runuser -u postgres -- psql -qtA "$@"); }

start_postgres() {
  if ! command -v pg_ctlcluster >/dev/null; then
    apt-get -o DPkg::Lock::Timeout=900 update
    DEBIAN_FRONTEND=noninteractive apt-get -o DPkg::Lock::Timeout=900 install -y postgresql
  fi
  pg_lsclusters -h | grep -q '^15 *main ' || pg_createcluster 15 main
  pg_ctlcluster 15 main status >/dev/null 2>&1 || pg_ctlcluster 15 main start
  [ "$(pgsql -c "SELECT 1 FROM pg_roles WHERE rolname='surveyrewards'")" = 1 ] ||
    pgsql -c "CREATE ROLE surveyrewards LOGIN PASSWORD 'surveyrewards'"
  [ "$(pgsql -c "SELECT 1 FROM pg_database WHERE datname='surveyrewards'")" = 1 ] ||
    pgsql -c "CREATE DATABASE surveyrewards OWNER surveyrewards"
}

# The ad stand-in's TLS key and certificate (adserver.p12, read by index.js) and the test JVM's
# trust store holding that certificate (adserver-trust.p12, named in pom.xml).
make_ad_certificate() {
  [ -f adserver.p12 ] && [ -f adserver-trust.p12 ] && return
  rm -f adserver.p12 adserver-trust.p12 adserver.crt
  keytool -genkeypair -keystore adserver.p12 -storetype PKCS12 -storepass adserver -alias adserver \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=a.adserver.example -ext SAN=dns:a.adserver.example
  keytool -exportcert -keystore adserver.p12 -storepass adserver -alias adserver -file adserver.crt
  keytool -importcert -noprompt -keystore adserver-trust.p12 -storetype PKCS12 -storepass adserver \
    -alias adserver -file adserver.crt
  rm -f adserver.crt
}

start() {
  start_postgres
  make_ad_certificate 2>/dev/null
  [ -d node_modules ] || npm ci --no-audit --no-fund
  if ! running && ! healthy; then
    setsid node index.js >"$LOG_FILE" 2>&1 </dev/null &
    echo $! >"$PID_FILE"
  fi
  for _ in $(seq 120); do
    healthy && break
    if ! running && ! healthy; then tail -n 30 "$LOG_FILE" >&2; echo "parse-server did not start" >&2; exit 1; fi
    sleep 0.5
  done
  healthy || { tail -n 30 "$LOG_FILE" >&2; echo "parse-server did not answer" >&2; exit 1; }
  curl -sf -X PUT "$URL/config" -H 'X-Parse-Application-Id: surveyrewards' \
    -H 'X-Parse-Master-Key: surveyrewards-master' -H 'Content-Type: application/json' \
    --data @config.json >/dev/null
  echo "parse-server up at $URL"
}

stop() {
  if running; then
    kill "$(cat "$PID_FILE")"
    for _ in $(seq 40); do running || break; sleep 0.25; done
    running && kill -9 "$(cat "$PID_FILE")"
  fi
  rm -f "$PID_FILE"
  echo "parse-server stopped"
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
