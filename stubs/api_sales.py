# Stand-in backend handlers: the sales activities (see backend.py) - each sales person's
# activities, held at a location (Lokasi) of a source (Sumber) - the Locations and Sources of
# seed/prospek.json; listed, filtered, registered, changed, stopped and deleted. A sales person
# (Level 1) sees and changes their own activities; a higher level (a manager) sees every activity
# but changes only their own.

import datetime

from standin import api, find_user


def _visible(store, user):
    rows = store["AktivitasSales"]
    if user.get("Level", 1) > 1:
        return list(rows)
    return [row for row in rows if row["UserID"] == user["UserID"]]


def _lokasi(store, lokasi_id):
    return next((l for l in store["Locations"] if l["LokasiID"] == lokasi_id), None)


def _row(store, act):
    """An activity as the list answers it: the record with its source and the names."""
    lokasi = _lokasi(store, act["LokasiID"]) or {}
    sumber = next((s for s in store["Sources"] if s["SumberID"] == lokasi.get("SumberID")), {})
    return dict(act, SumberID=sumber.get("SumberID", ""), NamaSumber=sumber.get("Nama", ""),
                NamaLokasi=lokasi.get("Nama", ""))


def _answer(store, rows):
    rows = sorted(rows, key=lambda a: (a["Tgl"], a["ActivityID"]), reverse=True)
    return [_row(store, a) for a in rows] or {"Value": "0"}


def _day(text):
    return datetime.datetime.strptime(text.strip(), "%Y-%m-%d").date()


def _own(store, params):
    """The user and their activity params["ActivityID"] (None when either is not found)."""
    user = find_user(store, params.get("Email"))
    act = next((a for a in store["AktivitasSales"] if a["ActivityID"] == params.get("ActivityID")), None)
    if user is None or act is None or act["UserID"] != user["UserID"]:
        return user, None
    return user, act


def _fields(store, params):
    """The activity fields RegisActivity and UpdateActivity send (None when they are not valid)."""
    try:
        tgl = _day(params.get("Tgl", "")).strftime("%Y-%m-%dT00:00:00")
        aktivitas = int(params.get("Aktivitas", ""))
    except ValueError:
        return None
    if _lokasi(store, params.get("LokasiID")) is None or aktivitas not in (0, 1):
        return None
    return {"Tgl": tgl, "JamMulai": params.get("JamMulai", ""), "JamSelesai": params.get("JamSelesai", ""),
            "Aktivitas": aktivitas, "Progres": params.get("Progres", "").lower() == "true",
            "LokasiID": params["LokasiID"], "Keterangan": params.get("Ket", "")}


@api("GetMasterActivity")
def get_master_activity(params, store):
    user = find_user(store, params.get("Email"))
    if user is None:
        return {"Value": "User tidak ditemukan."}
    return _answer(store, _visible(store, user))


@api("GetFilterMasterActivity")
def get_filter_master_activity(params, store):
    user = find_user(store, params.get("Email"))
    if user is None:
        return {"Value": "User tidak ditemukan."}
    try:
        dari, sampai = _day(params.get("Dari", "")), _day(params.get("Sampai", ""))
    except ValueError:
        return {"Value": "Tanggal tidak valid."}
    aktivitas = params.get("Aktivitas", "")
    sumber_id, lokasi_id = params.get("SumberID", ""), params.get("LokasiID", "")
    rows = []
    for act in _visible(store, user):
        row = _row(store, act)
        if not dari <= _day(act["Tgl"][:10]) <= sampai:
            continue
        if aktivitas and str(act["Aktivitas"]) != aktivitas:
            continue
        if (sumber_id and row["SumberID"] != sumber_id) or (lokasi_id and act["LokasiID"] != lokasi_id):
            continue
        rows.append(act)
    return _answer(store, rows)


@api("GetListSumber")
def get_list_sumber(params, store):
    return [{"SumberID": s["SumberID"], "Nama": s["Nama"], "Ket": s["Ket"]} for s in store["Sources"]] or {"Value": "0"}


@api("GetListSumberLokasi")
def get_list_sumber_lokasi(params, store):
    """The locations of the source SumberID; an empty SumberID (the filter's "- All -") gives all."""
    sumber_id = params.get("SumberID", "")
    return [{"LokasiID": l["LokasiID"], "Nama": l["Nama"], "Ket": l["Ket"]}
            for l in store["Locations"] if not sumber_id or l["SumberID"] == sumber_id] or {"Value": "0"}


@api("RegisActivity")
def regis_activity(params, store):
    user = find_user(store, params.get("Email"))
    if user is None:
        return {"Value": "User tidak ditemukan."}
    fields = _fields(store, params)
    if fields is None:
        return {"Value": "0"}
    number = max([int(a["ActivityID"][3:]) for a in store["AktivitasSales"]] + [0]) + 1
    store["AktivitasSales"].append(dict(ActivityID="AKT%04d" % number, UserID=user["UserID"], **fields))
    return {"Value": "1"}


@api("UpdateActivity")
def update_activity(params, store):
    user, act = _own(store, params)
    fields = _fields(store, params)
    if act is None or fields is None:
        return {"Value": "0"}
    act.update(fields)
    return {"Value": "1"}


@api("StopActivity")
def stop_activity(params, store):
    """Stops a running activity: it is no longer in progress and ends now."""
    user, act = _own(store, params)
    if act is None or not act["Progres"]:
        return {"Value": "0"}
    now = datetime.datetime.now()
    act["Progres"] = False
    act["JamSelesai"] = "%d:%02d %s" % (now.hour % 12 or 12, now.minute, "AM" if now.hour < 12 else "PM")
    return {"Value": "1"}


@api("DeleteActivity")
def delete_activity(params, store):
    user, act = _own(store, params)
    if act is None:
        return {"Value": "0"}
    store["AktivitasSales"].remove(act)
    return {"Value": "1"}
