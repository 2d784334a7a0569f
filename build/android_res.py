#!/usr/bin/env python3
"""Build step before kotlinc/javac: unpacks the AARs (classes into target/classes), patches their res/
for Debian's aapt1, runs aapt and writes R.

usage: android_res.py BASEDIR BUILDDIR
"""
import glob, os, re, shutil, subprocess, sys, zipfile

base, target = sys.argv[1], sys.argv[2]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"

# 1. AARs: unpack, classes into target/classes
classes = os.path.join(target, "classes")
os.makedirs(classes, exist_ok=True)
res_dirs, packages = [], []
for aar in sorted(glob.glob(os.path.join(target, "aar-files", "*.aar"))):
    dest = os.path.join(target, "aars", os.path.basename(aar)[:-4])
    shutil.rmtree(dest, ignore_errors=True)
    zipfile.ZipFile(aar).extractall(dest)
    for jar in [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar")):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for n in z.namelist():
                    if not n.endswith("/") and (not n.startswith("META-INF/") or n.endswith(".kotlin_module")) and not n.endswith("module-info.class"):
                        z.extract(n, classes)
    manifest = open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8").read()
    packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    res = os.path.join(dest, "res")
    if os.path.isdir(res) and any(os.scandir(res)):
        res_dirs.append(res)

# 2. patches for aapt1
def rewrite(path, fn):
    text = open(path, encoding="utf-8").read()
    new = fn(text)
    if new != text:
        open(path, "w", encoding="utf-8").write(new)

ATTR = re.compile(r'<attr\s[^>]*?name="([^"]+)"[^>]*?(?:/>|>[\s\S]*?</attr>)')

def styleable(text):
    def fix(m):
        kept = {}
        for a in ATTR.finditer(m.group(0)):
            name, el = a.group(1), a.group(0)
            if name == "android:lStar":
                continue
            if name.startswith("android:"):
                el = re.sub(r'\s+format="[^"]*"', "", el)
            if name not in kept or ("format=" in el and "format=" not in kept[name]):
                kept[name] = el  # keep the defining copy of a repeated attr
        head = re.match(r"<declare-styleable[^>]*>", m.group(0)).group(0)
        return head + "".join(kept.values()) + "</declare-styleable>"
    return re.sub(r"<declare-styleable[^>]*[^/]>[\s\S]*?</declare-styleable>", fix, text)

for res in res_dirs:
    for d in glob.glob(os.path.join(res, "*-v3[0-9]*")):
        shutil.rmtree(d)
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        folder = os.path.basename(os.path.dirname(path))
        if folder.startswith("values"):
            rewrite(path, lambda t: styleable(re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>',
                re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', t))))
        else:
            rewrite(path, lambda t: t.replace('"@id/', '"@+id/'))
            if folder.startswith("color"):
                rewrite(path, lambda t: t if "android:lStar" not in t else t.replace("android:lStar=", "app:lStar=").replace(
                    "xmlns:android=", 'xmlns:app="http://schemas.android.com/apk/res-auto" xmlns:android=', 1)
                    if "xmlns:app=" not in t else t.replace("android:lStar=", "app:lStar="))

# 3. aapt, then R for the app and each library package
gen = os.path.join(target, "generated-sources", "r")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "-M", os.path.join(base, "src/main/AndroidManifest.xml"), "-I", FRAMEWORK, "-J", gen,
       "-F", os.path.join(target, "resources.ap_"), "-S", os.path.join(base, "src/main/res")]
for res in res_dirs:
    cmd += ["-S", res]
subprocess.run(cmd, check=True)
r_path = os.path.join(gen, "app", "data", "R.java")
r = open(r_path, encoding="utf-8").read().replace("public static final class", "public static class")
m = re.search(r"public static final int ColorStateListItem_lStar\s*=\s*(\d+);", r)
if m:
    r = r.replace(m.group(0), m.group(0) + "\n        public static final int ColorStateListItem_android_lStar=%s;" % m.group(1))
open(r_path, "w", encoding="utf-8").write(r)
inner = re.findall(r"public static class (\w+) \{", r)
for pkg in set(packages) - {"app.data"}:
    d = os.path.join(gen, *pkg.split("."))
    os.makedirs(d, exist_ok=True)
    body = "".join("    public static final class %s extends app.data.R.%s {}\n" % (c, c) for c in inner)
    open(os.path.join(d, "R.java"), "w").write("package %s;\n\npublic final class R {\n%s}\n" % (pkg, body))
