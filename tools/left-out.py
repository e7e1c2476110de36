#!/usr/bin/env python3
"""Works out the build's left-out list: the files of src/main/java that do not compile yet.

Compiles src/main/java + stubs/main with kotlinc (1.9.24) and then javac, directly (no Maven), drops every
file that has an error, and repeats until what is left compiles; then writes the list between the
BEGIN/END LEFT-OUT markers of app/pom.xml, keeping the reason comments already there.
Needs `mvn -q compile` first (aars/target/classes, and R.java after every change of res/); it may fail.
LEFT_OUT_WORK names another work folder, so that two runs can go on at once.
usage: tools/left-out.py [--dry]
"""
import os, re, subprocess, sys, glob, shutil
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
m2 = os.path.expanduser('~/.m2/repository')
work = os.environ.get('LEFT_OUT_WORK') or os.path.join(root, 'app', 'target', 'left-out')
os.makedirs(work, exist_ok=True)

def jar(g, a, v):
    return f"{m2}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.jar"

kc = ':'.join([jar('org.jetbrains.kotlin', 'kotlin-compiler', '1.9.24'), jar('org.jetbrains.kotlin', 'kotlin-stdlib', '1.9.24'),
               jar('org.jetbrains.kotlin', 'kotlin-script-runtime', '1.9.24'), jar('org.jetbrains.kotlin', 'kotlin-reflect', '1.6.10'),
               jar('org.jetbrains.intellij.deps', 'trove4j', '1.0.20200330'), jar('org.jetbrains', 'annotations', '13.0')])
cpfile = os.path.join(work, 'classpath.txt')
if not os.path.exists(cpfile):
    subprocess.run(['mvn', '-q', 'dependency:build-classpath', f'-Dmdep.outputFile={cpfile}', '-Dmdep.includeScope=compile',
                    '-pl', 'aars'], cwd=root, check=True)
cp = [os.path.join(root, 'aars', 'target', 'classes')] + open(cpfile).read().strip().split(':')
app_pom = open(os.path.join(root, 'app', 'pom.xml')).read()
for g, a, v in re.findall(r'<dependency><groupId>([^<]+)</groupId><artifactId>([^<]+)</artifactId><version>([^<]+)</version>', app_pom):
    if a not in ('junit', 'robolectric'):
        cp.append(jar(g, a, v))
cp.append(jar('org.robolectric', 'android-all', '15-robolectric-14663667-2'))
# transitive jars of the app's own jar dependencies
cp += [jar('com.squareup.okio', 'okio', '1.17.2')]
rcls = os.path.join(work, 'r-classes')
rs = glob.glob(os.path.join(root, 'app/target/generated-sources/r/**/*.java'), recursive=True)
if not os.path.isdir(rcls) or max(map(os.path.getmtime, rs)) > os.path.getmtime(rcls):
    shutil.rmtree(rcls, ignore_errors=True)
    subprocess.run(['javac', '-nowarn', '-d', rcls] + rs, check=True)
cp.append(rcls)

src = os.path.join(root, 'src', 'main', 'java')
stubs = os.path.join(root, 'stubs', 'main')
files = sorted(glob.glob(src + '/**/*.kt', recursive=True) + glob.glob(src + '/**/*.java', recursive=True))
stubfiles = sorted(glob.glob(stubs + '/**/*.kt', recursive=True) + glob.glob(stubs + '/**/*.java', recursive=True))
out = {}
pre = re.search(r'<!-- BEGIN LEFT-OUT -->\n(.*?)^[ \t]*<!-- END LEFT-OUT -->', app_pom, re.S | re.M)
for line in (pre.group(1).split('\n') if pre else []):
    m = re.search(r'<exclude name="([^"]+)"/>\s*(?:<!--\s*(.*?)\s*-->)?', line)
    if m:
        out[m.group(1)] = m.group(2) or ''
# files the first commit keeps out on purpose (reason starts with "keep:") stay out
left = {f for f in files if os.path.relpath(f, src) in out and out[os.path.relpath(f, src)].startswith('keep:')}
why = {f: out[os.path.relpath(f, src)] for f in left}

def kotlinc(kt, java):
    d = os.path.join(work, 'kout'); shutil.rmtree(d, ignore_errors=True)
    args = ['java', '-Xmx3g', '-cp', kc, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '-no-stdlib', '-no-reflect',
            '-jvm-target', '17', '-Xnullability-annotations=@android.annotation:warn', '-nowarn',
            '-classpath', ':'.join(cp), '-d', d] + kt + java
    r = subprocess.run(args, capture_output=True, text=True)
    return r.returncode, r.stdout + r.stderr

def javac(java):
    d = os.path.join(work, 'jout'); shutil.rmtree(d, ignore_errors=True)
    r = subprocess.run(['javac', '-nowarn', '-proc:none', '-encoding', 'UTF-8', '-Xmaxerrs', '100000', '-d', d, '-cp',
                        ':'.join(cp + [os.path.join(work, 'kout')])] + java, capture_output=True, text=True)
    return r.returncode, r.stdout + r.stderr

while True:
    cur = [f for f in files if f not in left] + stubfiles
    kt = [f for f in cur if f.endswith('.kt')]; java = [f for f in cur if f.endswith('.java')]
    rc, log = kotlinc(kt, java)
    errs = re.findall(r'^(\S+?\.kt):\d+:\d+: error: (.*)$', log, re.M)
    bad = {os.path.abspath(f) for f, _ in errs}
    if rc != 0 and not bad:
        print(log[-3000:]); sys.exit('kotlinc failed without file errors')
    if not bad:
        rc, log = javac(java)
        errs = re.findall(r'^(\S+?\.java):\d+: error: (.*)$', log, re.M)
        bad = {os.path.abspath(f) for f, _ in errs}
        if rc != 0 and not bad:
            print(log[-3000:]); sys.exit('javac failed without file errors')
    bad_stubs = [b for b in bad if b.startswith(stubs)]
    if bad_stubs:
        print(log[-5000:]); sys.exit('stubs/ does not compile: ' + ', '.join(bad_stubs))
    if not bad:
        break
    print(f'{len(bad)} more files with errors', flush=True)
    open(os.path.join(work, 'last.log'), 'a').write(log)
    for f, e in reversed(errs):
        why[os.path.abspath(f)] = e.strip()
    left |= bad

rel = sorted(os.path.relpath(f, src) for f in left)
print(f'{len(files) - len(rel)} of {len(files)} first-commit files compile; {len(rel)} left out')
if '--dry' not in sys.argv:
    def reason(r):
        return why[os.path.join(src, r)].replace('--', '-').replace('<', '(').replace('>', ')')[:150]
    body = ''.join(f'                    <exclude name="{r}"/> <!-- {reason(r)} -->\n' for r in rel)
    p = os.path.join(root, 'app', 'pom.xml')
    s = open(p).read()
    s = re.sub(r'(<!-- BEGIN LEFT-OUT -->\n).*?(^[ \t]*<!-- END LEFT-OUT -->)', lambda m: m.group(1) + body + m.group(2), s, flags=re.S | re.M)
    open(p, 'w').write(s)
    p = os.path.join(root, 'README.md')
    s = open(p).read()
    body = ''.join(f'- `{r}`: {reason(r)}\n' for r in rel)
    s = re.sub(r'(<!-- BEGIN LEFT-OUT -->\n).*?(^<!-- END LEFT-OUT -->)', lambda m: m.group(1) + body + m.group(2), s, flags=re.S | re.M)
    open(p, 'w').write(s)
