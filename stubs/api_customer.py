# Stand-in backend handlers: customers, draft contracts and their closings, the payment
# simulation (a scheme's schedule for a unit, its PDF and email), the booking (closingApproval),
# the payment summary and its emails (see backend.py). Seed: stubs/seed/customer.json; the units,
# payment schemes and projects are those of stubs/seed/unit.json and project.json.

import datetime

from standin import api, file_url, find_user, keep_email, pdf_bytes, write_file


# ---------------------------------------------------------------- store look-ups

def _project(store, kode):
    return next((p for p in store["Projects"] if p["Kode"] == kode), None)


def _unit(store, project, no_stock):
    return next((u for u in store["Units"]
                 if u["Project"] == project and u["NoStock"] == no_stock), None)


def _scheme(store, project, id_scheme):
    return next((s for s in store["PaymentSchemes"]
                 if s["Project"] == project and s["IDScheme"] == str(id_scheme).strip()), None)


def _customer(store, project, no_customer):
    return next((c for c in store["CustomerRecords"]
                 if c["Project"] == project and c["NoCustomer"] == no_customer), None)


def _email(params):
    return (params.get("Email") or "").strip().lower()


def _rupiah(amount):
    return "Rp. " + "{:,.0f}".format(amount).replace(",", ".")


def _persen_lunas(contract):
    return "{:g}".format(round(100.0 * contract["Dibayar"] / contract["Price"], 2)) if contract["Price"] else "0"


def _closing_row(store, contract):
    """A closing row as CustomerClosingAdapter reads it."""
    unit = _unit(store, contract["Project"], contract["NoStock"]) or {}
    scheme = _scheme(store, contract["Project"], contract["IDScheme"]) or {}
    return {"NoKontrak": contract["NoKontrak"], "NoUnit": unit.get("NoUnit", contract["NoStock"]),
            "TglKontrak": contract["TglKontrak"], "Price": contract["Price"],
            "SkemaCB": scheme.get("Nama", ""), "PersenLunas": _persen_lunas(contract)}


def _own_contracts(store, email, status):
    return [k for k in store["CustomerContracts"]
            if k["SalesEmail"].lower() == email and k["Status"] == status]


# ---------------------------------------------------------------- customers and draft contracts

@api("GetListCustomer")
def get_list_customer(params, store):
    """The customers with an approved contract sold by the user, one row a customer of a project."""
    email = _email(params)
    if find_user(store, email) is None:
        return {"Value": "User tidak ditemukan."}
    rows = []
    for customer in store["CustomerRecords"]:
        contracts = [k for k in _own_contracts(store, email, "Approved")
                     if k["Project"] == customer["Project"] and k["NoCustomer"] == customer["NoCustomer"]]
        if contracts:
            row = dict(customer)
            row["NoUnit"] = ", ".join(_closing_row(store, k)["NoUnit"] for k in contracts)
            rows.append(row)
    return rows


@api("GetCustomerClosing")
def get_customer_closing(params, store):
    """The approved contracts of one customer of a project."""
    return [_closing_row(store, k) for k in store["CustomerContracts"]
            if k["Status"] == "Approved" and k["Project"] == params.get("Project")
            and k["NoCustomer"] == params.get("NoCustomer")]


@api("GetListDraftKontrak")
def get_list_draft_kontrak(params, store):
    """The user's contracts awaiting approval, with their customer's name and contacts."""
    email = _email(params)
    if find_user(store, email) is None:
        return {"Value": "User tidak ditemukan."}
    rows = []
    for contract in _own_contracts(store, email, "Draft"):
        customer = _customer(store, contract["Project"], contract["NoCustomer"]) or {}
        rows.append({"IDApproval": contract["IDApproval"], "Project": contract["Project"],
                     "NoKontrak": contract["NoKontrak"], "NoCustomer": contract["NoCustomer"],
                     "NoUnit": _closing_row(store, contract)["NoUnit"], "Nama": customer.get("Nama", ""),
                     "Email": customer.get("Email", ""), "NoTelp": customer.get("NoTelp", ""),
                     "NoHP": customer.get("NoHP", "")})
    return {"data": rows}


@api("GetDraftKontrakClosing")
def get_draft_kontrak_closing(params, store):
    return [_closing_row(store, k) for k in store["CustomerContracts"]
            if k["Status"] == "Draft" and k["Project"] == params.get("Project")
            and k["IDApproval"] == params.get("IDApproval")]


# ---------------------------------------------------------------- payment simulation

def _add_months(day, months):
    month = day.month - 1 + months
    year, month = day.year + month // 12, month % 12 + 1
    leap = year % 4 == 0 and (year % 100 != 0 or year % 400 == 0)
    last = [31, 29 if leap else 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31][month - 1]
    return day.replace(year=year, month=month, day=min(day.day, last))


def _split(total, count):
    """count whole amounts adding up to total, the last taking the remainder."""
    part = total // count
    return [part] * (count - 1) + [total - part * (count - 1)]


def schedule(unit, scheme, start):
    """The payment schedule of the unit under the scheme, from the start date: the price, the rows."""
    price = unit["Pricelist"] * (100 - scheme["DiskonPersen"]) // 100
    booking = scheme["BookingFee"]
    rows = [("BF", "Booking Fee", booking, start)]
    down = price * scheme["DPPersen"] // 100 - booking if scheme["KaliDP"] else 0
    for i, value in enumerate(_split(down, scheme["KaliDP"]) if scheme["KaliDP"] else []):
        rows.append(("DP", "Uang Muka %d" % (i + 1), value, _add_months(start, i + 1)))
    rest, after = price - booking - down, scheme["KaliDP"]
    if scheme["KPR"]:
        rows.append(("KPR", "Pelunasan KPR", rest, _add_months(start, after + 1)))
    elif scheme["KaliAngsuran"] == 1:
        rows.append(("PL", "Pelunasan", rest, _add_months(start, after + 1)))
    else:
        for i, value in enumerate(_split(rest, scheme["KaliAngsuran"])):
            rows.append(("ANG", "Angsuran %d" % (i + 1), value, _add_months(start, after + i + 1)))
    return price, rows


def _simulation(params, store):
    """(unit, scheme, price, rows) of the request, or a message saying what is wrong."""
    project = params.get("Project", "")
    unit = _unit(store, project, params.get("NoStock", ""))
    if unit is None:
        return "Unit tidak ditemukan."
    scheme = _scheme(store, project, params.get("IDScheme", ""))
    if scheme is None:
        return "Skema cara bayar tidak tersedia untuk project ini."
    if unit["Status"] == "Sold":
        return "Unit %s sudah terjual." % unit["NoUnit"]
    price, rows = schedule(unit, scheme, datetime.date.today())
    return unit, scheme, price, rows


@api("GetJadwalTagihan")
def get_jadwal_tagihan(params, store):
    found = _simulation(params, store)
    if isinstance(found, str):
        return {"Value": found, "jadwaltagihan": []}
    rows = found[3]
    return {"Value": "", "jadwaltagihan": [
        {"Tipe": tipe, "Tagihan": tagihan, "Nilai": nilai, "TglJT": day.strftime("%Y-%m-%dT00:00:00")}
        for tipe, tagihan, nilai, day in rows]}


def _simulation_pdf(store, unit, scheme, price, rows):
    name = "Simulasi-%s-%s-%s.pdf" % (unit["Project"], unit["NoStock"], scheme["IDScheme"])
    project = _project(store, unit["Project"]) or {"NamaProject": unit["Project"]}
    lines = ["%s - Unit %s (%s)" % (project["NamaProject"], unit["NoUnit"], unit["Tipe"]),
             "Skema: %s   Harga: %s" % (scheme["Nama"], _rupiah(price)), ""]
    lines += ["%-16s %-12s %s" % (tagihan, day.strftime("%d-%m-%Y"), _rupiah(nilai))
              for _, tagihan, nilai, day in rows]
    return write_file(name, pdf_bytes("Simulasi Cara Bayar", lines))


@api("GetDownloadSimulasiCB")
def get_download_simulasi_cb(params, store):
    found = _simulation(params, store)
    if isinstance(found, str):
        return {"Value": "0"}
    return {"Value": file_url(params, _simulation_pdf(store, *found))}


@api("SendEmailSimulasiCB")
def send_email_simulasi_cb(params, store):
    found = _simulation(params, store)
    if isinstance(found, str):
        return {"Value": found}
    to = params.get("EmailTujuan", "").strip()
    if "@" not in to:
        return {"Value": "Alamat email tidak valid."}
    unit, scheme = found[0], found[1]
    return keep_email(store, From=params.get("Email", ""), To=to,
                      Subject="Simulasi Cara Bayar %s - %s" % (unit["NoUnit"], scheme["Nama"]),
                      Attachment=_simulation_pdf(store, *found))


# ---------------------------------------------------------------- booking

def _next_number(store, kind, project, year):
    prefix = "%s/%s/%d/" % (kind, project, year)
    numbers = [int(k["NoKontrak"][len(prefix):]) for k in store["CustomerContracts"]
               if k["NoKontrak"].startswith(prefix)]
    return "%s/%s/%d/%04d" % ("%s", project, year, max(numbers + [0]) + 1)


@api("ClosingApproval")
def closing_approval(params, store):
    """Books the unit for the customer: a contract awaiting approval, the unit sold."""
    email = _email(params)
    if find_user(store, email) is None:
        return {"Value": "User tidak ditemukan."}
    found = _simulation(params, store)
    if isinstance(found, str):
        return {"Value": found}
    unit, scheme, price, _ = found
    if params.get("RepeatOrder") == "true" and _project(store, params.get("KodeProject", "")) is None:
        return {"Value": "Project repeat order tidak ditemukan."}
    project, today = unit["Project"], datetime.date.today()
    customer = next((c for c in store["CustomerRecords"] if c["Project"] == project
                     and c["NoKTP"] == params.get("NoKTP", "").strip()), None)
    if customer is None:
        customer = {"Project": project, "NoCustomer": "%s-C%04d" % (project, 1 + sum(
            1 for c in store["CustomerRecords"] if c["Project"] == project))}
        store["CustomerRecords"].append(customer)
    sales = next((u["Name"] for u in store["Users"] if u["UserID"] == params.get("SalesPendamping")), "")
    customer.update({
        "Nama": params.get("Nama", ""), "AlamatKTP": params.get("Alamat", ""),
        "TglLahir": params.get("TglLahir", "") + "T00:00:00", "Agama": params.get("Agama", ""),
        "Email": params.get("EmailCustomer", ""), "NoTelp": params.get("NoTelp", ""),
        "NoHP": params.get("NoHP", ""), "NPWP": params.get("NPWP", ""), "NoKTP": params.get("NoKTP", ""),
        "TglKTPAkhir": params.get("TglKTPAkhir", "") + "T00:00:00", "KTPSU": params.get("KTPSU") == "true",
        "Marital": params.get("Marital", ""), "Pekerjaan": params.get("Pekerjaan", ""),
        "TujuanPembelian": params.get("TujuanPembelian", ""), "TipeCs": params.get("TipeCs", ""),
        "PenanggungjawabKorp": params.get("Penanggungjawab", ""), "JabatanKorp": params.get("JabatanKorp", ""),
        "NoSKKorp": params.get("NoSKKorp", ""), "BentukKorp": params.get("BentukKorp", ""),
        "Kewarganegaraan": params.get("Kewarganegaraan", ""), "RepeatOrder": params.get("RepeatOrder") == "true",
        "KodeProject": params.get("KodeProject", ""), "SalesPendamping": sales,
        "AdminSales": params.get("AdminSales", ""), "Keterangan": params.get("Keterangan", "")})
    unit["Status"] = "Sold"
    number = _next_number(store, "SPU", project, today.year)
    approvals = [int(k["IDApproval"]) for k in store["CustomerContracts"] if k["IDApproval"]]
    store["CustomerContracts"].append({
        "NoKontrak": number % "SPU", "Project": project, "NoCustomer": customer["NoCustomer"],
        "NoStock": unit["NoStock"], "IDScheme": scheme["IDScheme"], "Price": price, "Dibayar": 0,
        "TglKontrak": today.strftime("%Y-%m-%dT00:00:00"), "Status": "Draft",
        "IDApproval": str(max(approvals + [100]) + 1), "NoTTS": number % "TTS", "NoBF": number % "BF",
        "SalesEmail": email, "ProspectID": params.get("ProspectID", "")})
    return {"Value": "1", "NoKontrak": number % "SPU"}


# ---------------------------------------------------------------- payment summary

def _document(store, contract, kind):
    """Writes the contract's document (TTS, BF = booking form, SKPU) and gives its file name."""
    customer = _customer(store, contract["Project"], contract["NoCustomer"]) or {}
    row = _closing_row(store, contract)
    scheme = _scheme(store, contract["Project"], contract["IDScheme"])
    title, number = {"TTS": ("Tanda Terima Sementara", contract["NoTTS"]),
                     "BF": ("Formulir Booking", contract["NoBF"]),
                     "SKPU": ("Surat Konfirmasi Pemesanan Unit", contract["NoKontrak"])}[kind]
    lines = ["No. %s" % number, "Customer: %s" % customer.get("Nama", ""),
             "Unit: %s   Kontrak: %s" % (row["NoUnit"], contract["NoKontrak"]),
             "Harga: %s   Skema: %s" % (_rupiah(contract["Price"]), row["SkemaCB"])]
    if kind != "SKPU":
        lines.append("Booking Fee: %s" % _rupiah(scheme["BookingFee"] if scheme else 0))
    return write_file(number.replace("/", "-") + ".pdf", pdf_bytes(title, lines))


@api("GetRingkasanPembayaran")
def get_ringkasan_pembayaran(params, store):
    rows = []
    for contract in store["CustomerContracts"]:
        if contract["Project"] == params.get("Project") and contract["NoKontrak"] == params.get("NoKontrak"):
            customer = _customer(store, contract["Project"], contract["NoCustomer"]) or {}
            row = _closing_row(store, contract)
            rows.append({"NoTTS": contract["NoTTS"], "NoBF": contract["NoBF"], "NoKontrak": contract["NoKontrak"],
                         "NamaCustomer": customer.get("Nama", ""), "NoUnit": row["NoUnit"],
                         "Price": contract["Price"], "SkemaCB": row["SkemaCB"],
                         "LinkTTS": file_url(params, _document(store, contract, "TTS")),
                         "LinkFormBooking": file_url(params, _document(store, contract, "BF")),
                         "LinkSKPU": file_url(params, _document(store, contract, "SKPU"))})
    return rows


def _send_document(params, store, kind, key, field):
    contract = next((k for k in store["CustomerContracts"]
                     if k["Project"] == params.get("Project") and k[field] == params.get(key)), None)
    to = params.get("EmailTujuan", "").strip()
    if contract is None:
        return {"Value": "Dokumen tidak ditemukan."}
    if "@" not in to:
        return {"Value": "Alamat email tidak valid."}
    return keep_email(store, From=params.get("Email", ""), To=to, Subject="%s %s - %s" % (
        kind, contract[field], params.get("NamaCustomer", "")), Attachment=_document(store, contract, kind))


@api("SendEmailTTS")
def send_email_tts(params, store):
    return _send_document(params, store, "TTS", "NoTTS", "NoTTS")


@api("SendEmailBF")
def send_email_bf(params, store):
    # The app sends the booking-fee number under NoKontrak.
    return _send_document(params, store, "BF", "NoKontrak", "NoBF")


@api("SendEmailSKPU")
def send_email_skpu(params, store):
    return _send_document(params, store, "SKPU", "NoKontrak", "NoKontrak")
