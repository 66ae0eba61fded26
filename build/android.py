#!/usr/bin/env python3
"""Build step for the Android parts that Maven has no plugin for (called from pom.xml).

Unpacks every AAR in target/aars, merges their classes into target/aar-classes, rewrites the
aapt2-style values files that Debian's aapt cannot read, and links the app's resources together
with the libraries' with aapt. That gives target/app.ap_ (read by Robolectric) and the R classes
of the libraries in target/generated-sources/r. The app's R.java (and coil's) are committed, so
their generated copies are dropped.
"""
import os, re, shutil, subprocess, sys, zipfile

root = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.join(root, "target")
aars = os.path.join(target, "aars")
unpacked = os.path.join(target, "aar")
classes = os.path.join(target, "aar-classes")
gen = os.path.join(target, "generated-sources", "r")
framework = "/usr/share/android-framework-res/framework-res.apk"
committed_r = ["kz/mirevel/bureau/R.java", "coil/base/R.java"]

os.makedirs(unpacked, exist_ok=True)
fresh_classes = not os.path.isdir(classes)
os.makedirs(classes, exist_ok=True)
packages, res_dirs = [], []
for name in sorted(os.listdir(aars)):
    if not name.endswith(".aar"):
        continue
    out = os.path.join(unpacked, name[:-4])
    if not os.path.isdir(out):
        with zipfile.ZipFile(os.path.join(aars, name)) as z:
            z.extractall(out)
        values = os.path.join(out, "res")
        for d, _, files in os.walk(values):
            for f in files:
                if d.split(os.sep)[-1].startswith("values") and f.endswith(".xml"):
                    p = os.path.join(d, f)
                    text = open(p, encoding="utf-8").read()
                    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                    text = re.sub(r'<attr name="android:lStar"\s*/>', "", text)
                    open(p, "w", encoding="utf-8").write(text)
    if fresh_classes:
        jars = [os.path.join(out, "classes.jar")]
        libs = os.path.join(out, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
        for jar in jars:
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes)
    manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    res = os.path.join(out, "res")
    if os.path.isdir(res) and os.listdir(res):
        res_dirs.append(res)
    r_txt = os.path.join(out, "R.txt")
    if os.path.isfile(r_txt) and os.path.getsize(r_txt) > 0 and package not in packages:
        packages.append(package)

shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
       "-M", os.path.join(root, "src", "main", "AndroidManifest.xml"),
       "-S", os.path.join(root, "src", "main", "res")]
for res in res_dirs:
    cmd += ["-S", res]
cmd += ["-I", framework, "-J", gen, "-F", os.path.join(target, "app.ap_"),
        "--extra-packages", ":".join(p for p in packages if p != "kz.mirevel.bureau")]
subprocess.run(cmd, check=True)
for r in committed_r:
    path = os.path.join(gen, r)
    if os.path.exists(path):
        os.remove(path)
