#!/usr/bin/env python3
"""Writes the explicit dependency list of deps/pom.xml from the short list in tools/libraries.txt.

AndroidX and Material POMs name AAR dependencies without <type>aar</type> and pin siblings to exact
ranges, which Maven's own resolver rejects. This walks the POMs itself (Maven only downloads them),
keeps the highest version of each group:artifact, and writes every artifact of the closure between
the BEGIN/END markers of deps/pom.xml, typed from its packaging, with all transitive dependencies
excluded. A line `!group:artifact` leaves that artifact out (one that a newer one already holds). Run it again after editing tools/libraries.txt:  python3 tools/resolve-libraries.py
"""
import os, re, subprocess, tempfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
REPO = os.path.expanduser('~/.m2/repository')
NS = '{http://maven.apache.org/POM/4.0.0}'

def vkey(v):
    return [(0, int(x)) if x.isdigit() else (-1, x) for x in re.split(r'[.\-]', v)]

def pom_path(g, a, v):
    return f'{REPO}/{g.replace(".", "/")}/{a}/{v}/{a}-{v}.pom'

def fetch(gavs):
    """Downloads the POMs (and their parents) of the given coordinates through Maven."""
    gavs = [x for x in gavs if not os.path.exists(pom_path(*x))]
    if not gavs:
        return
    if not mvn_pom(gavs) and len(gavs) > 1:
        for x in gavs:
            mvn_pom([x])
    for x in gavs:
        if not os.path.exists(pom_path(*x)):
            missing.add(x)
            print('not served:', ':'.join(x))

def mvn_pom(gavs):
    deps = ''.join(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                   '<type>pom</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>'
                   '</exclusion></exclusions></dependency>' for g, a, v in gavs)
    with tempfile.TemporaryDirectory() as d:
        with open(f'{d}/pom.xml', 'w') as f:
            f.write('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
                    '<groupId>resolve</groupId><artifactId>resolve</artifactId><version>1</version>'
                    f'<packaging>pom</packaging><dependencies>{deps}</dependencies></project>')
        return subprocess.run(['mvn', '-B', '-q', '-f', f'{d}/pom.xml', 'dependency:resolve'],
                              stdout=subprocess.DEVNULL).returncode == 0

models = {}
missing = set()

def text(e, tag):
    x = e.find(NS + tag)
    return x.text.strip() if x is not None and x.text else None

def model(g, a, v):
    """Returns (packaging, properties, managed versions, dependencies) of a POM, parents folded in."""
    key = (g, a, v)
    if key in models:
        return models[key]
    if not os.path.exists(pom_path(g, a, v)):
        fetch([key])
    root = ET.parse(pom_path(g, a, v)).getroot()
    props, managed = {}, {}
    parent = root.find(NS + 'parent')
    if parent is not None:
        pg, pa, pv = text(parent, 'groupId'), text(parent, 'artifactId'), text(parent, 'version')
        _, pprops, pmanaged, _ = model(pg, pa, pv)
        props.update(pprops); managed.update(pmanaged)
        props.update({'project.parent.version': pv, 'project.parent.groupId': pg})
    props.update({'project.groupId': g, 'project.version': v, 'project.artifactId': a, 'pom.version': v})
    for p in root.find(NS + 'properties') or []:
        props[p.tag.replace(NS, '')] = (p.text or '').strip()
    def sub(s):
        for _ in range(5):
            s = re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s)
        return s
    dm = root.find(f'{NS}dependencyManagement/{NS}dependencies')
    for d in dm if dm is not None else []:
        dg, da, dv = sub(text(d, 'groupId')), sub(text(d, 'artifactId')), sub(text(d, 'version') or '')
        if text(d, 'scope') == 'import':
            managed.update(model(dg, da, dv)[2])
        else:
            managed[(dg, da)] = dv
    deps = []
    ds = root.find(f'{NS}dependencies')
    for d in ds if ds is not None else []:
        if text(d, 'scope') in ('test', 'provided', 'system') or text(d, 'optional') == 'true':
            continue
        dg, da = sub(text(d, 'groupId')), sub(text(d, 'artifactId'))
        dv = sub(text(d, 'version') or managed.get((dg, da), ''))
        dv = re.sub(r'^[\[(]([^,\])]*).*$', r'\1', dv)  # a range: its lower bound
        deps.append((dg, da, dv))
    models[key] = (text(root, 'packaging') or 'jar', props, managed, deps)
    return models[key]

def main():
    listed = [l.strip() for l in open(f'{ROOT}/tools/libraries.txt') if l.strip() and not l.startswith('#')]
    top = [l.split(':') for l in listed if not l.startswith('!')]
    left_out = {tuple(l[1:].split(':')) for l in listed if l.startswith('!')}
    chosen = {}
    frontier = [(g, a, v) for g, a, v, *_ in top]
    while frontier:
        fetch(frontier)
        nxt = []
        for g, a, v in frontier:
            if (g, a, v) in missing or (g, a) in left_out:
                continue
            if (g, a) in chosen and vkey(chosen[(g, a)]) >= vkey(v):
                continue
            chosen[(g, a)] = v
            nxt += model(g, a, v)[3]
        frontier = [x for x in nxt if (x[0], x[1]) not in chosen or vkey(chosen[(x[0], x[1])]) < vkey(x[2])]
    # keep only what the chosen versions still reach
    reach, todo = set(), [(g, a) for g, a, *_ in top]
    while todo:
        ga = todo.pop()
        if ga in reach or ga not in chosen or ga in left_out:
            continue
        reach.add(ga)
        todo += [(dg, da) for dg, da, _ in model(*ga, chosen[ga])[3]]
    lines = []
    for g, a in sorted(reach):
        v = chosen[(g, a)]
        packaging = model(g, a, v)[0]
        if packaging == 'pom':
            continue
        t = 'aar' if packaging == 'aar' else 'jar'
        scope = '<scope>provided</scope>' if t == 'aar' else ''
        lines.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                     f'<type>{t}</type>{scope}<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>'
                     '</exclusion></exclusions></dependency>')
    path = f'{ROOT}/deps/pom.xml'
    pom = open(path).read()
    pom = re.sub(r'(<!-- BEGIN resolved -->\n).*?(\s*<!-- END resolved -->)',
                 lambda m: m.group(1) + '\n'.join(lines) + m.group(2), pom, flags=re.S)
    open(path, 'w').write(pom)
    print(f'{len(lines)} libraries written to deps/pom.xml')
    missing_needed = sorted(x for x in missing if x[:2] not in left_out)
    if missing_needed:
        raise SystemExit('not served: ' + ' '.join(':'.join(x) for x in missing_needed))

main()
