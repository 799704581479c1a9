#!/usr/bin/env python3
"""Stand-in for a cast display device (the classroom screen the cast plug-in reaches; not served).

Listens on 127.0.0.1:PORT (first argument, default 18090) and keeps what it receives in FOLDER (second
argument, default ${STUB_RUN:-/tmp/cloudclassroom-stubs}/display): received.log gets every line received,
frame.jpg the latest screen frame, files/ the files sent to it.
Each line is answered "OK":
- device operations (com.belterix.castscreen): "CAST Start", "OPEN|CLOSE id name", "PLAY", "PAUSE", "STOP";
- the app's data channel (utils/CastScreenSocketManager): "FRAME length" + JPEG, "FILE length name" + bytes,
  "WAIT" (a file the display opens by its address). A file or address stays shown, its connection open,
  until OPEN, CLOSE or STOP ends it: the display then closes that connection (it has no user who closes it).
"""
import os
import socket
import socketserver
import sys
import threading

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 18090
FOLDER = sys.argv[2] if len(sys.argv) > 2 else os.path.join(
    os.environ.get("STUB_RUN", "/tmp/cloudclassroom-stubs"), "display")
lock = threading.Lock()
shown = []  # connections of the files and addresses on the display


def keep(line):
    with lock, open(os.path.join(FOLDER, "received.log"), "a", encoding="utf-8") as log:
        log.write(line + "\n")


def save(name, data):
    with open(os.path.join(FOLDER, name), "wb") as f:
        f.write(data)


class Display(socketserver.StreamRequestHandler):
    def handle(self):
        for raw in self.rfile:
            line = raw.decode("utf-8").rstrip("\r\n")
            keep(line)
            word = line.split(" ", 2)
            if word[0] == "FRAME":
                save("frame.jpg", self.rfile.read(int(word[1])))
            elif word[0] == "FILE":
                save(os.path.join("files", os.path.basename(word[2])), self.rfile.read(int(word[1])))
            elif word[0] in ("OPEN", "CLOSE", "STOP"):
                with lock:
                    ended = shown[:]
                    del shown[:]
                for connection in ended:
                    try:
                        connection.shutdown(socket.SHUT_RDWR)
                    except OSError:
                        pass
            self.wfile.write(b"OK\n")
            self.wfile.flush()
            if word[0] in ("FILE", "WAIT"):
                with lock:
                    shown.append(self.connection)


class Server(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


if __name__ == "__main__":
    os.makedirs(os.path.join(FOLDER, "files"), exist_ok=True)
    open(os.path.join(FOLDER, "received.log"), "a").close()
    Server(("127.0.0.1", PORT), Display).serve_forever()
