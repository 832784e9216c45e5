#!/usr/bin/env python3
"""Stand-in for the removed kotlinx.android.synthetic compiler plugin: writes, for every layout in argv[1]/layout*,
the packages kotlinx.android.synthetic.main.<layout> (Activity, Dialog and Fragment receivers) and
kotlinx.android.synthetic.main.<layout>.view (View receiver), one property per view id, typed by the layout's tag.
Like the plugin's platform types, a view that is not there reads as null. Usage: generate.py RES OUT R_PACKAGE"""
import os, re, shutil, sys

res, out, pkg = sys.argv[1:4]
shutil.rmtree(out, ignore_errors=True)
os.makedirs(out)
VIEW_PKG = {'View': 'android.view', 'ViewStub': 'android.view', 'SurfaceView': 'android.view',
            'TextureView': 'android.view', 'WebView': 'android.webkit'}
TAG = re.compile(r'<([\w.]+)((?:\s+[\w:]+\s*=\s*"[^"]*")*)\s*/?>', re.S)

def views(text):
    found = {}
    for tag, attrs in TAG.findall(text):
        m = re.search(r'android:id\s*=\s*"@\+?id/(\w+)"', attrs)
        if not m or m.group(1) in found:
            continue
        if tag in ('include', 'merge', 'fragment', 'androidx.fragment.app.FragmentContainerView') or tag == 'view':
            cls = re.search(r'\bclass\s*=\s*"([\w.$]+)"', attrs)
            kind = cls.group(1) if tag == 'view' and cls else 'android.view.View'
        else:
            kind = tag if '.' in tag else VIEW_PKG.get(tag, 'android.widget') + '.' + tag
        found[m.group(1)] = kind.replace('$', '.')
    return found

layouts = {}
for folder in sorted(os.listdir(res)):
    if folder.startswith('layout'):
        for name in sorted(os.listdir(os.path.join(res, folder))):
            if name.endswith('.xml'):
                text = open(os.path.join(res, folder, name), encoding='utf-8').read()
                layouts.setdefault(name[:-4], {}).update({k: v for k, v in views(text).items()
                                                         if k not in layouts.get(name[:-4], {})})

# Only the layouts whose accessors a compiled source imports: a layout may name a view class that is still excluded.
root = os.path.abspath(os.path.join(res, '..', '..', '..'))
excl = [re.compile('^' + re.escape(p).replace(r'\*\*/', '(.*/)?').replace(r'\*\*', '.*').replace(r'\*', '[^/]*') + '$')
        for p in re.findall(r'<exclude name="([^"]+)"/>', open(os.path.join(root, 'pom.xml')).read())]
src = os.path.join(root, 'src', 'main', 'java')
used = set()
for d, _, fs in os.walk(src):
    for name in fs:
        rel = os.path.relpath(os.path.join(d, name), src)
        if name.endswith('.kt') and not any(p.match(rel) for p in excl):
            used.update(re.findall(r'kotlinx\.android\.synthetic\.main\.(\w+)', open(os.path.join(d, name), encoding='utf-8').read()))

with open(os.path.join(out, 'Platform.kt'), 'w') as f:
    f.write('package kotlinx.android.synthetic\n\n'
            '@Suppress("UNCHECKED_CAST")\nfun <V> platform(view: Any?): V = view as V\n')
for layout, ids in layouts.items():
    if layout not in used:
        continue
    base = f'package kotlinx.android.synthetic.main.{layout}%s\n\nimport kotlinx.android.synthetic.platform\nimport {pkg}.R\n\n'
    main, view = [base % ''], [base % '.view']
    for vid, kind in ids.items():
        main.append(f'internal val android.app.Activity.{vid}: {kind} get() = platform(findViewById(R.id.{vid}))\n'
                    f'internal val android.app.Dialog.{vid}: {kind} get() = platform(findViewById(R.id.{vid}))\n'
                    f'internal val androidx.fragment.app.Fragment.{vid}: {kind} get() = platform(view?.findViewById(R.id.{vid}))\n')
        view.append(f'internal val android.view.View.{vid}: {kind} get() = platform(findViewById(R.id.{vid}))\n')
    with open(os.path.join(out, f'{layout}.kt'), 'w') as f:
        f.write(''.join(main))
    with open(os.path.join(out, f'{layout}_view.kt'), 'w') as f:
        f.write(''.join(view))
