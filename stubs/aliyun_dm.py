#!/usr/bin/env python3
"""Loopback stand-in for Aliyun Direct Mail (API version 2015-11-23), the server that AliMailUtil's
SDK client (com.aliyun:alibabacloud-dm20151123) sends SingleSendMail to. It sends no mail: it
answers the call as the real service does and keeps each mail it received.

    python3 stubs/aliyun_dm.py PORT OUTFILE

The SDK always speaks HTTPS to "https://" + endPoint + "/", so this serves HTTPS on 127.0.0.1:PORT
with the certificate aliyun_dm_cert.pem (for 127.0.0.1 and localhost) beside this file. Set the mail
settings' endPoint to 127.0.0.1:PORT (any regionId), and start the JVM that sends with
-Djavax.net.ssl.trustStore=stubs/aliyun_dm_trust.p12 -Djavax.net.ssl.trustStorePassword=changeit
so that it trusts that certificate.

The SDK posts its RPC call with every parameter in the query string (Action, AccountName, ToAddress,
Subject, TextBody, ...; a form body is read too). The signature is not checked. Each mail received
is appended to OUTFILE as one JSON line {"AccountName", "ToAddress", "Subject", "TextBody",
"RequestId"}, and GET /mails returns the mails received since start as a JSON array.
"""
import json
import os
import ssl
import sys
import threading
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
FIELDS = ("AccountName", "ToAddress", "Subject", "TextBody")
lock = threading.Lock()
mails = []


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def reply(self, status, obj):
        data = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json;charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        if urlsplit(self.path).path != "/mails":
            return self.reply(404, {"Code": "NotFound", "Message": "only GET /mails is served"})
        with lock:
            self.reply(200, mails)

    def do_POST(self):
        url = urlsplit(self.path)
        params = dict(parse_qsl(url.query, keep_blank_values=True))
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length).decode("utf-8") if length else ""
        if body and self.headers.get("Content-Type", "").startswith("application/x-www-form-urlencoded"):
            params.update(parse_qsl(body, keep_blank_values=True))
        request_id = str(uuid.uuid4()).upper()
        if params.get("Action") != "SingleSendMail":
            return self.reply(404, {"RequestId": request_id, "Code": "InvalidAction.NotFound",
                                    "Message": "only SingleSendMail is served"})
        missing = [f for f in ("AccountName", "ToAddress", "Subject") if not params.get(f)]
        if missing:
            return self.reply(400, {"RequestId": request_id, "Code": "MissingParameter",
                                    "Message": "missing " + ", ".join(missing)})
        mail = {f: params.get(f) for f in FIELDS}
        mail["RequestId"] = request_id
        with lock:
            mails.append(mail)
            with open(OUTFILE, "a", encoding="utf-8") as out:
                out.write(json.dumps(mail, ensure_ascii=False) + "\n")
        self.reply(200, {"RequestId": request_id, "EnvId": str(len(mails))})


if __name__ == "__main__":
    if len(sys.argv) != 3:
        sys.exit("usage: aliyun_dm.py PORT OUTFILE")
    PORT, OUTFILE = int(sys.argv[1]), sys.argv[2]
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(HERE, "aliyun_dm_cert.pem"), os.path.join(HERE, "aliyun_dm_key.pem"))
    context.set_alpn_protocols(["http/1.1"])
    server = ThreadingHTTPServer(("127.0.0.1", PORT), Handler)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    print("aliyun_dm stub on https://127.0.0.1:%d, mails to %s" % (PORT, OUTFILE), flush=True)
    server.serve_forever()
