#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins every resource that src/main/res ships to the id
that R.java gives it, so that the numeric ids in the code keep their values. Run by the build."""
import os
import re

RES = "src/main/res"
R_JAVA = "src/main/java/com/huawei/inputmethod/hwpal/R.java"
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "bool": "bool",
              "integer": "integer", "string-array": "array", "integer-array": "array",
              "array": "array", "style": "style", "attr": "attr"}

ids = {}
kind = None
for line in open(R_JAVA, encoding="utf-8"):
    m = re.search(r"class (\w+) \{", line)
    if m:
        kind = m.group(1)
    m = re.search(r"public static final int (\w+) = (\d+);", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = int(m.group(2))

shipped = set()
declared = set()
for folder in sorted(os.listdir(RES)):
    kind = folder.split("-")[0]
    for name in sorted(os.listdir(os.path.join(RES, folder))):
        if name == "public.xml":
            continue
        path = os.path.join(RES, folder, name)
        text = open(path, encoding="utf-8", errors="ignore").read() if not name.endswith(".png") else ""
        if kind == "values":
            for tag, res_name in re.findall(r"<([\w-]+)\s+name=\"([\w.]+)\"", text):
                if tag in VALUE_TAGS:
                    shipped.add((VALUE_TAGS[tag], res_name))
            declared.update(re.findall(r"<item\s+type=\"id\"\s+name=\"(\w+)\"", text))
        else:
            shipped.add((kind, name.split(".")[0]))
        shipped.update(("id", n) for n in re.findall(r"@\+id/(\w+)", text))

shipped.update(("id", n) for n in declared)
rows = sorted((k, n, ids[(k, n)]) for k, n in shipped if (k, n) in ids)
out = ["<?xml version=\"1.0\" encoding=\"utf-8\"?>", "<!-- Written by tools/public_xml.py from R.java. -->",
       "<resources>"]
out += ["    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>" % row for row in rows]
# aapt wants a pinned id defined in the values, not only by @+id in a layout.
out += ["    <item type=\"id\" name=\"%s\"/>" % n for k, n, _ in rows if k == "id" and n not in declared]
out.append("</resources>\n")
text = "\n".join(out)
path = os.path.join(RES, "values", "public.xml")
os.makedirs(os.path.dirname(path), exist_ok=True)
if not os.path.exists(path) or open(path, encoding="utf-8").read() != text:
    open(path, "w", encoding="utf-8").write(text)
