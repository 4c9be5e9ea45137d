#!/usr/bin/env python3
# Stand-in for the app's REST backend, which cannot be had here (the app's fixed
# host 203.0.113.10:7002 is not reachable). It answers the calls the app makes from
# a small in-memory store seeded from stubs/seed/*.json, and serves stubs/files/ and the
# documents its answers link to. The handlers of the calls are in stubs/api_*.py, one module
# an area; stubs/standin.py holds their registry and shared helpers.
#
# Wire format: every call is GET/POST/DELETE /api/<ApiName>?k=v&... (parameters in
# the query string, no body); the answer is JSON (an object or an array).
# Static files: GET /files/<name>.
#
# Usage: python3 stubs/backend.py [--port 7002] [--host 127.0.0.1] [--seed stubs/seed]
# Standard library only. The store is changed in memory only; the seed is never written.

import argparse
import copy
import glob
import importlib
import json
import mimetypes
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from standin import FILES_DIR, GENERATED_DIR, HANDLERS, HERE, STORE_LOCK  # noqa: E402

# ---------------------------------------------------------------- HTTP server

class Handler(BaseHTTPRequestHandler):
    server_version = "BackendStandIn/1.0"

    def do_GET(self):
        self.route()

    do_POST = do_DELETE = do_PUT = do_GET

    def route(self):
        url = urlsplit(self.path)
        path = unquote(url.path)
        if path.startswith("/api/"):
            self.call_api(path[len("/api/"):].strip().strip("/"), url.query)
        elif path.startswith("/payment/"):  # the payment gateway's stand-in (api_gateway.py)
            self.call_api(path.strip("/"), url.query)
        elif path.startswith("/files/"):
            self.send_file(path[len("/files/"):])
        else:
            self.send_json(404, {"Value": "Unknown API"})

    def call_api(self, name, query):
        params = {k: v[-1] for k, v in parse_qs(query, keep_blank_values=True).items()}
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length) if length else b""
        if "x-www-form-urlencoded" in (self.headers.get("Content-Type") or ""):
            form = parse_qs(body.decode("utf-8"), keep_blank_values=True)
            params.update({k: v[-1] for k, v in form.items()})
        params["_body"] = (self.headers.get("Content-Type") or "", body)  # e.g. a multipart upload
        params["_host"] = self.headers.get("Host") or "%s:%d" % self.server.server_address[:2]
        handler = HANDLERS.get(name.lower())
        if handler is None:
            self.send_json(404, {"Value": "Unknown API " + name})
            return
        try:
            with STORE_LOCK:
                answer = handler(params, self.server.store)
        except Exception as e:  # a bad request must not kill the server
            self.send_json(500, {"Value": "Server error: %s" % e})
            return
        self.send_json(200, answer)

    def send_file(self, name):
        for folder in (FILES_DIR, GENERATED_DIR):
            full = os.path.realpath(os.path.join(folder, name))
            if full.startswith(os.path.realpath(folder) + os.sep) and os.path.isfile(full):
                break
        else:
            self.send_json(404, {"Value": "Unknown API"})
            return
        with open(full, "rb") as f:
            data = f.read()
        ctype = mimetypes.guess_type(full)[0] or "application/octet-stream"
        self.send_body(200, ctype, data)

    def send_json(self, code, value):
        data = json.dumps(value, ensure_ascii=False).encode("utf-8")
        self.send_body(code, "application/json; charset=utf-8", data)

    def send_body(self, code, ctype, data):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.send_header("Connection", "close")
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def log_request(self, code="-", size="-"):
        # One short line; the query (passwords, tokens) is left out.
        sys.stderr.write("%s %s %s\n" % (self.command, urlsplit(self.path).path, code))

    def log_message(self, fmt, *args):
        sys.stderr.write((fmt % args) + "\n")


def main():
    ap = argparse.ArgumentParser(description="Stand-in for the app's REST backend.")
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--port", type=int, default=7002)
    ap.add_argument("--seed", default=os.path.join(HERE, "seed"),
                    help="folder of seed files; each holds its own top-level keys")
    args = ap.parse_args()
    seed = {}
    for path in sorted(glob.glob(os.path.join(args.seed, "*.json"))):
        with open(path, encoding="utf-8") as f:
            seed.update(json.load(f))
    for path in sorted(glob.glob(os.path.join(HERE, "api_*.py"))):
        importlib.import_module(os.path.basename(path)[:-3])
    ThreadingHTTPServer.allow_reuse_address = True
    ThreadingHTTPServer.daemon_threads = True
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    server.store = copy.deepcopy(seed)
    host, port = server.server_address[:2]
    print("backend stand-in listening on http://%s:%d" % (host, port), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
