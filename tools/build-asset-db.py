#!/usr/bin/env python3
# Writes src/main/assets/ituner.sqlite (the app's content database asset) from the committed catalogue script
# stubs/src/main/resources/com/tordato/localserver/catalog.sql; tables named api_* are the API server's only.
# Run from the repository root after changing the script; the generated file is committed.
import os, re, sqlite3
src = 'stubs/src/main/resources/com/tordato/localserver/catalog.sql'
out = 'src/main/assets/ituner.sqlite'
lines = [l for l in open(src, encoding='utf-8').read().splitlines()
         if l.strip() and not l.startswith('--') and not re.search(r'\bapi_', l)]
if os.path.exists(out):
    os.remove(out)
db = sqlite3.connect(out)
db.executescript('\n'.join(lines))
db.commit()
db.execute('VACUUM')
db.close()
print(out, os.path.getsize(out), 'bytes')
