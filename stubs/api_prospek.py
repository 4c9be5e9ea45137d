# Stand-in backend handlers: prospects, their follow-ups and comments, the lists the prospect
# forms pick from (sources, locations, domiciles), the sales team and the assignment of a
# prospect to a sales person (see backend.py). Seed: stubs/seed/prospek.json.

import datetime

from standin import api, find_user

STATUSES = ("1", "2", "3")  # cold, medium, hot
KEPT_WHEN_EMPTY = ("Alamat", "Agama", "TglLahir", "NoTelp2", "NoTelp3")  # the edit form always sends these empty
MONTHS = {"jan": 1, "feb": 2, "mar": 3, "apr": 4, "may": 5, "mei": 5, "jun": 6, "jul": 7,
          "aug": 8, "agu": 8, "agt": 8, "sep": 9, "oct": 10, "okt": 10, "nov": 11,
          "dec": 12, "des": 12}


# ---------------------------------------------------------------- helpers

def now_iso():
    return datetime.datetime.now().strftime("%Y-%m-%dT%H:%M:%S")


def to_iso(text):
    """A date the app sends (yyyy-MM-dd, or dd/MMM/yyyy from the older forms) as the server
    keeps it (yyyy-MM-ddT00:00:00); "" stays ""; None when it is not a date."""
    text = (text or "").strip()
    if not text:
        return ""
    try:
        if "/" in text:
            day, month, year = text.split("/")
            date = datetime.date(int(year), MONTHS[month.strip().lower()[:3]], int(day))
        else:
            date = datetime.datetime.strptime(text, "%Y-%m-%d").date()
    except (ValueError, KeyError):
        return None
    return date.strftime("%Y-%m-%dT00:00:00")


def sales_of(store, email):
    """The sales-team record of the user with this email (None when there is none)."""
    email = (email or "").strip().lower()
    for sales in store["SalesTeam"]:
        if sales["Email"].lower() == email:
            return sales
    return None


def sales_by_code(store, code):
    for sales in store["SalesTeam"]:
        if sales["KodeSales"] == code:
            return sales
    return None


def user_code(store, email):
    """The caller's sales code (the owner key of prospects): the login's UserID."""
    user = find_user(store, email)
    if user is not None:
        return user["UserID"]
    sales = sales_of(store, email)
    return sales["KodeSales"] if sales else None


def name_of(store, code):
    sales = sales_by_code(store, code)
    if sales:
        return sales["Nama"]
    for user in store["Users"]:
        if user["UserID"] == code:
            return user["Name"]
    return code


def team_of(store, code):
    """The sales persons the user works with: those under the user, or, for one with no one
    under him, his superior and all under the superior (himself too)."""
    under = [s for s in store["SalesTeam"] if s["KodeAtasan"] == code]
    if under:
        return under
    me = sales_by_code(store, code)
    if me is None or not me["KodeAtasan"]:
        return []
    return [s for s in store["SalesTeam"] if me["KodeAtasan"] in (s["KodeSales"], s["KodeAtasan"])]


def find_prospect(store, prospect_id):
    for prospect in store["Prospects"]:
        if prospect["ProspectID"] == prospect_id:
            return prospect
    return None


def next_id(records, key, prefix):
    numbers = [int(r[key][len(prefix):]) for r in records if r[key][len(prefix):].isdigit()]
    return "%s%04d" % (prefix, max(numbers + [0]) + 1)


def location(store, location_id):
    for loc in store["Locations"]:
        if loc["LokasiID"] == location_id:
            return loc
    return None


def list_or_zero(rows):
    return rows if rows else {"Value": "0"}


def prospect_rows(prospects):
    return list_or_zero(sorted(prospects, key=lambda p: (p["TglProspect"], p["ProspectID"]), reverse=True))


def prospect_fields(store, params, prospect):
    """Copies the fields a save or an update sends into the prospect; returns an error message
    or None."""
    if "Nama" in params and not params["Nama"].strip():
        return "Nama harus diisi."
    if "Status" in params and params["Status"] not in STATUSES:
        return "Status prospek tidak valid."
    if "LokasiID" in params:
        loc = location(store, params["LokasiID"])
        if loc is None:
            return "Lokasi harus dipilih." if not params["LokasiID"] else "Lokasi tidak ditemukan."
    if params.get("DomisiliID") and params["DomisiliID"] not in [d["DomisiliID"] for d in store["Domiciles"]]:
        return "Domisili tidak ditemukan."
    dates = {}
    for key, field in (("TglProspek", "TglProspect"), ("TglLahir", "TglLahir")):
        if key in params:
            dates[field] = to_iso(params[key])
            if dates[field] is None:
                return "Format tanggal salah: %s" % params[key]
    if dates.get("TglProspect", prospect["TglProspect"]) == "":
        return "Tanggal prospek harus diisi."
    for key, field in (("Nama", "Nama"), ("EmailP", "Email"), ("NoTelp", "NoHP"), ("NoTelp2", "NoHP2"),
                       ("NoTelp3", "NoHP3"), ("Alamat", "Alamat"), ("Agama", "Agama"), ("Ket", "Ket"),
                       ("Produk", "Product"), ("Kendala", "Kendala"), ("Status", "Status"),
                       ("DomisiliID", "DomisiliID"), ("Closing", "Closing")):
        if key in params:
            prospect[field] = params[key].strip()
    if "LokasiID" in params:
        prospect["LokasiID"] = loc["LokasiID"]
        prospect["SumberID"] = loc["SumberID"]
    prospect.update(dates)
    return None


# ---------------------------------------------------------------- pick lists

@api("GetListSumberSA")
def get_list_sumber_sa(params, store):
    return list_or_zero([dict(s) for s in store["Sources"]])


@api("GetListLokasiSA")
def get_list_lokasi_sa(params, store):
    sumber = params.get("SumberID", "")
    return list_or_zero([{"LokasiID": l["LokasiID"], "Nama": l["Nama"], "Ket": l["Ket"]}
                         for l in store["Locations"] if l["SumberID"] == sumber])


@api("GetListDomisili")
def get_list_domisili(params, store):
    return list_or_zero([dict(d) for d in store["Domiciles"]])


@api("GetListSales")
def get_list_sales(params, store):
    code = user_code(store, params.get("Email"))
    if code is None:
        return {"Value": "User tidak ditemukan."}
    return list_or_zero([{"KodeSales": s["KodeSales"], "Nama": s["Nama"], "NamaProject": s["NamaProject"]}
                         for s in team_of(store, code)])


# ---------------------------------------------------------------- prospects

@api("GetListProspectSA")
def get_list_prospect_sa(params, store):
    code = user_code(store, params.get("Email"))
    if code is None:
        return {"Value": "User tidak ditemukan."}
    return prospect_rows([p for p in store["Prospects"] if p["UserID"] == code])


@api("GetFilterProspectSA")
def get_filter_prospect_sa(params, store):
    code = user_code(store, params.get("Email"))
    if code is None:
        return {"Value": "User tidak ditemukan."}
    dari, sampai = to_iso(params.get("Dari")), to_iso(params.get("Sampai"))
    if not dari or not sampai:
        return {"Value": "Tanggal Dari dan Sampai harus diisi."}
    return prospect_rows([p for p in store["Prospects"]
                          if p["UserID"] == code and dari <= p["TglProspect"] <= sampai])


@api("SaveProspek")
def save_prospek(params, store):
    code = user_code(store, params.get("Email"))
    if code is None:
        return {"Value": "User tidak ditemukan."}
    if not params.get("Nama", "").strip():
        return {"Value": "Nama harus diisi."}
    if not params.get("LokasiID"):
        return {"Value": "Lokasi harus dipilih."}
    owner = sales_by_code(store, code) or {}
    prospect = {"ProspectID": next_id(store["Prospects"], "ProspectID", "PR"), "UserID": code,
                "Project": owner.get("Project", ""), "NamaProject": owner.get("NamaProject", ""),
                "Nama": "", "Email": "", "NoHP": "", "NoHP2": "", "NoHP3": "", "Alamat": "", "Agama": "",
                "TglLahir": "", "DomisiliID": "", "SumberID": "", "LokasiID": "", "Status": "",
                "TglProspect": "", "Ket": "", "Product": "", "Kendala": "", "Closing": "0"}
    if params.get("Status", "") not in STATUSES:
        return {"Value": "Status prospek tidak valid."}
    error = prospect_fields(store, params, prospect)
    if error:
        return {"Value": error}
    store["Prospects"].append(prospect)
    return {"Value": "1"}


@api("UpdateProspectSA")
def update_prospect_sa(params, store):
    code = user_code(store, params.get("Email"))
    if code is None:
        return {"Value": "User tidak ditemukan."}
    prospect = find_prospect(store, params.get("ProspectID", ""))
    if prospect is None:
        return {"Value": "Prospek tidak ditemukan."}
    if prospect["UserID"] != code:
        return {"Value": "Prospek ini bukan milik anda."}
    params = {k: v for k, v in params.items() if k not in KEPT_WHEN_EMPTY or v.strip()}
    changed = dict(prospect)
    error = prospect_fields(store, params, changed)
    if error:
        return {"Value": error}
    prospect.update(changed)
    return {"Value": "1"}


@api("DeleteProspectSA")
def delete_prospect_sa(params, store):
    code = user_code(store, params.get("Email"))
    if code is None:
        return {"Value": "User tidak ditemukan."}
    prospect = find_prospect(store, params.get("ProspectID", ""))
    if prospect is None:
        return {"Value": "Prospek tidak ditemukan."}
    if prospect["UserID"] != code:
        return {"Value": "Prospek ini bukan milik anda."}
    store["Prospects"].remove(prospect)
    gone = [f["FollowUpID"] for f in store["FollowUps"] if f["ProspectID"] == prospect["ProspectID"]]
    store["FollowUps"][:] = [f for f in store["FollowUps"] if f["FollowUpID"] not in gone]
    store["FollowUpComments"][:] = [c for c in store["FollowUpComments"] if c["FollowUpID"] not in gone]
    return {"Value": "1"}


@api("AssignProspectSA")
def assign_prospect_sa(params, store):
    code = user_code(store, params.get("Email"))
    if code is None:
        return {"Value": "User tidak ditemukan."}
    prospect = find_prospect(store, params.get("ProspectID", ""))
    if prospect is None:
        return {"Value": "Prospek tidak ditemukan."}
    under = [s["KodeSales"] for s in store["SalesTeam"] if s["KodeAtasan"] == code]
    if prospect["UserID"] != code and prospect["UserID"] not in under:
        return {"Value": "Prospek ini bukan milik tim anda."}
    if params.get("KodeSales", "") not in under:
        return {"Value": "Sales tidak ditemukan di tim anda."}
    prospect["UserID"] = params["KodeSales"]
    return {"Value": "1"}


# ---------------------------------------------------------------- follow-ups and comments

def comment_rows(store, follow_up_id):
    return [{"TglInput": c["TglInput"], "UserID": c["UserID"], "FollowUpID": c["FollowUpID"],
             "Comment": c["Comment"], "InputBy": name_of(store, c["UserID"])}
            for c in sorted(store["FollowUpComments"], key=lambda c: c["TglInput"])
            if c["FollowUpID"] == follow_up_id]


def find_follow_up(store, follow_up_id):
    for follow_up in store["FollowUps"]:
        if follow_up["FollowUpID"] == follow_up_id:
            return follow_up
    return None


@api("GetListProspectFUSA")
def get_list_prospect_fusa(params, store):
    prospect_id = params.get("ProspectID", "")
    return list_or_zero([{"FollowUpID": f["FollowUpID"], "Ket": f["Ket"], "Nama": name_of(store, f["UserID"]),
                          "ProspectID": f["ProspectID"], "UserID": f["UserID"], "TglInput": f["TglInput"],
                          "Komentar": comment_rows(store, f["FollowUpID"])}
                         for f in sorted(store["FollowUps"], key=lambda f: f["TglInput"])
                         if f["ProspectID"] == prospect_id])


@api("RegisProspectFUSA")
def regis_prospect_fusa(params, store):
    code = user_code(store, params.get("Email"))
    if code is None:
        return {"Value": "User tidak ditemukan."}
    if find_prospect(store, params.get("ProspectID", "")) is None:
        return {"Value": "Prospek tidak ditemukan."}
    text = params.get("KetFU", "").strip()
    if not text:
        return {"Value": "Keterangan follow up kosong."}
    store["FollowUps"].append({"FollowUpID": next_id(store["FollowUps"], "FollowUpID", "FU"),
                               "ProspectID": params["ProspectID"], "UserID": code, "Ket": text,
                               "TglInput": now_iso()})
    return {"Value": "1"}


@api("GetListCommentFUSA")
def get_list_comment_fusa(params, store):
    follow_up_id = params.get("FollowUpID", "")
    if find_follow_up(store, follow_up_id) is None:
        return {"Value": "Follow up tidak ditemukan."}
    return comment_rows(store, follow_up_id)


@api("RegisCommentFUSA")
def regis_comment_fusa(params, store):
    code = user_code(store, params.get("Email"))
    if code is None:
        return {"Value": "User tidak ditemukan."}
    if find_follow_up(store, params.get("FollowUpID", "")) is None:
        return {"Value": "Follow up tidak ditemukan."}
    text = params.get("Komentar", "").strip()
    if not text:
        return {"Value": "Komentar kosong."}
    store["FollowUpComments"].append({"FollowUpID": params["FollowUpID"], "UserID": code,
                                      "Comment": text, "TglInput": now_iso()})
    return {"Value": "1"}
