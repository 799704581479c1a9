#!/bin/bash
# Starts the stand-in servers for the app (see README.md): the MQTT broker (mosquitto, 127.0.0.1:1883) when
# nothing listens there yet, server.py (school platform on 127.0.0.1:10030, message bridge on 127.0.0.1:8262)
# and ../display/display.py (cast display on 127.0.0.1:18090, keeping what it receives in $RUN/display)
# in the background; returns once the four ports answer. Logs and pid files go to ${STUB_RUN:-/tmp/cloudclassroom-stubs}.
set -e
cd "$(dirname "$0")"
RUN=${STUB_RUN:-/tmp/cloudclassroom-stubs}
mkdir -p "$RUN"
up() { (exec 3<>/dev/tcp/127.0.0.1/$1) 2>/dev/null; }
if ! up 1883; then
	MOSQ=$(command -v mosquitto || echo /usr/sbin/mosquitto)
	printf 'listener 1883 127.0.0.1\nallow_anonymous true\npersistence false\n' > "$RUN/mosquitto.conf"
	nohup "$MOSQ" -c "$RUN/mosquitto.conf" > "$RUN/mosquitto.log" 2>&1 &
	echo $! > "$RUN/mosquitto.pid"
fi
if ! up 10030 || ! up 8262; then
	nohup python3 server.py > "$RUN/server.log" 2>&1 &
	echo $! > "$RUN/server.pid"
fi
if ! up 18090; then
	nohup python3 ../display/display.py 18090 "$RUN/display" > "$RUN/display.log" 2>&1 &
	echo $! > "$RUN/display.pid"
fi
for i in $(seq 1 100); do
	if up 1883 && up 10030 && up 8262 && up 18090; then
		echo "stub servers up (logs in $RUN)"
		exit 0
	fi
	sleep 0.2
done
echo "stub servers did not start; see $RUN/*.log" >&2
cat "$RUN"/*.log >&2 || true
exit 1
