#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins the resource ids that the hand-written R
classes give, for each such resource that src/main/res now defines, so that aapt keeps those numbers.

Pinned from the copies that agree with one resource table (ids 0x7f09, drawables 0x7f08, strings
0x7f13, raw 0x7f12): challenge/R$id, commonlocal/R$id, R$drawable, editor/R$drawable,
advanceditor/editbase/R$string, androidx/appcompat/R$string, and the raw id that
StGalleryGuilePopup names as a number. editor/R$id, R$layout, R$string, R$attr and rttracker/R
come from other builds whose type numbers clash with these, so they are not pinned.
Run from the repo root: python3 tools/pin_r_ids.py
"""
import glob, os, re

SRC = 'src/main/java/'
SOURCES = {
    'id': ['com/cydelor/challenge/R$id.java', 'com/cydelor/commonlocal/R$id.java'],
    'drawable': ['com/cydelor/R$drawable.java', 'com/cydelor/editor/R$drawable.java'],
    'string': ['com/cydelor/advanceditor/editbase/R$string.java', 'androidx/appcompat/R$string.java'],
}
RAW = {'gallery_guide': 0x7f120006}  # "android.resource://<package>/2131886086" in StGalleryGuilePopup

wanted = {}
for rtype, files in SOURCES.items():
    for f in files:
        for name, value in re.findall(r'int (\w+) = (0x[0-9a-fA-F]+|\d+);', open(SRC + f).read()):
            wanted.setdefault((rtype, name), int(value, 0))
for name, value in RAW.items():
    wanted[('raw', name)] = value

defined = set()
layout_ids = set()
for path in glob.glob('src/main/res/*/*'):
    folder, fname = path.split('/')[-2], path.split('/')[-1]
    rtype = folder.split('-')[0]
    text = open(path, errors='replace').read() if fname.endswith('.xml') else ''
    layout_ids.update(re.findall(r'@\+id/(\w+)', text))
    if rtype == 'values':
        if fname == 'public.xml':
            continue
        for tag, attrs in re.findall(r'<(\w[\w-]*)\s([^>]*?)/?>', text):
            m = re.search(r'\bname="([^"]+)"', attrs)
            if not m or tag in ('resources', 'attr', 'enum', 'flag', 'public'):
                continue
            t = re.search(r'\btype="(\w+)"', attrs)
            kind = t.group(1) if tag == 'item' and t else {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
            defined.add((kind, m.group(1)))
    else:
        defined.add((rtype, fname.split('.')[0]))

value_ids = {n for t, n in defined if t == 'id'}
defined.update(('id', n) for n in layout_ids)
used = set()
lines = []
items = []
for (rtype, name), value in sorted(wanted.items(), key=lambda kv: kv[1]):
    if (rtype, name) in defined and value not in used:
        used.add(value)
        lines.append(f'    <public type="{rtype}" name="{name}" id="0x{value:08x}" />\n')
        if rtype == 'id' and name not in value_ids:
            # aapt takes an id made only by a layout's @+id too late for a public line: declare it.
            items.append(f'    <item type="id" name="{name}" />\n')
with open('src/main/res/values/public.xml', 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin_r_ids.py: the hand R classes\' numbers for these resources. -->\n<resources>\n')
    out.writelines(items + lines)
    out.write('</resources>\n')
print(f'pinned {len(lines)} of {len(wanted)}')
