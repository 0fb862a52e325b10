#!/usr/bin/env python3
"""Stand-in for the app's web API, which can't be had here.

Serves the four endpoints that api.ApiService calls, on loopback, computed from data.json beside
this file: /categories, /category-items, /wallpapers?order=FIELD&page=N (sorted by FIELD, highest
first) and /wallpapers/random?page=N (a fresh random order on every request), PAGE_SIZE at a time.
Thumbnails are small solid-colour PNG files that it makes and serves itself, under /thumb/.

Usage: python3 stubs/api_server.py [PORT]   (default 8080; the app's base URL is http://127.0.0.1:PORT/)
"""
import json
import os
import random
import struct
import sys
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

PAGE_SIZE = 10

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")) as f:
    DATA = json.load(f)


def png(rgb, size=16):
    """A size x size PNG of one colour."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = b"".join(b"\x00" + rgb * size for _ in range(size))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):

    def do_GET(self):
        url = urlparse(self.path)
        query = parse_qs(url.query)
        try:
            page = int(query.get("page", ["0"])[0])
        except ValueError:
            return self.send_error(400, "page must be a number")
        thumbs = "http://%s/thumb/" % self.headers.get("Host", "127.0.0.1")

        def shown(item, *fields):
            answer = {field: item[field] for field in fields}
            answer["thumbnail"] = thumbs + item["color"] + ".png"
            return answer

        def one_page(items):
            return [shown(w, "id", "title", "views") for w in items[page * PAGE_SIZE:(page + 1) * PAGE_SIZE]]

        wallpapers = DATA["wallpapers"]
        if url.path == "/categories":
            body = [shown(c, "id", "name") for c in DATA["categories"]]
        elif url.path == "/category-items":
            body = DATA["category_items"]
        elif url.path == "/wallpapers":
            order = query.get("order", ["views"])[0]
            if any(order not in w for w in wallpapers):
                return self.send_error(400, "no such field: " + order)
            body = one_page(sorted(wallpapers, key=lambda w: w[order], reverse=True))
        elif url.path == "/wallpapers/random":
            body = one_page(random.sample(wallpapers, len(wallpapers)))
        elif url.path.startswith("/thumb/") and url.path.endswith(".png"):
            try:
                return self.send(png(bytes.fromhex(url.path[7:-4])), "image/png")
            except ValueError:
                return self.send_error(404)
        else:
            return self.send_error(404)
        self.send(json.dumps(body).encode(), "application/json")

    def send(self, data, kind):
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print("API stand-in on http://127.0.0.1:%d/" % port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
