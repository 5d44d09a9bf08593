#!/usr/bin/env python3
"""Stand-in for the app's server, not the real one: a small working replacement on this machine.

It answers POST <name>.action with the form field inputParameter (JSON) by a BaseAppDto reply
{"code", "message", "data"}, computed from data.json beside it (users, their fee records, fee
prices). Changes live in memory while it runs.

    python3 stubs/server/server.py [port]      (default 8090, as ConstantValue)
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"),
                      encoding="utf-8"))
next_fyxqdm = [1]


def reply(code, message="", data=None):
    return {"code": code, "message": message, "data": data or {}}


def count(user, fylb, fylxdm):
    n = sum(1 for f in user["fees"] if f["fylb"] == fylb and f["fylxdm"] == fylxdm)
    return str(n) if n else ""


def price(fylb, fylxdm):
    return next((p["fyje"] for p in DATA["prices"]
                 if p["fylb"] == fylb and p["fylxdm"] == fylxdm), None)


def q_login(user_id, user, _):
    """The user's record; yj, zj, ddcyj, ddczj count the paid fees."""
    return reply("1", data={
        "user_id": user_id, "user_status": user["user_status"], "sfddc": user["sfddc"],
        "idcard": user["idcard"], "yj": count(user, "1", "1"), "zj": count(user, "1", "2"),
        "ddcyj": count(user, "0", "1"), "ddczj": count(user, "0", "2"),
        "fyje": price("1", "1"), "ddcFyje": price("0", "1"), "list": json.dumps(user["fees"])})


def query_yjzt(_, user, __):
    r = user["refunds"]
    return reply("1", data={"list": json.dumps([{"thzt": r["thzt"]}, {"thzt1": r["thzt1"]}]),
                            "ddcthzt": r["ddcthzt"]})


def query_fyxx(_, __, p):
    fyje = price(p.get("fylb"), p.get("fylxdm"))
    if fyje is None:
        return reply("0", "没有该费用")
    next_fyxqdm[0] += 1
    return reply("1", data={"fyje": fyje, "fyxqdm": "FY%d" % next_fyxqdm[0],
                            "fylb": p.get("fylb"), "fylxdm": p.get("fylxdm")})


def tksq(_, user, p):
    fee = next((f for f in user["fees"]
                if f["fylxdm"] == "1" and f["lsh"] == p.get("bljl_lsh")), None)
    if fee is None:
        return reply("0", "没有找到押金记录")
    key = "ddcthzt" if fee["fylb"] == "0" else ("thzt1" if fee["thzt"] == "1" else "thzt")
    if user["refunds"][key] is not None:
        return reply("0", "该押金已申请退款")
    user["refunds"][key] = "0"
    return reply("1", "申请退款成功")


ACTIONS = {"qLogin": q_login, "queryYjzt": query_yjzt, "queryFyxx": query_fyxx, "tksq": tksq}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        name = self.path.rsplit("/", 1)[-1].split("?")[0]
        form = parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode())
        action = ACTIONS.get(name[:-len(".action")] if name.endswith(".action") else None)
        if action is None:
            self.send_error(404)
            return
        p = json.loads(form.get("inputParameter", ["{}"])[0])
        user = DATA["users"].get(p.get("user_id"))
        result = reply("0", "用户不存在") if user is None else action(p.get("user_id"), user, p)
        body = json.dumps(result, ensure_ascii=False).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8090
    print("server stand-in on http://localhost:%d/" % port)
    ThreadingHTTPServer(("localhost", port), Handler).serve_forever()
