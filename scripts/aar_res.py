#!/usr/bin/env python3
"""Copies the res folders of the unpacked AARs (argv[1]/<aar>/res) to argv[2]/<aar>/res in a form that Debian's
aapt v1 links against the API 29 framework-res.apk: aapt2-only syntax rewritten (<id/>, <macro>, fractions,
forward @id references) and resources for newer API levels (-v30 and up, android:lStar) left out; prepare.sh points R's
ColorStateListItem_android_lStar at the compat lStar attribute."""
import os, re, shutil, sys

src, dst = sys.argv[1], sys.argv[2]
shutil.rmtree(dst, ignore_errors=True)
MACRO = re.compile(r'<macro name="([^"]+)">([^<]*)</macro>\s*')
NEW_API = re.compile(r'-v(\d+)(?=$|-)')

def newer(folder):
    m = NEW_API.search(folder)
    return m is not None and int(m.group(1)) > 29

macros = {}
for aar in os.listdir(src):
    vals = os.path.join(src, aar, 'res', 'values', 'values.xml')
    if os.path.exists(vals):
        macros.update(MACRO.findall(open(vals, encoding='utf-8').read()))

def expand(text):
    for _ in range(5):
        text = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
    return text

def styleables(text):
    def fix(block):
        seen, out = set(), []
        for line in block.group(0).split('\n'):
            m = re.search(r'<attr\b[^>]*?\bname="([^"]+)"', line)
            if m:
                if m.group(1) == 'android:lStar' or m.group(1) in seen and line.strip().endswith('/>'):
                    continue
                seen.add(m.group(1))
                if m.group(1).startswith('android:'):
                    line = re.sub(r'\s+format="[^"]*"', '', line)
            out.append(line)
        return '\n'.join(out)
    return re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', fix, text, flags=re.S)

for aar in sorted(os.listdir(src)):
    res = os.path.join(src, aar, 'res')
    if not os.path.isdir(res):
        continue
    for folder in os.listdir(res):
        if newer(folder):
            continue
        out_dir = os.path.join(dst, aar, 'res', folder)
        os.makedirs(out_dir, exist_ok=True)
        for name in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, name)
            if not name.endswith('.xml'):
                shutil.copy(path, out_dir)
                continue
            text = open(path, encoding='utf-8').read()
            text = MACRO.sub('', text)
            text = expand(text)
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
            text = re.sub(r'\s+android:lStar="[^"]*"', '', text)
            if folder.startswith('values'):
                text = styleables(text)
            else:
                text = text.replace('"@id/', '"@+id/')
            open(os.path.join(out_dir, name), 'w', encoding='utf-8').write(text)
