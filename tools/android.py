#!/usr/bin/env python3
"""Android steps of the Maven build, run by exec-maven-plugin at generate-sources.

1. Unzips classes.jar (and libs/*.jar) of every AAR that copy-dependencies put in target/aars
   into target/classes, so kotlinc, javac and surefire see them.
2. Copies each AAR's res/ into target/aar-res with the rewrites Debian's aapt (API 29) needs.
3. Runs aapt once: R.java for the app and every library package, and the resource APK.
4. Writes the Robolectric test config (merged manifest, resource APK, package).
"""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
AARS = os.path.join(TARGET, "aars")
CLASSES = os.path.join(TARGET, "classes")
LIB_RES = os.path.join(TARGET, "aar-res")
GEN = os.path.join(TARGET, "generated-sources", "r")
APK = os.path.join(TARGET, "resources.ap_")
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
APP_RES = os.path.join(ROOT, "src", "main", "res")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.melralor.gps.coordinates.lite"


def unzip_classes(aar, zf):
    for name in zf.namelist():
        if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
            with zipfile.ZipFile(zf.open(name)) as jar:
                for entry in jar.namelist():
                    if (entry.endswith(".class") and not entry.startswith("META-INF/")) or entry.endswith(".kotlin_module"):
                        jar.extract(entry, CLASSES)


def qualifier_too_new(folder):
    match = re.search(r"-v(\d+)$", folder)
    return match is not None and int(match.group(1)) >= 30


def rewrite_values(text):
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    macros = dict(re.findall(r"<macro\s+name=\"([^\"]+)\">([^<]*)</macro>", text))
    text = re.sub(r"\s*<macro\s+name=\"[^\"]+\">[^<]*</macro>", "", text)
    for name, value in macros.items():
        text = text.replace("@macro/" + name, value)
    text = re.sub(r"<attr\s+name=\"android:lStar\"\s*/>",
                  '<attr name="android_lStar" format="float"/>', text)
    text = re.sub(r"<attr\s+format=\"[^\"]*\"\s+name=\"(android:[^\"]+)\"", r'<attr name="\1"', text)
    text = re.sub(r"<attr\s+name=\"(android:[^\"]+)\"\s+format=\"[^\"]*\"", r'<attr name="\1"', text)
    text = re.sub(r"<dimen\s+name=\"([^\"]+)\">([^<]*%)</dimen>",
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)

    def dedupe(styleable):
        seen, out = set(), []
        for line in styleable.group(0).split("\n"):
            attr = re.search(r"<attr\s+name=\"([^\"]+)\"", line)
            if attr and "/>" in line:
                if attr.group(1) in seen:
                    continue
                seen.add(attr.group(1))
            out.append(line)
        return "\n".join(out)

    return re.sub(r"<declare-styleable[^>]*>.*?</declare-styleable>", dedupe, text, flags=re.S)


def copy_res(zf, dest):
    macros = {}
    for name in zf.namelist():
        if name.startswith("res/values") and name.endswith(".xml"):
            macros.update(re.findall(r"<macro\s+name=\"([^\"]+)\">([^<]*)</macro>",
                                     zf.read(name).decode("utf-8")))
    for name in zf.namelist():
        if not name.startswith("res/") or name.endswith("/"):
            continue
        parts = name.split("/")
        if len(parts) != 3 or qualifier_too_new(parts[1]):
            continue
        data = zf.read(name)
        if name.endswith(".xml"):
            text = data.decode("utf-8")
            if parts[1].startswith("values"):
                text = rewrite_values(text)
            else:
                text = text.replace('"@id/', '"@+id/')
            for macro, value in macros.items():
                text = text.replace("@macro/" + macro, value)
            data = text.encode("utf-8")
        path = os.path.join(dest, *parts)
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "wb") as out:
            out.write(data)


def main():
    shutil.rmtree(LIB_RES, ignore_errors=True)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    # Hilt skips what an earlier build left in target/classes (its root sentinel, injectors), and
    # kapt's incremental pass drops generated injectors: classes and kapt start from nothing.
    shutil.rmtree(CLASSES, ignore_errors=True)
    for folder in ("kaptStubs", "kapt-classes", os.path.join("generated-sources", "kapt")):
        shutil.rmtree(os.path.join(TARGET, folder), ignore_errors=True)
    os.makedirs(CLASSES)
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(AARS, "*.aar"))):
        with zipfile.ZipFile(aar) as zf:
            unzip_classes(aar, zf)
            manifest = zf.read("AndroidManifest.xml").decode("utf-8")
            package = re.search(r"package=\"([^\"]+)\"", manifest).group(1)
            if any(n.startswith("res/") and not n.endswith("/") for n in zf.namelist()):
                dest = os.path.join(LIB_RES, os.path.basename(aar)[:-4])
                copy_res(zf, dest)
                res_dirs.append(os.path.join(dest, "res"))
                if package not in packages:
                    packages.append(package)
    for extra in sys.argv[1:]:
        if extra not in packages:
            packages.append(extra)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "-M", MANIFEST, "-S", APP_RES]
    for res in res_dirs:
        command += ["-S", res]
    command += ["-I", FRAMEWORK, "-J", GEN, "-F", APK, "--extra-packages", ":".join(packages)]
    subprocess.run(command, check=True)
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as out:
        out.write(f"android_merged_manifest={MANIFEST}\nandroid_resource_apk={APK}\n"
                  f"android_custom_package={APP_PACKAGE}\n")


if __name__ == "__main__":
    main()
