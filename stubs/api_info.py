# Stand-in backend handlers: calendar events, help topics and commissions (see backend.py).
# Seed: stubs/seed/info.json.

import calendar
import datetime
import json

from standin import api, file_url


def _event_date(event, today):
    """The event's day: GeserBulan months after today's month, on day Tgl (0 = today's day)."""
    months = today.year * 12 + today.month - 1 + event["GeserBulan"]
    year, month = divmod(months, 12)
    last = calendar.monthrange(year, month + 1)[1]
    return datetime.date(year, month + 1, min(event["Tgl"] or today.day, last))


@api("GetListEvent")
def get_list_event(params, store):
    """The events of month Bulan (1-12) of year Tahun; another month number matches none."""
    month, year = int(params.get("Bulan") or 0), int(params.get("Tahun") or 0)
    today = datetime.date.today()
    answer = []
    for event in store["CalendarEvents"]:
        day = _event_date(event, today)
        if (day.year, day.month) == (year, month):
            answer.append((day, {"Event": event["Event"], "Start": event["Start"], "End": event["End"],
                                 "TglEvent": day.strftime("%Y-%m-%dT00:00:00"),
                                 "NamaProject": event["NamaProject"], "Ket": event["Ket"],
                                 "Lokasi": event["Lokasi"], "UrlFoto": file_url(params, event["Foto"])}))
    return [item for day, item in sorted(answer, key=lambda pair: pair[0])]


@api("GetListHelp")
def get_list_help(params, store):
    return [{"Judul": topic["Judul"], "Isi": topic["Isi"]} for topic in store["HelpTopics"]]


def _commission(store, contracts):
    """{"Value": "", "total": ..., "project": [...]} for the contracts, or a message when none."""
    if not contracts:
        return {"Value": "Tidak ada data komisi."}
    rate = store["KomisiPPhPersen"] / 100.0
    total = {"tKomisi": 0, "tPPh": 0, "tLunas": 0, "tSisa": 0}
    projects = []
    for contract in contracts:
        rows = []
        for part in contract["Komponen"]:
            pph = round(part["Nilai"] * rate)
            paid = part["Nilai"] - pph if part["Lunas"] else 0
            rows.append({"SyaratCair": part["SyaratCair"], "Komisi": part["Komisi"],
                         "Nilai": part["Nilai"], "PPh": pph, "Pelunasan": paid})
            total["tKomisi"] += part["Nilai"]
            total["tPPh"] += pph
            total["tLunas"] += paid
        if not projects or projects[-1]["Project"] != contract["NamaProject"]:
            projects.append({"Project": contract["NamaProject"], "KomisiKontrak": []})
        projects[-1]["KomisiKontrak"].append({"NoUnit": contract["NoUnit"], "Nama": contract["Nama"],
                                              "KommKomisi": json.dumps(rows)})
    total["tSisa"] = total["tKomisi"] - total["tPPh"] - total["tLunas"]
    return {"Value": "", "total": total, "project": projects}


def _contracts(store, params):
    email = (params.get("Email") or "").strip().lower()
    return [c for c in store["Commissions"] if c["Email"].lower() == email]


@api("GetKomisi")
def get_komisi(params, store):
    return _commission(store, _contracts(store, params))


@api("GetKomisiProject")
def get_komisi_project(params, store):
    project = (params.get("Project") or "").strip().upper()
    return _commission(store, [c for c in _contracts(store, params) if c["Project"] == project])
