#!/usr/bin/env python3
"""Stand-in for the app's web service, which cannot be had.

A small HTTP server on 127.0.0.1 that the app's Constant.WEBSERVICE_URL and Constant.Image_Url
point at. Every API call is a POST naming its method in the field "method_name" (a form, the
multipart upload of the profile photo, or a JSON envelope {"method_name": ..., "body": {...}}).
Each method works on in-memory state loaded from the seed file and answers in the envelope the
app parses: {"status": "1" | "0" | "2" | "101", "message": ..., "data": ...}. Texts that would go
out by SMS (verification codes) are appended to the outbox file instead, one line per message:
"<country code><phone> <text>". GET serves the images under this folder and the uploads.

    python3 stubs/server/server.py [--port 8765] [--seed seed.json] [--outbox outbox.txt] [--uploads DIR]
"""
import argparse
import email.parser
import email.policy
import hashlib
import json
import mimetypes
import os
import random
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
LOCK = threading.Lock()
HANDLERS = {}
db = {}
args = None


class Reply(Exception):
    """Ends a method early with a complete reply."""

    def __init__(self, reply):
        super().__init__(reply.get("message"))
        self.reply = reply


def method(name):
    def register(fn):
        HANDLERS[name] = fn
        return fn
    return register


def ok(data=None, message="OK", **extra):
    reply = {"status": "1", "message": message, "data": [] if data is None else data}
    reply.update(extra)
    return reply


def fail(message, status="0", **extra):
    reply = {"status": status, "message": message, "data": message}
    reply.update(extra)
    return reply


def now():
    return int(time.time())


def digest(password):
    return hashlib.sha256(password.encode("utf-8")).hexdigest()


def text(value):
    return "" if value is None else str(value)


def find(table, **match):
    for row in db[table]:
        if all(text(row.get(k)) == text(v) for k, v in match.items()):
            return row
    return None


def next_id(table, key):
    return str(max([int(r[key]) for r in db[table]] + [0]) + 1)


def user_of(p, key):
    """The user named by the request's field key; a user the server does not know is logged out."""
    user = find("users", customerId=p.get(key, ""))
    if user is None:
        raise Reply(fail("Brukeren finnes ikke lenger. Du blir logget ut.", "101"))
    return user


def send_sms(user, message):
    with open(args.outbox, "a", encoding="utf-8") as out:
        out.write("%s%s %s\n" % (user["countryCode"], user["phoneNo"], message))


def new_code(user):
    user["code"] = "%04d" % random.randint(0, 9999)
    send_sms(user, "Din kode er %s" % user["code"])


def user_json(user):
    area = find("areas", areaId=user["areaId"]) or {}
    school = find("schools", schoolId=user["schoolId"]) or {}
    reply = {k: text(user.get(k)) for k in (
        "customerId", "areaId", "schoolId", "firstName", "lastName", "dateOfBirth", "countryCode",
        "emailId", "sted", "phoneNo", "userPic", "address", "postalCode", "isVerified")}
    reply["areaName"] = text(area.get("areaName"))
    reply["schoolName"] = reply["universityName"] = text(school.get("schoolName"))
    return reply


# --- Account ---------------------------------------------------------------------------------

@method("login_new")
def login_new(p):
    user = find("users", phoneNo=p.get("phoneno", ""))
    if user is None or user["passwordHash"] != digest(p.get("password", "")):
        return fail("Feil telefonnummer eller passord.")
    if user["isVerified"] != "1":
        new_code(user)
        return fail("Kontoen er ikke bekreftet. Vi har sendt deg en ny kode.", "2",
                    data=[{"countryCode": user["countryCode"], "phoneNo": user["phoneNo"]}])
    return ok([user_json(user)], "Du er logget inn.")


@method("verifycode_new")
def verifycode_new(p):
    code = p.get("code", "")
    if p.get("phoneno"):
        user = find("users", phoneNo=p["phoneno"])
    else:
        user = find("users", code=code)
    if user is None or not code or user.get("code") != code:
        return fail("Feil kode. Prøv igjen.")
    user["code"] = None
    user["isVerified"] = "1"
    user["resetAllowed"] = True
    return ok([user_json(user)], "Kontoen er bekreftet.")


@method("setDevice")
def set_device(p):
    user = user_of(p, "userid")
    token = p.get("deviceToken", "")
    for device in db["devices"]:
        if device["deviceToken"] == token and token:
            device["deviceToken"] = ""
    device = find("devices", userId=user["customerId"], deviceId=p.get("deviceId", ""))
    if device is None:
        device = {"userId": user["customerId"], "deviceId": p.get("deviceId", "")}
        db["devices"].append(device)
    device["deviceToken"] = token
    device["deviceType"] = p.get("deviceType", "0")
    return ok(message="Enheten er registrert.")


@method("logoutuser")
def logoutuser(p):
    user = user_of(p, "userid")
    for device in db["devices"]:
        if device["userId"] == user["customerId"] and device["deviceToken"] == p.get("deviceToken", ""):
            device["deviceToken"] = ""
    return ok(message="Du er logget ut.")


# --- Coupons ---------------------------------------------------------------------------------

import calendar  # noqa: E402 (kept in this section)

COUPON_FIELDS = ("couponId", "companyId", "couponImageFile", "couponStartDate", "couponEndDate", "couponType",
                 "couponName", "couponCode", "couponAreaId", "couponUAreaId", "couponFor", "createdDate",
                 "modifiedDate")
STORE_FIELDS = ("couponQRCode", "noOfcpnPerCustomer", "couponSms", "couponEmail", "barcodeImage")


def epoch(stamp):
    """Seconds since 1970 of a "YYYY-MM-DD HH:MM:SS" time (UTC)."""
    return calendar.timegm(time.strptime(stamp, "%Y-%m-%d %H:%M:%S"))


def active_for(coupon, user, flag="0"):
    """Running today, for the user's area ("0": every area) and for this app's users ("2": all)."""
    today = time.strftime("%Y-%m-%d")
    return (coupon["couponStartDate"] <= today <= coupon["couponEndDate"]
            and coupon["couponAreaId"] in ("0", user["areaId"]) and coupon["couponFor"] in (flag, "2"))


def uses(user, coupon_id):
    return len([r for r in db["redemptions"] if r["userId"] == user["customerId"] and r["couponId"] == coupon_id])


def pager_user(p, key):
    """The user of a coupon pager; an account that is not verified is logged out there ("2")."""
    user = user_of(p, key)
    if user["isVerified"] != "1":
        raise Reply(fail("Kontoen din er ikke bekreftet. Du blir logget ut.", "2"))
    return user


def store_coupon_json(coupon, user):
    item = {k: text(coupon.get(k)) for k in COUPON_FIELDS + STORE_FIELDS}
    item["isredeem"] = "yes" if uses(user, coupon["couponId"]) >= int(coupon["noOfcpnPerCustomer"]) else "no"
    return item


def store_coupons(user, flag, keep, none_message):
    """The user's running store coupons that keep() accepts, for the pager; "0" when there are none."""
    items = [store_coupon_json(c, user) for c in db["coupons"] if active_for(c, user, flag) and keep(c)]
    if not items:
        return fail(none_message, time=str(now()))
    return ok(items, time=str(now()))


def company_json(company):
    return {k: text(company.get(k)) for k in ("companyId", "companyName", "companyAddress", "companyCity", "companyLogo")}


@method("getcoupon")
def getcoupon(p):
    """Companies with running coupons for the user, with the counts behind the "new"/"used" tag:
    the company's coupons the user has used up, and the user's uses there."""
    user = user_of(p, "userid")
    companies = []
    for company in db["companies"]:
        mine = [c for c in db["coupons"] if c["companyId"] == company["companyId"] and active_for(c, user, p.get("flag", "0"))]
        if mine:
            item = company_json(company)
            item["noCoupontouse"] = str(len([c for c in mine if uses(user, c["couponId"]) >= int(c["noOfcpnPerCustomer"])]))
            item["noCoupontouseCust"] = str(sum(uses(user, c["couponId"]) for c in mine))
            companies.append(item)
    return ok(companies)


@method("getcouponbycompany")
def getcouponbycompany(p):
    user = pager_user(p, "userid")
    return store_coupons(user, p.get("flag", "0"), lambda c: c["companyId"] == p.get("companyid"),
                         "Denne bedriften har ingen kuponger nå.")


@method("getTheCoupon")
def get_the_coupon(p):
    user = pager_user(p, "userId")
    since = int(float(p.get("time") or now()))
    return store_coupons(user, p.get("flag", "0"), lambda c: epoch(c["createdDate"]) > since, "Ingen nye kuponger.")


@method("getCouponById")
def get_coupon_by_id(p):
    user = pager_user(p, "userId")
    return store_coupons(user, p.get("flag", "0"), lambda c: c["couponId"] == p.get("couponId"),
                         "Kupongen finnes ikke eller er utløpt.")


@method("couponClick")
def coupon_click(p):
    user = user_of(p, "userId")
    db["couponClicks"].append({"userId": user["customerId"], "couponId": p.get("couponId", ""), "time": now()})
    return ok(message="Registrert.")


@method("purchase")
def purchase(p):
    """Redeems a coupon for the user, at most noOfcpnPerCustomer times."""
    user = user_of(p, "puserid")
    coupon = find("coupons", couponId=p.get("couponid", ""))
    if coupon is None or not active_for(coupon, user, p.get("flag", "0")):
        return fail("Kupongen er ikke lenger gyldig.")
    if uses(user, coupon["couponId"]) >= int(coupon["noOfcpnPerCustomer"]):
        return fail("Du har allerede brukt denne kupongen.")
    db["redemptions"].append({"userId": user["customerId"], "couponId": coupon["couponId"], "time": now()})
    return ok(message="Kupongen er brukt.")


# --- Online coupons and more offers ----------------------------------------------------------

# The two online channels are "webstore" (online coupons) and "storewebstore" (more offers, with a
# phone number); a company takes part in a channel when its field of that name is "1".

def online_coupons(channel, user, flag, keep, none_message):
    """The user's running coupons of a channel that keep() accepts; "0" when there are none."""
    items = []
    for c in db["webcoupons"]:
        if c["channel"] == channel and active_for(c, user, flag) and keep(c):
            item = {k: text(c.get(k)) for k in COUPON_FIELDS + ("couponWebsite", "phoneNumber")}
            items.append(item)
    if not items:
        return fail(none_message, time=str(now()))
    return ok(items, time=str(now()))


def online_companies(p, channel):
    """Companies of the channel that send the user straight to their web page, or have coupons for the user."""
    user = user_of(p, "userId")
    companies = []
    for company in db["companies"]:
        if company.get(channel) != "1":
            continue
        has_coupons = any(c["companyId"] == company["companyId"] and c["channel"] == channel
                          and active_for(c, user, p.get("flag", "0")) for c in db["webcoupons"])
        if company.get("wheretoredirect") == "1" or has_coupons:
            item = company_json(company)
            item["wheretoredirect"] = text(company.get("wheretoredirect"))
            item["companyWebPage"] = text(company.get("companyWebPage"))
            companies.append(item)
    return ok(companies)


def company_coupons(p, channel):
    user = pager_user(p, "userId")
    return online_coupons(channel, user, p.get("flag", "0"), lambda c: c["companyId"] == p.get("companyId"),
                          "Denne bedriften har ingen tilbud nå.")


def new_online_coupons(p, channel):
    user = pager_user(p, "userId")
    since = int(float(p.get("time") or now()))
    return online_coupons(channel, user, p.get("flag", "0"), lambda c: epoch(c["createdDate"]) > since,
                          "Ingen nye tilbud.")


def online_coupon_by_id(p, channel):
    user = pager_user(p, "userId")
    return online_coupons(channel, user, p.get("flag", "0"), lambda c: c["couponId"] == p.get("couponId"),
                          "Tilbudet finnes ikke eller er utløpt.")


def online_click(p, channel):
    """Records a "till nett" click, then answers with the coupon's company's list, which the pager shows again."""
    user = pager_user(p, "userId")
    coupon = find("webcoupons", couponId=p.get("couponId", ""), channel=channel)
    if coupon is None:
        return fail("Tilbudet finnes ikke.", time=str(now()))
    db["webClicks"].append({"userId": user["customerId"], "couponId": coupon["couponId"],
                            "companyId": coupon["companyId"], "channel": channel, "time": now()})
    company_id = p.get("companyId") if p.get("companyId") not in (None, "", "null") else coupon["companyId"]
    return online_coupons(channel, user, p.get("flag", "0"), lambda c: c["companyId"] == company_id,
                          "Denne bedriften har ingen tilbud nå.")


ONLINE = {
    "getWebstoreCompany": (online_companies, "webstore"),
    "getStoreWebstoreCompany": (online_companies, "storewebstore"),
    "getWebstoreCoupon": (company_coupons, "webstore"),
    "getStoreWebstoreCoupon": (company_coupons, "storewebstore"),
    "getTheCouponWebstore": (new_online_coupons, "webstore"),
    "getTheCouponStoreWebstore": (new_online_coupons, "storewebstore"),
    "getCouponWebstoreById": (online_coupon_by_id, "webstore"),
    "getCouponStoreWebstoreById": (online_coupon_by_id, "storewebstore"),
    "getTheCouponWebstoreClick": (online_click, "webstore"),
    "getTheCouponStoreWebstoreClick": (online_click, "storewebstore"),
}
for _tag, (_handler, _channel) in ONLINE.items():
    method(_tag)(lambda p, h=_handler, c=_channel: h(p, c))


# --- Map -------------------------------------------------------------------------------------

import math  # noqa: E402 (kept in this section)


def km_between(lat1, lon1, lat2, lon2):
    """Great-circle distance (haversine) in km."""
    a = (math.sin(math.radians(lat2 - lat1) / 2) ** 2 + math.cos(math.radians(lat1)) * math.cos(math.radians(lat2))
         * math.sin(math.radians(lon2 - lon1) / 2) ** 2)
    return 2 * 6371.0 * math.asin(math.sqrt(a))


@method("getCompanyListByLatLongAndroid")
def company_list_by_lat_long(p):
    """The stores within mileval km (the radius, in km) of the position, of companies with running coupons
    for the user, nearest first."""
    user = user_of(p, "userId")
    try:
        lat, lon, radius = float(p.get("latitude")), float(p.get("longitude")), float(p.get("mileval") or 10)
    except (TypeError, ValueError):
        return fail("Ukjent posisjon.")
    stores = []
    for store in db["stores"]:
        company = find("companies", companyId=store["companyId"])
        running = any(c["companyId"] == store["companyId"] and active_for(c, user, p.get("flag", "0")) for c in db["coupons"])
        distance = km_between(lat, lon, store["latitude"], store["longitude"])
        if running and distance <= radius:
            item = company_json(company)
            item.update(companyId=int(company["companyId"]), storeId=int(store["storeId"]), latitude=store["latitude"],
                        longitude=store["longitude"], companyMapLogo=text(company.get("companyMapLogo")))
            stores.append((distance, item))
    return ok([item for distance, item in sorted(stores, key=lambda pair: pair[0])])


@method("getAllcouponByCompany")
def all_coupon_by_company(p):
    """The company's coupons for the user, for the pager opened from a store on the map."""
    user = pager_user(p, "userId")
    return store_coupons(user, p.get("flag", "0"), lambda c: c["companyId"] == p.get("companyId"),
                         "Denne bedriften har ingen kuponger nå.")


# --- Profile ---------------------------------------------------------------------------------


# --- Competitions and prizes -----------------------------------------------------------------


# --- Votes -----------------------------------------------------------------------------------


# --- Messages --------------------------------------------------------------------------------


# --- Homework --------------------------------------------------------------------------------


# --- Education and careers -------------------------------------------------------------------


# --- HTTP ------------------------------------------------------------------------------------

def request_fields(handler, body):
    """The request's method name and its fields, whatever form it came in."""
    ctype = handler.headers.get("Content-Type", "")
    fields, files = {}, {}
    if ctype.startswith("multipart/form-data"):
        message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + body)
        for part in message.iter_parts():
            name = part.get_param("name", header="content-disposition")
            if part.get_filename():
                files[name] = part.get_payload(decode=True)
            else:
                fields[name] = part.get_payload(decode=True).decode("utf-8")
    elif ctype.startswith("application/json"):
        fields = json.loads(body.decode("utf-8") or "{}")
    else:
        fields = {k: v[0] for k, v in parse_qs(body.decode("utf-8"), keep_blank_values=True).items()}
    for value in list(fields.values()):
        if isinstance(value, str) and value.startswith("{") and "method_name" in value:
            fields = json.loads(value)
            break
    if isinstance(fields.get("body"), dict):
        fields = dict(fields["body"], method_name=fields.get("method_name"))
    request = Fields((k, text(v)) for k, v in fields.items())
    request.files = files
    return request.get("method_name", ""), request


class Fields(dict):
    """A request's fields; .files holds its uploaded files by field name."""
    files = {}


class Handler(BaseHTTPRequestHandler):

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        name, fields = request_fields(self, body)
        with LOCK:
            try:
                reply = HANDLERS[name](fields) if name in HANDLERS else fail("Ukjent metode: %s" % name)
            except Reply as early:
                reply = early.reply
        self.send(200, json.dumps(reply, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")

    def do_GET(self):
        path = os.path.normpath(unquote(urlparse(self.path).path).lstrip("/"))
        for root in (args.uploads, HERE):
            full = os.path.join(root, path)
            if not path.startswith("..") and path.endswith((".png", ".jpg")) and os.path.isfile(full):
                with open(full, "rb") as f:
                    return self.send(200, f.read(), mimetypes.guess_type(full)[0])
        self.send(404, b"not found", "text/plain")

    def send(self, code, payload, ctype):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def log_message(self, fmt, *a):
        pass


def main():
    global args, db
    parser = argparse.ArgumentParser(description="Stand-in for the app's web service.")
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--seed", default=os.path.join(HERE, "seed.json"))
    parser.add_argument("--outbox", default=os.path.join(HERE, "outbox.txt"))
    parser.add_argument("--uploads", default=os.path.join(HERE, "uploads"))
    args = parser.parse_args()
    with open(args.seed, encoding="utf-8") as f:
        db = json.load(f)
    os.makedirs(args.uploads, exist_ok=True)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("listening on 127.0.0.1:%d" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
