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


# --- Online coupons and more offers ----------------------------------------------------------


# --- Map -------------------------------------------------------------------------------------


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
