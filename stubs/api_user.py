# Stand-in backend handlers: login, the account calls (activation, password, sign-up and its
# image uploads, logout, terms) and the home dashboard (see backend.py).

import random
import re
from email import policy
from email.parser import BytesParser

from standin import api, file_url, find_user, keep_email, md5_hex, write_file

@api("Login")
def login(params, store):
    user = find_user(store, params.get("Email"))
    if user is None or user["Password"] != params.get("Password", "").strip().lower():
        return {"Value": "Email atau password salah."}
    if not user.get("Activated"):
        return {"Value": "User belum diaktivasi."}
    user["IMEI"] = params.get("IMEI", "")
    user["FirebaseID"] = params.get("FirebaseID", "")
    return {
        "Value": "1",
        "Message": "Login berhasil",
        "UserID": user["UserID"],
        "Name": user["Name"],
        "Email": user["Email"],
        "TipeSales": user["TipeSales"],
        "SecRole": user["SecRole"],
        "NamaRole": user["NamaRole"],
        "Level": user["Level"],
        "LinkFoto": file_url(params, user.get("Foto")),
        "PointPenjualan": user["PointPenjualan"],
        "PointClub": user["PointClub"],
        "StatusMember": user["StatusMember"],
        "TipeUser": user["TipeUser"],
        "Dept": user["Dept"],
    }


# ---------------------------------------------------------------- dashboard calls

@api("GetPointSummary")
def get_point_summary(params, store):
    user = find_user(store, params.get("Email"))
    if user is None:
        return {"Value": "User tidak ditemukan."}
    return {"PointClub": user["PointClub"],
            "PointPenjualan": user["PointPenjualan"],
            "StatusMember": user["StatusMember"]}


@api("GetSalesStatistic")
def get_sales_statistic(params, store):
    email = (params.get("Email") or "").strip().lower()
    slides = []
    for rec in store["SalesStatistic"]:
        if rec["Email"].lower() != email:
            continue
        target, done = rec["Target"], rec["Realisasi"]
        slides.append({
            "Bulan": rec["Bulan"],
            "Judul": rec["Judul"],
            "Target": target,
            "Realisasi": done,
            "Persen": round(100.0 * done / target) if target else 0,
            "LinkImage": file_url(params, rec["Gambar"]),
        })
    return slides


# ---------------------------------------------------------------- account calls

UNKNOWN_EMAIL = "Email tidak terdaftar."


def new_code(old=""):
    """A fresh 6-digit activation code (never the one it replaces)."""
    code = old
    while code == old:
        code = "%06d" % random.randint(0, 999999)
    return code


@api("Activation")
def activation(params, store):
    user = find_user(store, params.get("Email"))
    if user is None:
        return {"Value": UNKNOWN_EMAIL}
    if user.get("Activated"):
        return {"Value": "User sudah diaktivasi."}
    if params.get("ActivationCode", "").strip() != user["ActivationCode"]:
        return {"Value": "Kode aktivasi salah."}
    user["Activated"] = True
    user["ActivationCode"] = ""
    return {"Value": "1"}


@api("ResendActivation")
def resend_activation(params, store):
    user = find_user(store, params.get("Email"))
    if user is None:
        return {"Value": UNKNOWN_EMAIL}
    if user.get("Activated"):
        return {"Value": "User sudah diaktivasi."}
    user["ActivationCode"] = new_code(user["ActivationCode"])
    return keep_email(store, To=user["Email"], Subject="Kode Aktivasi eSales",
                      Body="Kode aktivasi Anda: " + user["ActivationCode"])


@api("ForgotPassword")
def forgot_password(params, store):
    user = find_user(store, params.get("Email"))
    if user is None:
        return {"Value": UNKNOWN_EMAIL}
    password = "".join(random.choice("abcdefghjkmnpqrstuvwxyz23456789") for _ in range(8))
    user["Password"] = md5_hex(password)
    keep_email(store, To=user["Email"], Subject="Reset Password eSales",
               Body="Password baru Anda: " + password)
    return {"Value": "1", "Message": "Password baru telah dikirim ke " + user["Email"]}


@api("ChangePassword")
def change_password(params, store):
    user = find_user(store, params.get("Email"))
    if user is None:
        return {"Value": UNKNOWN_EMAIL}
    if params.get("PassLama", "").strip().lower() != user["Password"]:
        return {"Value": "Password lama salah."}
    if params.get("PassBaru", "") != params.get("KonfirmPassBaru", ""):
        return {"Value": "Konfirmasi password tidak sama."}
    user["Password"] = params["PassBaru"].strip().lower()
    return {"Value": "1"}


@api("Logout")
def logout(params, store):
    user = find_user(store, params.get("Email"))
    if user is None:
        return {"Value": UNKNOWN_EMAIL}
    user["IMEI"] = ""
    user["FirebaseID"] = ""
    return {"Value": "1"}


SIGN_UP_TYPES = {  # call -> (TipeSales, TipeUser, NamaRole)
    "signupinhouse": (1, "In-house", "Sales In-house"),
    "signupfreelance": (2, "Freelance", "Sales Freelance"),
    "signupagent": (3, "Agent", "Sales Agent"),
}
SIGN_UP_FIELDS = ("NoHP", "NoIdentitas", "NPWP", "NoRek", "RekBank", "RekAN", "NIK", "Upline",
                  "KodePersAgent", "TipeMember")


def sign_up(kind, params, store):
    email = params.get("Email", "").strip()
    if find_user(store, email) is not None:
        return {"Value": "Email sudah terdaftar."}
    if params.get("Password", "") != params.get("KonfirmPassword", ""):
        return {"Value": "Konfirmasi password tidak sama."}
    tipe_sales, tipe_user, nama_role = SIGN_UP_TYPES[kind]
    number = 1 + max([int(u["UserID"][2:]) for u in store["Users"] if u["UserID"].startswith("SA")] or [0])
    user = {"UserID": "SA%04d" % number, "Name": params.get("Nama", "").strip(), "Email": email,
            "Password": params.get("Password", "").strip().lower(), "Activated": False,
            "ActivationCode": new_code(), "TipeSales": tipe_sales, "SecRole": "SA",
            "NamaRole": nama_role, "Level": 1, "Foto": "", "PointPenjualan": 0, "PointClub": 0,
            "StatusMember": "Basic", "TipeUser": tipe_user, "Dept": "Marketing", "IMEI": ""}
    user.update({k: params[k] for k in SIGN_UP_FIELDS if k in params})
    store["Users"].append(user)
    return keep_email(store, To=email, Subject="Kode Aktivasi eSales",
                      Body="Kode aktivasi Anda: " + user["ActivationCode"])


for _name in SIGN_UP_TYPES:
    api(_name)(lambda params, store, kind=_name: sign_up(kind, params, store))


UPLOADS = {"uploadprofil": "Foto", "uploadktp": "FotoKTP", "uploadnpwp": "FotoNPWP"}


def uploaded_file(params):
    """The bytes of the multipart part "file" of the request, or None."""
    ctype, body = params.get("_body", ("", b""))
    if "multipart/form-data" not in ctype:
        return None
    message = BytesParser(policy=policy.HTTP).parsebytes(
        b"Content-Type: " + ctype.encode("latin-1") + b"\r\n\r\n" + body)
    for part in message.iter_parts():
        if part.get_param("name", header="content-disposition") == "file":
            return part.get_payload(decode=True)
    return None


def upload(kind, params, store):
    user = find_user(store, params.get("Email"))
    if user is None:
        return {"Value": UNKNOWN_EMAIL}
    data = uploaded_file(params)
    if not data:
        return {"Value": "File tidak ada."}
    safe_email = re.sub(r"[^A-Za-z0-9@._-]", "_", user["Email"].lower())
    user[UPLOADS[kind]] = write_file("%s-%s.jpg" % (kind, safe_email), data)
    return {"Value": "1"}


for _name in UPLOADS:
    api(_name)(lambda params, store, kind=_name: upload(kind, params, store))


@api("GetTermAndCondition")
def get_term_and_condition(params, store):
    """Every version of the terms, oldest first (the app shows the last one)."""
    terms = sorted(store["TermsAndCondition"], key=lambda t: t["Tanggal"])
    return [{"Judul": t["Judul"], "Isi": t["Isi"], "Tanggal": t["Tanggal"]} for t in terms]
