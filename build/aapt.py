#!/usr/bin/env python3
"""Builds the app's resources with Debian's aapt (aapt1) against the API 29 framework.

Usage: aapt.py BASEDIR TARGETDIR EXTRA_PACKAGES

The served AARs (unpacked under TARGET/aar by the pom) carry resources written for aapt2 and newer
framework attributes. They are copied to TARGET/libres with the few changes aapt1 needs:
<id> tags become <item type="id">, material's <macro>s are put in place where used, percent dimens
become fractions, forward @id references become @+id, framework attributes that API 29 lacks
(android:lStar, the -v30 and newer folders) are left out (lStar goes back into the generated R),
and library styleables stop redefining framework attributes. aapt then generates R for the app's
packages and for each library's package, and packs the resource table that Robolectric reads
(TARGET/app-resources.apk), with the assets (aapt -A) that pack_assets gathers in TARGET/assets.
"""
import glob, os, re, shutil, sqlite3, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def newer_than_29(folder):
    m = re.search(r"-v(\d+)$", folder)
    return bool(m) and int(m.group(1)) >= 30


def fix(path, macros):
    with open(path, encoding="utf-8") as f:
        text = f.read()
    new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    new = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', new)
    new = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", new)
    new = re.sub(r'\s*android:lStar="[^"]*"', "", new)
    new = re.sub(r'<dimen name="([^"]+)">(\d+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', new)
    new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", new)
    while "@macro/" in new:
        new = re.sub(r"@macro/(\w+)", lambda m: macros[m.group(1)], new)
    if "/layout" in path:
        new = new.replace('"@id/', '"@+id/')
    if new != text:
        with open(path, "w", encoding="utf-8") as f:
            f.write(new)


def pack_assets(base, target):
    """src/main/assets as they are, plus what is made from the plain text in src/main/asset-sources:
    a folder NAME.zip becomes the zip NAME.zip of its files, a file NAME.sql the SQLite database NAME."""
    assets = os.path.join(target, "assets")
    shutil.rmtree(assets, ignore_errors=True)
    shutil.copytree(os.path.join(base, "src", "main", "assets"), assets)
    sources = os.path.join(base, "src", "main", "asset-sources")
    for root, dirs, files in os.walk(sources):
        out = os.path.join(assets, os.path.relpath(root, sources))
        os.makedirs(out, exist_ok=True)
        for d in [d for d in dirs if d.endswith(".zip")]:
            dirs.remove(d)
            with zipfile.ZipFile(os.path.join(out, d), "w", zipfile.ZIP_DEFLATED) as z:
                for r, _, fs in sorted(os.walk(os.path.join(root, d))):
                    for f in sorted(fs):
                        z.write(os.path.join(r, f), os.path.relpath(os.path.join(r, f), os.path.join(root, d)))
        for f in [f for f in files if f.endswith(".sql")]:
            db = sqlite3.connect(os.path.join(out, f[:-4]))
            db.executescript(open(os.path.join(root, f), encoding="utf-8").read())
            db.commit()
            db.close()
    return assets


def main():
    base, target, extra = sys.argv[1], sys.argv[2], sys.argv[3]
    libres = os.path.join(target, "libres")
    shutil.rmtree(libres, ignore_errors=True)
    res_dirs, packages = [], extra.split(":")
    for aar in sorted(glob.glob(os.path.join(target, "aar", "*"))):
        res = os.path.join(aar, "res")
        if not os.path.isdir(res) or not os.listdir(res):
            continue
        out = os.path.join(libres, os.path.basename(aar))
        shutil.copytree(res, out, ignore=lambda d, names: [n for n in names if newer_than_29(n)])
        res_dirs.append(out)
        manifest = open(os.path.join(aar, "AndroidManifest.xml"), encoding="utf-8").read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    macros = {}
    for values in glob.glob(os.path.join(libres, "*", "values", "*.xml")):
        macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(values, encoding="utf-8").read()))
    for path in glob.glob(os.path.join(libres, "*", "*", "*.xml")):
        fix(path, macros)
    gen = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"), "-I", FRAMEWORK,
           "-S", os.path.join(base, "src", "main", "res")]
    for d in res_dirs:
        cmd += ["-S", d]
    cmd += ["-A", pack_assets(base, target)]
    cmd += ["--extra-packages", ":".join(packages), "-J", gen, "-F", os.path.join(target, "app-resources.apk")]
    subprocess.run(cmd, check=True)
    # androidx.core reads android:lStar (0x01010647, API 31) through ColorStateListItem: put it back.
    for r in glob.glob(os.path.join(gen, "**", "R.java"), recursive=True):
        text = open(r, encoding="utf-8").read()
        new = re.sub(r"(ColorStateListItem = \{\s*0x010101a5, 0x0101031f,)", r"\1 0x01010647,", text)
        if new != text:
            new = re.sub(r"(ColorStateListItem_(?:alpha|lStar) = )(\d+)", lambda m: m.group(1) + str(int(m.group(2)) + 1), new)
            new = new.replace("int ColorStateListItem_alpha =", "int ColorStateListItem_android_lStar = 2;\n        public static final int ColorStateListItem_alpha =")
            open(r, "w", encoding="utf-8").write(new)


if __name__ == "__main__":
    main()
