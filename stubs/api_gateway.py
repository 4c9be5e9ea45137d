# Stand-in for the payment gateway behind the virtual-account screens (a billing service that is not
# rebuilt here): backend.py routes POST /payment/va and /payment/alfa here. It takes the form the
# app posts (amount, trans_id, currency, mall_id, chain_merchant, project, nokontrak), issues a
# number to pay (a bank virtual-account number or an Alfamart payment code) and keeps the payment,
# unpaid, in the store. Posting the same trans_id again gives the same number.

import datetime
import re

from standin import api

PREFIX = {"VA": "8856", "ALFA": "8888"}


def _pay(params, store, channel):
    amount = params.get("amount", "").strip()
    pattern = r"\d+\.00" if channel == "VA" else r"\d+"
    if not re.fullmatch(pattern, amount) or float(amount) <= 0:
        return {"res_response_code": "5502", "res_response_msg": "Jumlah pembayaran tidak valid."}
    if params.get("currency") != "360" or not params.get("mall_id") or not params.get("trans_id"):
        return {"res_response_code": "5501", "res_response_msg": "Parameter transaksi tidak lengkap."}
    if not any(k["Project"] == params.get("project") and k["NoKontrak"] == params.get("nokontrak")
               for k in store["CustomerContracts"]):
        return {"res_response_code": "5504", "res_response_msg": "Kontrak tidak ditemukan."}
    payments = store["CustomerVirtualAccounts"]
    payment = next((p for p in payments if p["Channel"] == channel and p["TransID"] == params["trans_id"]), None)
    if payment is None:
        payment = {"Channel": channel, "TransID": params["trans_id"], "Amount": amount,
                   "PayCode": "%s%s%06d" % (PREFIX[channel], params["mall_id"].zfill(6)[-6:], len(payments) + 1),
                   "Project": params["project"], "NoKontrak": params["nokontrak"], "Status": "UNPAID",
                   "Created": datetime.datetime.now().strftime("%Y-%m-%dT%H:%M:%S")}
        payments.append(payment)
    return {"res_response_code": "0000", "res_response_msg": "SUCCESS", "res_pay_code": payment["PayCode"],
            "res_trans_id": payment["TransID"], "res_amount": payment["Amount"], "res_status": payment["Status"]}


@api("payment/va")
def payment_va(params, store):
    return _pay(params, store, "VA")


@api("payment/alfa")
def payment_alfa(params, store):
    return _pay(params, store, "ALFA")
