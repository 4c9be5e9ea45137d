# Stand-in backend handlers: the KPA calculator and the payment-scheme (cara bayar) calculator,
# their PDFs and their emails (see backend.py). Every figure is computed from the parameters sent.

from standin import api, file_url, find_user, keep_email, pdf_bytes, user_token, write_file


def number(params, key):
    """The parameter as a number; absent or empty counts as 0. Grouping commas are not accepted."""
    text = (params.get(key) or "").strip()
    return float(text) if text else 0.0


def rupiah(value):
    return "Rp. " + "{:,.0f}".format(value)


def sender(store, params):
    """The signed-in user: by Email, or by the token some screens send in the Email slot."""
    user = find_user(store, params.get("Email"))
    if user is None:
        for candidate in store.get("Users", []):
            if user_token(candidate) in (params.get("Email"), params.get("Token")):
                user = candidate
    return user["Email"] if user else params.get("Email", "")


# ---------------------------------------------------------------- KPA (mortgage) calculator

def kpa_figures(params):
    price, discount = number(params, "Pricelist"), number(params, "Diskon")
    land_cost = number(params, "LebihTanah") * number(params, "NilaiLebih")  # m2 x Rp per m2
    base = price - discount + land_cost
    dp = base * number(params, "NilaiDP") / 100 if params.get("SifatDP") == "1" else number(params, "NilaiDP")
    loan = max(base - dp, 0.0)
    months = int(number(params, "Periode"))
    rate = number(params, "Bunga") / 1200  # effective yearly rate in % -> monthly
    if months <= 0:
        installment = 0.0
    elif rate == 0:
        installment = loan / months
    else:
        installment = loan * rate / (1 - (1 + rate) ** -months)
    return round(installment), round(dp), round(land_cost)


@api("GetKalkulator")
def get_kalkulator(params, store):
    installment, dp, land_cost = kpa_figures(params)
    # Whole rupiah as decimal strings ("1500000.0"); the app drops the ".0" when it sends them on.
    return {"Installment": str(float(installment)),
            "NilaiDP": str(float(dp)),
            "BiayaLebihTanah": str(float(land_cost))}


def kpa_pdf(params):
    price, dp, installment = (number(params, k) for k in ("NilaiKontrak", "NilaiDP", "NilaiInstallment"))
    name = "Simulasi KPA %d %d %d.pdf" % (price, dp, installment)
    write_file(name, pdf_bytes("Simulasi Kalkulator KPA", [
        "Nilai Kontrak: " + rupiah(price),
        "Uang Muka (DP): " + rupiah(dp),
        "Pinjaman KPA: " + rupiah(max(price - dp, 0)),
        "Cicilan per bulan: " + rupiah(installment)]))
    return name


@api("GetDownloadKalkulator")
def get_download_kalkulator(params, store):
    try:
        return {"Value": file_url(params, kpa_pdf(params))}
    except ValueError:
        return {"Value": "0"}


@api("SendEmailKalkulator")
def send_email_kalkulator(params, store):
    recipient = (params.get("EmailTujuan") or "").strip()
    try:
        attachment = kpa_pdf(params)
    except ValueError:
        return {"Value": "0"}
    if "@" not in recipient:
        return {"Value": "0"}
    return keep_email(store, Api="SendEmailKalkulator", Dari=sender(store, params), EmailTujuan=recipient,
                      Subjek=params.get("NamaFile", ""), NilaiKontrak=params.get("NilaiKontrak"),
                      NilaiDP=params.get("NilaiDP"), NilaiInstallment=params.get("NilaiInstallment"),
                      Lampiran=attachment)


# ---------------------------------------------------------------- payment scheme (cara bayar)

def split(total, count):
    """count equal parts of total (2 decimals), the last one taking the rounding rest."""
    part = round(total / count, 2)
    return [part] * (count - 1) + [round(total - part * (count - 1), 2)]


def schedule(dp_parts, installment_parts, rest):
    rows = [("DP %d" % (k + 1), v) for k, v in enumerate(dp_parts)]
    rows += [("Angsuran %d" % (k + 1), v) for k, v in enumerate(installment_parts)]
    if rest > 0.005:
        rows.append(("Pelunasan", round(rest, 2)))
    return [{"No": no, "Tagihan": bill, "Nilai": value} for no, (bill, value) in enumerate(rows)]


@api("GetKalkulatorCB")
def get_kalkulator_cb(params, store):
    try:
        contract = number(params, "NilaiKontrak")
        dp_count, installment_count = int(params.get("JumDP", "")), int(params.get("JumAng", ""))
        dp_total = number(params, "NilaiDP")
        installment_total = number(params, "NilaiAng")
    except ValueError as e:
        return {"Error": "Parameter tidak valid: %s" % e}
    if params.get("SifatDP") == "1":
        dp_total = contract * dp_total / 100
    if params.get("SifatAng") == "1":
        installment_total = contract * installment_total / 100
    if contract <= 0:
        return {"Message": "Nilai kontrak harus lebih dari 0"}
    if dp_count < 1 or installment_count < 1:
        return {"Message": "Jumlah DP dan jumlah angsuran minimal 1 kali"}
    rest = contract - dp_total - installment_total
    if rest < -0.005:
        return {"Message": "Total DP dan angsuran melebihi nilai kontrak"}
    dp_parts, installment_parts = split(dp_total, dp_count), split(installment_total, installment_count)
    return {"NilaiDP": dp_parts[0], "NilaiAngsuran": installment_parts[0],
            "JadwalTagihan": schedule(dp_parts, installment_parts, rest)}


def cb_pdf(params):
    """The scheme from the amount of one DP and of one instalment, as the app sends them."""
    contract, dp, installment = (number(params, k) for k in ("NilaiKontrak", "NilaiDP", "NilaiAng"))
    dp_count, installment_count = int(params.get("JumDP", "")), int(params.get("JumAng", ""))
    rest = contract - dp * dp_count - installment * installment_count
    lines = ["Nilai Kontrak: " + rupiah(contract),
             "DP %d x %s" % (dp_count, rupiah(dp)),
             "Angsuran %d x %s" % (installment_count, rupiah(installment))]
    lines += ["%s: %s" % (row["Tagihan"], rupiah(row["Nilai"]))
              for row in schedule([dp] * dp_count, [installment] * installment_count, rest)]
    name = "Simulasi Cara Bayar %d %dx%d %dx%d.pdf" % (contract, dp_count, dp, installment_count, installment)
    write_file(name, pdf_bytes("Simulasi Cara Bayar", lines))
    return name


@api("GetDownloadKalkulatorCB")
def get_download_kalkulator_cb(params, store):
    try:
        return {"Value": file_url(params, cb_pdf(params))}
    except ValueError as e:
        return {"Message": "Parameter tidak valid: %s" % e}


@api("SendEmailKalkulatorCB")
def send_email_kalkulator_cb(params, store):
    recipient = (params.get("EmailTujuan") or "").strip()
    try:
        attachment = cb_pdf(params)
    except ValueError:
        return {"Value": "0"}
    if "@" not in recipient:
        return {"Value": "0"}
    return keep_email(store, Api="SendEmailKalkulatorCB", Dari=sender(store, params), EmailTujuan=recipient,
                      NilaiKontrak=params.get("NilaiKontrak"), JumDP=params.get("JumDP"),
                      NilaiDP=params.get("NilaiDP"), JumAng=params.get("JumAng"),
                      NilaiAng=params.get("NilaiAng"), Lampiran=attachment)


# ---------------------------------------------------------------- for the tests

@api("StandInSentEmails")
def stand_in_sent_emails(params, store):
    """Not an app call: the emails kept for a recipient, so tests can see what was sent."""
    recipient = (params.get("EmailTujuan") or "").strip().lower()
    return [e for e in store.get("SentEmails", []) if e.get("EmailTujuan", "").lower() == recipient]
