# Stand-in backend handlers: unit locations, the stock table (floors x units), units, payment
# schemes (see backend.py). Seed: stubs/seed/unit.json. Every list is filtered by the project code
# (parameter Project) and, for the stock table, the location (KodeLokasi).

from standin import api


def _project(params):
    return (params.get("Project") or "").strip().upper()


def _locations(store, params):
    return [loc for loc in store["UnitLocations"] if loc["Project"] == _project(params)]


def _location(store, params):
    kode = (params.get("KodeLokasi") or "").strip()
    for loc in _locations(store, params):
        if loc["KodeLokasi"] == kode:
            return loc
    return None


def _unit(store, unit):
    """A unit as the app reads it: its own fields plus the name of its location."""
    answer = {k: unit[k] for k in ("Lantai", "Unit", "NoUnit", "NoStock", "Status", "Pricelist",
                                   "Project", "Jenis", "Tipe", "LuasSemiGross", "LuasNett")}
    answer["KodeLokasi"] = unit["KodeLokasi"]
    answer["Lokasi"] = next(loc["NamaLokasi"] for loc in store["UnitLocations"]
                            if loc["KodeLokasi"] == unit["KodeLokasi"])
    return answer


@api("GetListLokasi")
def get_list_lokasi(params, store):
    return [{"KodeLokasi": loc["KodeLokasi"], "NamaLokasi": loc["NamaLokasi"]}
            for loc in _locations(store, params)]


@api("GetListLokasiTS")
def get_list_lokasi_ts(params, store):
    """The stock table's axes: the location's floors (rows) and unit columns, comma-separated."""
    loc = _location(store, params)
    if loc is None:
        return []
    return [{"KodeLokasi": loc["KodeLokasi"], "Lantai": ",".join(loc["Lantai"]),
             "Unit": ",".join(loc["Unit"])}]


@api("GetTableStock")
def get_table_stock(params, store):
    loc = _location(store, params)
    if loc is None:
        return []
    return [_unit(store, u) for u in store["Units"]
            if u["Project"] == loc["Project"] and u["KodeLokasi"] == loc["KodeLokasi"]]


@api("GetListUnit")
def get_list_unit(params, store):
    return [_unit(store, u) for u in store["Units"] if u["Project"] == _project(params)]


@api("GetScheme")
def get_scheme(params, store):
    return [{"IDScheme": s["IDScheme"], "Nama": s["Nama"]}
            for s in store["PaymentSchemes"] if s["Project"] == _project(params)]
