#!/usr/bin/env bash
# Starts and stops the backend stand-in (server.js).
#   backend.sh start        npm ci when needed, certificate and truststore, start, wait for the ports
#   backend.sh stop
#   backend.sh run CMD...   start, run CMD, stop; exits with CMD's status
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
run="$here/run"

start() {
    mkdir -p "$run"
    if [ ! -d "$here/node_modules/socket.io" ] || [ "$here/package-lock.json" -nt "$here/node_modules/.package-lock.json" ]; then
        (cd "$here" && npm ci --no-audit --no-fund --loglevel=error)
    fi
    if [ ! -f "$run/truststore.jks" ]; then
        openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=taxi-backend.example" \
            -addext "subjectAltName=DNS:taxi-backend.example,DNS:dispatch.example,DNS:dispatch-server.example,DNS:api.example" \
            -keyout "$run/key.pem" -out "$run/cert.pem" 2>/dev/null
        keytool -importcert -noprompt -alias backend -file "$run/cert.pem" \
            -keystore "$run/truststore.jks" -storepass changeit >/dev/null 2>&1
    fi
    stop
    nohup node "$here/server.js" >"$run/server.log" 2>&1 &
    echo $! >"$run/server.pid"
    for port in 80 443 8081 3030; do
        for _ in $(seq 1 100); do
            (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break
            sleep 0.1
        done
        (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null || { echo "backend: port $port did not open" >&2; cat "$run/server.log" >&2; exit 1; }
    done
    echo "backend stand-in up (log: $run/server.log)"
}

stop() {
    if [ -f "$run/server.pid" ]; then
        kill "$(cat "$run/server.pid")" 2>/dev/null || true
        rm -f "$run/server.pid"
    fi
}

case "${1:-}" in
    start) start ;;
    stop) stop ;;
    run)
        shift
        start
        set +e
        "$@"
        status=$?
        stop
        exit $status
        ;;
    *) echo "usage: $0 start|stop|run CMD..." >&2; exit 2 ;;
esac
