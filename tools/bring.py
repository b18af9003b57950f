#!/usr/bin/env python3
"""Brings files off not-yet-in.txt as far as they compile.

usage: python3 tools/bring.py [PATH_PREFIX ...]   (run inside a worktree)
  PATH_PREFIX: paths under src/main/java, e.g. com/cydelor/common/  (none: only re-check)
Takes every listed file that starts with a prefix off the list, compiles, and puts back the files
that fail, until the build compiles. A file that was already in and now fails stops the run: fix it.
Errors of the files that stayed out are written to target/bring-errors.txt (first round they failed).
"""
import os, re, subprocess, sys, time
root = subprocess.run(['git', 'rev-parse', '--show-toplevel'], capture_output=True, text=True).stdout.strip()
os.chdir(root)
lst = 'not-yet-in.txt'
pat = re.compile(r'/target/in-src/(\S+?\.(?:kt|java))(?::|\s)')
start = [l.strip() for l in open(lst) if l.strip()]
prefixes = sys.argv[1:]
HAND_R = re.compile(r'(^|/)R(\$\w+)?\.java$')  # hand R copies stay out: aapt makes R
cand = {f for f in start if any(f.startswith(p) for p in prefixes) and not HAND_R.search(f)}
cur = set(start) - cand
every = set()
for dp, dn, fn in os.walk('src/main/java'):
    for n in fn:
        every.add(os.path.relpath(os.path.join(dp, n), 'src/main/java'))
protected = every - set(start)
errs = {}
env = dict(os.environ, MAVEN_OPTS=os.environ.get('MAVEN_OPTS', '-Xmx3g'))
for rnd in range(80):
    open(lst, 'w').write(''.join(sorted(x + '\n' for x in cur)))
    t = time.time()
    r = subprocess.run(['mvn', '-q', 'compile', '-DskipTests'], capture_output=True, text=True, env=env)
    out = re.sub(r'\x1b\[[0-9;]*m', '', r.stdout + r.stderr)
    bad = {}
    for line in out.splitlines():
        m = pat.search(line)
        if m:
            bad.setdefault(m.group(1), []).append(line.split('/target/in-src/', 1)[1])
    print(f'round {rnd}: rc={r.returncode} failing={len(bad)} {time.time()-t:.0f}s', flush=True)
    if r.returncode == 0:
        break
    if not bad:
        print(out[-4000:]); sys.exit(2)
    broken = [f for f in bad if f in protected]
    if broken:
        print('FILES THAT WERE IN NOW FAIL (fix them, nothing was put back for them):')
        for f in broken:
            print('\n'.join(bad[f][:20]))
        sys.exit(3)
    for f, e in bad.items():
        errs.setdefault(f, e)
    cur |= set(bad)
came = sorted(cand - cur)
out_ = sorted(cand & cur)
os.makedirs('target', exist_ok=True)
with open('target/bring-errors.txt', 'w') as fh:
    for f in out_:
        fh.write('\n'.join(errs.get(f, [f + ': (put back: a file it needs stayed out)'])[:30]) + '\n')
print(f'came in: {len(came)}; still out: {len(out_)} (errors in target/bring-errors.txt)')
