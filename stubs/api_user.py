# Stand-in backend handlers: login and the home dashboard (see backend.py).

from standin import api, file_url, find_user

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
