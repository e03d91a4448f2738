#!/usr/bin/env python3
# Recomputes the compile list in pom.xml: the first-commit files under src/main/java that don't compile
# yet (the older copies listed before it stay out as they are). It compiles all sources (src/main/java,
# stubs/, the generated R) with javac, leaves out each first-commit file that has an error, and repeats
# until the rest compiles. A file that the first commit lacks and that has an error is named, and left
# out of this run only: mend it.
# Usage (after `mvn initialize`): python3 src/build/compile-list.py [build dir, default target]
import os, re, subprocess, sys
root = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
os.chdir(root)
bd = sys.argv[1] if len(sys.argv) > 1 else 'target'
first = subprocess.run(['git', 'rev-list', '--max-parents=0', 'HEAD'], capture_output=True, text=True).stdout.split()[-1]
firsts = set(subprocess.run(['git', 'ls-tree', '-r', '--name-only', first, 'src/main/java'], capture_output=True, text=True).stdout.split())
cpf = os.path.join(bd, 'cp.txt')
subprocess.run(['mvn', '-q', '-Dbuild.dir=' + os.path.abspath(bd), 'dependency:build-classpath', '-Dmdep.outputFile=' + os.path.abspath(cpf)], check=True)
cp = open(cpf).read().strip() + ':' + os.path.join(bd, 'classes')
srcs = []
for d in ('src/main/java', 'stubs', os.path.join(bd, 'generated-sources/r')):
    for dp, _, fs in os.walk(d):
        srcs += [os.path.join(dp, f) for f in fs if f.endswith('.java')]
# Older copies of classes that are built once, in the copy that the program reaches: left out on purpose.
pom = open('pom.xml').read()
older = re.search(r'<!-- OLDER COPIES.*?-->(.*?)<!-- EXCLUDES -->', pom, re.S)
older = set(os.path.join('src/main/java', e) for e in re.findall(r'<exclude>([^<]+)</exclude>', older.group(1))) if older else set()
out, bad, newbad = os.path.join(bd, 'compile-list-out'), set(older), {}
while True:
    todo = [s for s in srcs if s not in bad]
    open(os.path.join(bd, 'srcs.txt'), 'w').write('\n'.join(todo))
    r = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '-encoding', 'UTF-8', '-proc:none', '-d', out, '-cp', cp,
                        '@' + os.path.join(bd, 'srcs.txt')], capture_output=True, text=True)
    errs = set(m.group(1) for m in re.finditer(r'^(\S+\.java):\d+: error:', r.stderr, re.M))
    if not errs:
        break
    for e in errs:
        e = os.path.relpath(e)
        if e in firsts:
            bad.add(e)
        else:
            newbad[e] = [l for l in r.stderr.splitlines() if l.startswith(e)][:5]
            bad.add(e)
    print(f'{len(bad)} left out so far', file=sys.stderr)
for f, ls in sorted(newbad.items()):
    print('NOT FIRST-COMMIT, MEND:', f, *ls, sep='\n  ')
ex = sorted(os.path.relpath(b, 'src/main/java') for b in bad if b in firsts and b not in older)
lines = ''.join(f'                        <exclude>{e}</exclude>\n' for e in ex)
pom = re.sub(r'(<!-- EXCLUDES -->\n).*?(\s*</excludes>)', lambda m: m.group(1) + lines.rstrip('\n') + m.group(2), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
print(f'{len(ex)} of {len(firsts)} first-commit files left out, and {len(older)} older copies')
