# Stand-in for the app's REST backend (see backend.py): the registry of API handlers and the
# helpers the handler modules (api_*.py) share. A handler gets the request's parameters (a dict of
# str -> str; "_host" is the Host the client used) and the store (the seed data, in memory) and
# returns a JSON-able answer.

import hashlib
import os
import tempfile
import threading

HERE = os.path.dirname(os.path.abspath(__file__))
FILES_DIR = os.path.join(HERE, "files")
GENERATED_DIR = tempfile.mkdtemp(prefix="backend-standin-")  # documents the answers link to

HANDLERS = {}                 # lower-cased ApiName -> handler(params, store)
STORE_LOCK = threading.Lock()  # handlers run one at a time


def api(name):
    """Register a handler for /api/<name> (names match case-insensitively)."""
    def register(fn):
        HANDLERS[name.lower()] = fn
        return fn
    return register


# ---------------------------------------------------------------- helpers

def md5_hex(text):
    return hashlib.md5(text.encode("utf-8")).hexdigest()


def file_url(params, name):
    """URL of a file in stubs/files/ or written by write_file, as seen by the client."""
    return "http://%s/files/%s" % (params["_host"], name) if name else ""


def find_user(store, email):
    email = (email or "").strip().lower()
    for user in store["Users"]:
        if user["Email"].lower() == email:
            return user
    return None


def user_token(user):
    """The token the app's clients send: md5(IMEI + Email), IMEI as stored at login."""
    return md5_hex(user.get("IMEI", "") + user["Email"])



def write_file(name, data):
    """Stores a document the answer links to (served under /files/ like stubs/files/); it is
    written whole before it can be served."""
    path = os.path.join(GENERATED_DIR, name)
    with open(path + ".part", "wb") as f:
        f.write(data)
    os.replace(path + ".part", path)
    return name


def pdf_bytes(title, lines):
    """A one-page PDF document showing the title and the lines of text."""
    def esc(text):
        return str(text).replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
    text = "BT /F1 16 Tf 50 790 Td (%s) Tj /F1 11 Tf" % esc(title)
    for line in lines:
        text += " 0 -18 Td (%s) Tj" % esc(line)
    text += " ET"
    objects = ["<< /Type /Catalog /Pages 2 0 R >>",
               "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
               "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
               " /Resources << /Font << /F1 5 0 R >> >> >>",
               "<< /Length %d >>\nstream\n%s\nendstream" % (len(text), text),
               "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"]
    out, offsets = b"%PDF-1.4\n", []
    for number, body in enumerate(objects, 1):
        offsets.append(len(out))
        out += ("%d 0 obj\n%s\nendobj\n" % (number, body)).encode("latin-1")
    xref = len(out)
    out += ("xref\n0 %d\n0000000000 65535 f \n" % (len(objects) + 1)).encode()
    out += b"".join(b"%010d 00000 n \n" % o for o in offsets)
    out += ("trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objects) + 1, xref)).encode()
    return out


def keep_email(store, **fields):
    """Keeps an email the app asked to send (this stand-in sends none)."""
    store.setdefault("SentEmails", []).append(fields)
    return {"Value": "1"}
