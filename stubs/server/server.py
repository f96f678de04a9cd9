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
import calendar
import email.parser
import email.policy
import hashlib
import json
import math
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


def epoch(stamp):
    """Seconds since 1970 of a "YYYY-MM-DD HH:MM:SS" time (UTC)."""
    return calendar.timegm(time.strptime(stamp, "%Y-%m-%d %H:%M:%S"))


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
    old = user.get("code")
    while user.get("code") == old:  # a new code never repeats the one it replaces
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


@method("getarea")
def getarea(p):
    return ok(sorted(db["areas"], key=lambda area: area["areaName"]))


@method("getschool")
def getschool(p):
    schools = [s for s in db["schools"] if s["areaId"] == p.get("areaid", "")]
    if not schools:
        return fail("Det finnes ingen skoler i dette området.")
    return ok(sorted(schools, key=lambda school: school["schoolName"]))


@method("setregistration_new")
def setregistration_new(p):
    school = find("schools", schoolId=p.get("schoolid", ""), areaId=p.get("areaid", ""))
    if school is None:
        return fail("Velg et område og en skole i området.")
    if find("users", phoneNo=p.get("phoneNo", "")) is not None:
        return fail("Telefonnummeret er allerede registrert. Logg inn i stedet.")
    user = {"customerId": next_id("users", "customerId"), "isVerified": "0", "areaId": school["areaId"],
            "schoolId": school["schoolId"], "firstName": p.get("firstName", ""), "lastName": p.get("lastName", ""),
            "dateOfBirth": p.get("dob", ""), "phoneNo": p.get("phoneNo", ""), "countryCode": p.get("countrycode", ""),
            "sted": p.get("sted", ""), "passwordHash": digest(p.get("password", ""))}
    db["users"].append(user)
    new_code(user)
    return ok(message="Bekreftelseskoden er sendt til telefonnummeret ditt.")


@method("resendCode")
def resend_code(p):
    user = find("users", phoneNo=p.get("contact_number", ""), isVerified="0")
    if user is None:
        return fail("Fant ingen ubekreftet konto med dette nummeret.")
    new_code(user)
    return ok(message="En ny kode er sendt.")


@method("forgot_password_new")
def forgot_password_new(p):
    user = find("users", phoneNo=p.get("contact_number", ""))
    if user is None:
        return fail("Telefonnummeret er ikke registrert.")
    new_code(user)
    return ok([{"countryCode": user["countryCode"], "phoneNo": user["phoneNo"]}], "Vi har sendt deg en kode.")


@method("change_password")
def change_password(p):
    user = user_of(p, "userId")
    if not user.pop("resetAllowed", False):
        return fail("Bekreft telefonnummeret ditt med koden først.")
    user["passwordHash"] = digest(p.get("newpassword", ""))
    return ok(message="Passordet er endret.")


@method("termsncondition")
def termsncondition(p):
    terms = db["terms"].get(p.get("flag", ""))
    if terms is None:
        return fail("Fant ingen brukervilkår.")
    return ok([{"termsncondition": terms}])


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

COUPON_FIELDS = ("couponId", "companyId", "couponImageFile", "couponStartDate", "couponEndDate", "couponType",
                 "couponName", "couponCode", "couponAreaId", "couponUAreaId", "couponFor", "createdDate",
                 "modifiedDate")
STORE_FIELDS = ("couponQRCode", "noOfcpnPerCustomer", "couponSms", "couponEmail", "barcodeImage")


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
    company_id = p.get("companyId") or coupon["companyId"]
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

@method("updateProfile")
def update_profile(p):
    """Saves the profile form. The multipart upload also carries the picture, in the file field the
    body's imagePath names: it is stored under the uploads and served under Image_Url."""
    user = user_of(p, "userid")
    school = find("schools", schoolId=p.get("schoolid", ""), areaId=p.get("areaid", ""))
    if school is None:
        return fail("Velg et fylke og en skole i fylket.")
    user["areaId"], user["schoolId"] = school["areaId"], school["schoolId"]
    for key, field in (("firstName", "firstName"), ("lastName", "lastName"), ("dateOfBirth", "dob"),
                       ("address", "address"), ("emailId", "emailId"), ("sted", "sted"), ("postalCode", "postalCode")):
        user[key] = p.get(field, "")
    if p.get("password"):  # the app always sends it empty: the stored password stays
        user["passwordHash"] = digest(p["password"])
    picture = p.files.get(p.get("imagePath", ""))
    if picture:
        user["userPic"] = "upload/user/%s/%d.jpg" % (user["customerId"], time.time() * 1000)
        path = os.path.join(args.uploads, user["userPic"])
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "wb") as f:
            f.write(picture)
    return ok([user_json(user)], "Profilen er oppdatert.")



# --- Competitions and prizes -----------------------------------------------------------------

def question_of(p):
    q = find("questions", questionId=p.get("questionId", ""))
    if q is None:
        raise Reply(fail("Fant ikke konkurransen."))
    return q


def is_open(q):
    return q["createdAt"] <= now() < q["endAt"]


def answer_of(user_id, q):
    return find("answers", userId=user_id, questionId=q["questionId"])


def draw(q):
    """A question past its end gets its winner drawn once, among the users who answered right."""
    if q["hasWinner"] == "0" and now() >= q["endAt"]:
        right = {o["answerId"] for o in q["options"] if o["isAnswer"] == "1"}
        users = [a["userId"] for a in db["answers"] if a["questionId"] == q["questionId"] and a["answerId"] in right]
        q["hasWinner"] = random.choice(users) if users else ""
    return q["hasWinner"]


def question_json(q):
    keys = ("questionId", "questiontext", "questionPic", "prizeText", "prizeImage")
    # The right answer stays on the server: every option is sent with isAnswer "0".
    return dict({k: q[k] for k in keys}, options=[dict(o, isAnswer="0") for o in q["options"]])


def open_questions(user, flag, since=0):
    found = [question_json(q) for q in db["questions"] if is_open(q) and q["questionFor"] == flag
             and q["createdAt"] > since and answer_of(user["customerId"], q) is None]
    if not found:
        return fail("Det er ingen nye konkurranser akkurat nå.")
    return ok(found, time=str(now()))


@method("getAllQuestions")
def get_all_questions(p):
    return open_questions(user_of(p, "userid"), p.get("flag", "0"))


@method("getTheCompetition")
def get_the_competition(p):
    since = p.get("time", "")
    return open_questions(user_of(p, "userId"), p.get("flag", "0"), int(since) if since.isdigit() else 0)


@method("getCompetitionById")
def get_competition_by_id(p):
    user, q = user_of(p, "userId"), question_of(p)
    if not is_open(q):
        return fail("Konkurransen er avsluttet.")
    if answer_of(user["customerId"], q) is not None:
        return fail("Du har allerede svart på dette spørsmålet.")
    return ok([question_json(q)])


@method("setAnswer")
def set_answer(p):
    user, q = user_of(p, "userid"), question_of(p)
    if not is_open(q):
        return fail("Konkurransen er avsluttet.")
    option = next((o for o in q["options"] if o["answerId"] == p.get("answerId", "")), None)
    if option is None:
        return fail("Velg et av svarene.")
    answer = answer_of(user["customerId"], q)
    if answer is None:  # one answer per user and question: the first one counts
        stamp = time.strftime("%Y-%m-%d %H:%M:%S")
        answer = {"userAnsRelId": next_id("answers", "userAnsRelId"), "userId": user["customerId"],
                  "questionId": q["questionId"], "answerId": option["answerId"], "createdDate": stamp, "modifiedDate": stamp}
        db["answers"].append(answer)
    right = any(o["answerId"] == answer["answerId"] and o["isAnswer"] == "1" for o in q["options"])
    # A possible winner whose profile lacks what the prize's delivery needs is asked to complete it.
    incomplete = any(not text(user.get(k)).strip() for k in ("address", "postalCode", "sted", "emailId"))
    return ok({"showProfile": "1" if right and incomplete else "0", "userProfile": [user_json(user)]},
              "Svaret ditt er registrert.")


@method("prizeList")
def prize_list(p):
    user = user_of(p, "userid")
    rows = []
    for a in db["answers"]:
        if a["userId"] == user["customerId"]:
            q = find("questions", questionId=a["questionId"])
            rows.append(dict(a, questionText=q["questiontext"], questionFor=q["questionFor"], questionPic=q["questionPic"],
                             hasWinner=draw(q), endAt=time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(q["endAt"])),
                             prizeId=q["prizeId"], prizeText=q["prizeText"], prizeImage=q["prizeImage"],
                             isAddressSet="1" if a.get("address") else "0"))
    if not rows:
        return fail("Du har ingen premier.")
    return ok(rows)


@method("questioninfo")
def questioninfo(p):
    q = question_of(p)
    return ok([{"questionText": q["questiontext"], "prizeId": q["prizeId"], "prizeText": q["prizeText"],
                "prizeImage": q["prizeImage"]}])


@method("addaddress")
def addaddress(p):
    user, q = user_of(p, "userid"), question_of(p)
    if draw(q) != user["customerId"] or p.get("prizeId") != q["prizeId"]:
        return fail("Du har ikke vunnet denne premien.")
    if not p.get("address", "").strip():
        return fail("Vennligst legg inn adressen.")
    answer = answer_of(user["customerId"], q)
    answer["address"] = p["address"]
    answer["modifiedDate"] = time.strftime("%Y-%m-%d %H:%M:%S")
    return ok(message="Adressen er lagret.")


# --- Votes -----------------------------------------------------------------------------------

def poll_open(poll):
    return poll["expiryDate"] >= time.strftime("%Y-%m-%d")


def poll_voted(poll, user):
    return find("pollVotes", questionVoteId=poll["questionVoteId"], userId=user["customerId"]) is not None


def poll_json(poll, user):
    item = {k: poll[k] for k in ("questionVoteId", "questionText", "questionVoteImage", "expiryDate",
                                 "createdDate", "modifiedDate", "optionList")}
    item["hasVoted"] = 1 if poll_voted(poll, user) else 0
    return item


@method("getQuestionVoteList")
def get_question_vote_list(p):
    user = user_of(p, "userId")
    polls = [poll_json(poll, user) for poll in db["polls"] if poll_open(poll)]
    if not polls:
        return fail("Det er ingen avstemninger nå.")
    return ok(polls)


@method("getTheStem")
def get_the_stem(p):
    """Open polls created after the client's time that the user has not voted on; every reply
    carries the server's time, the client's next mark."""
    stamp = str(now())
    try:
        user = user_of(p, "userId")
    except Reply as early:
        return dict(early.reply, time=stamp)
    since = int(p.get("time", "0")) if p.get("time", "0").isdigit() else 0
    polls = [poll_json(poll, user) for poll in db["polls"]
             if poll_open(poll) and epoch(poll["createdDate"]) > since and not poll_voted(poll, user)]
    if not polls:
        return fail("Det er ingen nye avstemninger.", time=stamp)
    return ok(polls, time=stamp)


@method("getStemById")
def get_stem_by_id(p):
    user = user_of(p, "userId")
    poll = find("polls", questionVoteId=p.get("questionVoteId", ""))
    if poll is None or not poll_open(poll):
        return fail("Avstemningen er avsluttet.")
    return ok([poll_json(poll, user)])


@method("toAddtheVoteQuestAnswer")
def to_add_the_vote_quest_answer(p):
    """Records the user's one vote on a poll (an empty answer id records nothing) and answers the
    poll's tally."""
    user = user_of(p, "userId")
    poll = find("polls", questionVoteId=p.get("questionVoteId", ""))
    if poll is None or not poll_open(poll):
        return fail("Avstemningen er avsluttet.")
    answer = p.get("questionVoteAnswerId", "")
    if answer:
        if answer not in [o["questionVoteAnswerId"] for o in poll["optionList"]]:
            return fail("Svaret hører ikke til denne avstemningen.")
        if poll_voted(poll, user):
            return fail("Du har allerede stemt i denne avstemningen.")
        db["pollVotes"].append({"questionVoteId": poll["questionVoteId"], "userId": user["customerId"],
                                "questionVoteAnswerId": answer})
    votes = [v["questionVoteAnswerId"] for v in db["pollVotes"] if v["questionVoteId"] == poll["questionVoteId"]]
    options = [dict(o, cnt=str(votes.count(o["questionVoteAnswerId"]))) for o in poll["optionList"]]
    return ok({"questionText": poll["questionText"], "questionVoteImage": poll["questionVoteImage"],
               "totalVote": len(votes), "optionList": options}, "Takk for stemmen din." if answer else "OK")


# --- Messages --------------------------------------------------------------------------------

# A notification's sentAgo (seed) is how many seconds before the server's start it went out; a
# notifyLinks row is one user's copy of it, with its own read mark.
STARTED = now()
PAGE = 10


def message_json(link):
    n = find("notifications", notifyId=link["notifyId"])
    sent = str(STARTED - n["sentAgo"])
    return dict({k: n[k] for k in ("notifyId", "notifyType", "notifyText", "notifyTo", "questionId", "Id")},
                notify_user_rel_Id=link["notify_user_rel_Id"], userId=link["userId"], isRead=link["isRead"],
                createdDate=sent, modifiedDate=sent)


@method("getNotificationList_new")
def get_notification_list_new(p):
    """The user's messages, newest first, a page at a time. pageCount is what the client compares
    with the rows it holds: the rows up to this page while more remain, one more than all on the
    last page, so that it stops asking."""
    user = user_of(p, "userid")
    rows = sorted((message_json(l) for l in db["notifyLinks"] if l["userId"] == user["customerId"]),
                  key=lambda m: (-int(m["createdDate"]), -int(m["notify_user_rel_Id"])))
    page = int(p["pagecnt"]) if p.get("pagecnt", "").isdigit() else 1
    shown = rows[(page - 1) * PAGE:page * PAGE] if page > 0 else []
    if not shown:
        return fail("Ingen flere meldinger." if rows else "Du har ingen meldinger.")
    return ok(shown, pageCount=str(page * PAGE if len(rows) > page * PAGE else len(rows) + 1))


@method("unreadNotify")
def unread_notify(p):
    """Marks the user's messages sent up to createdDate as read."""
    user = user_of(p, "userid")
    if not p.get("createdDate", "").isdigit():
        return fail("Ingen meldinger å merke som lest.")
    for link in db["notifyLinks"]:
        if link["userId"] == user["customerId"] and int(message_json(link)["createdDate"]) <= int(p["createdDate"]):
            link["isRead"] = "1"
    return ok(message="Meldingene er lest.")


@method("deletetheNotification")
def delete_the_notification(p):
    user = user_of(p, "userid")
    link = find("notifyLinks", notify_user_rel_Id=p.get("notify_user_rel_Id", ""), userId=user["customerId"])
    if link is None:
        return fail("Fant ikke meldingen.")
    db["notifyLinks"].remove(link)
    return ok(message="Meldingen er slettet.")



# --- Homework --------------------------------------------------------------------------------

def courses_of(user):
    return [{"courseId": c["courseId"], "courseName": c["courseName"]}
            for c in db["courses"] if c["userId"] == user["customerId"]]


@method("getcourse1")
def getcourse1(p):
    courses = courses_of(user_of(p, "userid"))
    return ok(courses) if courses else fail("No Course Found")


@method("updtsub")
def updtsub(p):
    """Adds the subject named in updatevals; this client sends no ids to rename, attach or delete."""
    user = user_of(p, "userid")
    name = p.get("updatevals", "")
    if not name.strip():
        return fail("Skriv inn fagnavnet.")
    if find("courses", userId=user["customerId"], courseName=name) is None:
        db["courses"].append({"courseId": next_id("courses", "courseId"), "userId": user["customerId"], "courseName": name})
    return ok(courses_of(user), "Faget er lagret.")


@method("hwplanner")
def hwplanner(p):
    user = user_of(p, "hwuserid")
    if find("courses", courseId=p.get("coursedetail", ""), userId=user["customerId"]) is None:
        return fail("Faget finnes ikke.")
    try:
        time.strptime(p.get("completiondate", "") + " " + p.get("completiontime", ""), "%Y-%m-%d %H:%M:%S")
    except ValueError:
        return fail("Ugyldig dato eller klokkeslett.")
    if not p.get("hwtext", "").strip():
        return fail("Skriv inn leksen.")
    db["homework"].append({"hwplanId": next_id("homework", "hwplanId"), "userId": user["customerId"],
                           "courseId": p["coursedetail"], "homeworkText": p["hwtext"],
                           "completionDate": p["completiondate"], "completionTime": p["completiontime"], "isDone": "0"})
    return ok(message="Lekse er lagret.")


@method("gethwplanner")
def gethwplanner(p):
    """The user's homework, soonest first, with the subject's name."""
    user = user_of(p, "userid")
    items = [dict(h, courseName=text((find("courses", courseId=h["courseId"]) or {}).get("courseName")))
             for h in db["homework"] if h["userId"] == user["customerId"]]
    items.sort(key=lambda h: (h["completionDate"], h["completionTime"], int(h["hwplanId"])))
    return ok(items)


@method("hwdone")
def hwdone(p):
    user = user_of(p, "userid")
    item = find("homework", hwplanId=p.get("hwplanId", ""), userId=user["customerId"])
    if item is None:
        return fail("Leksen finnes ikke.")
    item["isDone"] = "1"
    return ok(message="Leksen er ferdig.")


# --- Education and careers -------------------------------------------------------------------

def count_click(table, key, row, user):
    """Counts a user's clicks on an institution or a company: db[table][row id][user id]."""
    by = db.setdefault(table, {}).setdefault(row[key], {})
    by[user["customerId"]] = by.get(user["customerId"], 0) + 1


@method("getEduType")
def get_edu_type(p):
    return ok(db["eduTypes"])


@method("getuniversitybyType")
def get_university_by_type(p):
    if find("eduTypes", eduTypeId=p.get("eduTypeId", "")) is None:
        return fail("Ukjent utdanningstype.")
    rows = [u for u in db["universities"] if u["eduCategoryId"] == p["eduTypeId"]]
    if not rows:
        return fail("Det finnes ingen skoler av denne typen ennå.")
    return ok(sorted(rows, key=lambda u: u["universityName"]))


@method("clicktheUniversity")
def click_the_university(p):
    user = user_of(p, "userId")
    uni = find("universities", universityId=p.get("universityId", ""))
    if uni is None:
        return fail("Fant ikke skolen.")
    count_click("universityClicks", "universityId", uni, user)
    return ok(message="Registrert.")


@method("getkarriere")
def get_karriere(p):
    return ok(db["karriereTypes"])


@method("getkarrierebyType")
def get_karriere_by_type(p):
    if find("karriereTypes", eduTypeId=p.get("karriereId", "")) is None:
        return fail("Ukjent karrieretype.")
    rows = [c for c in db["karriereCompanies"] if c["karriereId"] == p["karriereId"] and c["is_included"] == "1"]
    if not rows:
        return fail("Det finnes ingen bedrifter i denne kategorien ennå.")
    return ok(sorted(rows, key=lambda c: (int(c["priority"]), c["companyName"])))


@method("clicktheCompany")
def click_the_company(p):
    user = user_of(p, "userId")
    company = find("karriereCompanies", companyId=p.get("companyId", ""))
    if company is None:
        return fail("Fant ikke bedriften.")
    count_click("companyClicks", "companyId", company, user)
    return ok(message="Registrert.")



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
