# Stand-in backend handlers: weekly plans, sales history and weekly-plan reports (see backend.py).
# Store keys: SalesPlans, SalesHistory, WeeklyPlanReports (stubs/seed/plan.json).
# A sales person (level 1) sees the plans made for him and the ones he entered; any other level
# sees every plan. Dates come as yyyy-MM-dd and go out as yyyy-MM-ddT00:00:00.

import calendar
import datetime
import re

from standin import api, file_url, find_user, md5_hex, pdf_bytes, write_file

WEEKS = ("M0", "M1", "M2", "M3", "M4")


def _date(text):
    try:
        return datetime.datetime.strptime((text or "").strip(), "%Y-%m-%d").date()
    except ValueError:
        return None


def _user_by_id(store, user_id):
    for user in store["Users"]:
        if user["UserID"] == user_id:
            return user
    return None


def _visible_plans(store, me):
    plans = store["SalesPlans"]
    if me.get("Level") != 1:
        return list(plans)
    return [p for p in plans if p["UserID"] == me["UserID"] or p["InputBy"].lower() == me["Email"].lower()]


def _in_range(plans, start, end):
    return sorted((p for p in plans if _date(p["Awal"]) >= start and _date(p["Akhir"]) <= end),
                  key=lambda p: (p["Awal"], p["UserID"]))


def _week_range(periode, bulan, tahun):
    """The days of week slot M0..M4 of the month: M0 is the 26th to the end of the month before."""
    try:
        year, month = int(tahun), int(bulan)
        if periode == "M0":
            year, month = (year - 1, 12) if month == 1 else (year, month - 1)
            return (datetime.date(year, month, 26),
                    datetime.date(year, month, calendar.monthrange(year, month)[1]))
        first, last = {"M1": (1, 7), "M2": (8, 14), "M3": (15, 21), "M4": (22, 25)}[periode]
        return datetime.date(year, month, first), datetime.date(year, month, last)
    except (KeyError, ValueError):
        return None


def _rupiah(amount):
    return "Rp " + "{:,.0f}".format(float(amount)).replace(",", ".")


def _report_link(params, store, me, title, periode, bulan, tahun, sales):
    """Writes the report PDF of a week slot (the plans me may see, of one sales person or all)."""
    start, end = _week_range(periode, bulan, tahun)
    plans = _in_range(_visible_plans(store, me), start, end)
    if sales is not None:
        plans = [p for p in plans if p["UserID"] == sales["UserID"]]
    lines = ["Periode %s: %s s/d %s" % (periode, start.strftime("%d-%m-%Y"), end.strftime("%d-%m-%Y")),
             "Sales: %s" % (sales["Name"] if sales else "All"), ""]
    for p in plans:
        name = (_user_by_id(store, p["UserID"]) or {}).get("Name", p["UserID"])
        lines.append("%s  %s - %s  %s  %s unit  %s m2" % (name, p["Awal"], p["Akhir"], _rupiah(p["Nilai"]),
                                                       p["JumlahUnit"], p["Luas"]))
    lines.append("Total: %d plan, %s" % (len(plans), _rupiah(sum(float(p["Nilai"]) for p in plans))))
    name = "lapwp_%s_%s%s_%s_%s.pdf" % (md5_hex(me["Email"])[:8], tahun, bulan, periode,
                                        sales["UserID"] if sales else "All")
    return file_url(params, write_file(name, pdf_bytes(title, lines)))


# ---------------------------------------------------------------- weekly plans

@api("GetListSalesPlan")
def get_list_sales_plan(params, store):
    me = find_user(store, params.get("Email"))
    if me is None:
        return {"Value": "User tidak ditemukan."}
    start, end = _date(params.get("Dari")), _date(params.get("Sampai"))
    if start is None or end is None:
        return {"Value": "Tanggal harus yyyy-MM-dd."}
    plans = _in_range(_visible_plans(store, me), start, end)
    if params.get("SalesID"):
        plans = [p for p in plans if p["UserID"] == params["SalesID"]]
    if params.get("SalesEmail"):
        sales = find_user(store, params["SalesEmail"])
        plans = [p for p in plans if sales is not None and p["UserID"] == sales["UserID"]]
    if not plans:
        return {"Value": "0"}
    return [{"PlanID": p["PlanID"],
             "Nama": (_user_by_id(store, p["UserID"]) or {}).get("Name", p["UserID"]),
             "Awal": p["Awal"] + "T00:00:00",
             "Akhir": p["Akhir"] + "T00:00:00",
             "Nilai": p["Nilai"],
             "JumlahUnit": p["JumlahUnit"],
             "Luas": p["Luas"]} for p in plans]


@api("SalesPlan")
def sales_plan(params, store):
    me = find_user(store, params.get("Email"))
    if me is None:
        return {"Value": "User tidak ditemukan.", "Message": "Unknown Email"}
    sales = _user_by_id(store, params.get("SalesID") or me["UserID"])
    if sales is None:
        return {"Value": "Sales tidak ditemukan.", "Message": "Unknown SalesID"}
    start, end = _date(params.get("Awal")), _date(params.get("Akhir"))
    if start is None or end is None or start > end:
        return {"Value": "Periode minggu tidak valid.", "Message": "Awal/Akhir"}
    amounts = [params.get(k, "").strip() for k in ("Nilai", "JumlahUnit", "Luas")]
    if not all(re.fullmatch(r"\d+(\.\d+)?", a) for a in amounts):
        return {"Value": "Nilai, Jumlah Unit dan Luas harus angka.", "Message": "Nilai/JumlahUnit/Luas"}
    for p in store["SalesPlans"]:
        if p["UserID"] == sales["UserID"] and p["Awal"] == start.isoformat():
            return {"Value": "Plan %s untuk minggu ini sudah ada." % sales["Name"], "Message": "Duplicate"}
    store["SalesPlans"].append({
        "PlanID": max([p["PlanID"] for p in store["SalesPlans"]] + [0]) + 1,
        "UserID": sales["UserID"], "InputBy": me["Email"],
        "Awal": start.isoformat(), "Akhir": end.isoformat(),
        "Nilai": amounts[0], "JumlahUnit": amounts[1], "Luas": amounts[2]})
    return {"Value": "1", "Message": "Plan tersimpan."}


# ---------------------------------------------------------------- sales history

@api("GetHistoryPenjualan")
def get_history_penjualan(params, store):
    me = find_user(store, params.get("Email"))
    if me is None:
        return {"Message": "User tidak ditemukan.", "Value": ""}
    start, end = _date(params.get("Dari")), _date(params.get("Sampai"))
    if start is None or end is None:
        return {"Message": "Periode harus yyyy-MM-dd.", "Value": ""}
    rows = sorted((c for c in store["SalesHistory"] if c["UserID"] == me["UserID"]
                   and start <= _date(c["TglKontrak"][:10]) <= end), key=lambda c: c["TglKontrak"])
    area = sum(float(c["Luas"]) for c in rows)
    return {"Message": None, "Value": "1",
            "History": [{k: c[k] for k in ("NoKontrak", "TglKontrak", "NoUnit", "NamaCustomer", "NilaiKontrak")}
                        for c in rows],
            "Total": {"Unit": str(len(rows)),
                      "Luas": ("%.2f" % area).rstrip("0").rstrip("."),
                      "Penjualan": "%d" % sum(int(c["NilaiKontrak"]) for c in rows)}}


# ---------------------------------------------------------------- weekly-plan reports

@api("GetLapWPDefault")
def get_lap_wp_default(params, store):
    me = find_user(store, params.get("Email"))
    if me is None:
        return {"Value": "User tidak ditemukan."}
    answer = []
    for r in store["WeeklyPlanReports"]:
        if r["Email"].lower() == me["Email"].lower():
            sales = None if r["SalesID"] == "All" else _user_by_id(store, r["SalesID"])
            answer.append({"Laporan": r["Laporan"],
                           "Link": _report_link(params, store, me, r["Laporan"], r["Periode"],
                                                r["Bulan"], r["Tahun"], sales)})
    return answer


@api("GetDownloadLapWP")
def get_download_lap_wp(params, store):
    me = find_user(store, params.get("Email"))
    if me is None:
        return {"Value": "User tidak ditemukan."}
    periode, bulan, tahun = params.get("Periode", ""), params.get("Bulan", ""), params.get("Tahun", "")
    if periode not in WEEKS or _week_range(periode, bulan, tahun) is None:
        return {"Value": "Periode, Bulan dan Tahun tidak valid."}
    # SalesID is "All", or the sales person as the report filter sends it: its spinner text, the
    # name; a KodeSales is taken as well.
    wanted = params.get("SalesID", "All").strip()
    sales = None
    if wanted != "All":
        sales = next((u for u in store["Users"] if wanted in (u["UserID"], u["Name"])), None)
        if sales is None:
            return {"Value": "Sales tidak ditemukan."}
    title = "Weekly Plan %s %s/%s - %s" % (sales["Name"] if sales else "All", bulan, tahun, periode)
    return {"Value": _report_link(params, store, me, title, periode, bulan, tahun, sales)}
