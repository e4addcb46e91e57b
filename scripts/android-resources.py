#!/usr/bin/env python3
"""Android part of the Maven build, run at generate-sources.

1. Unpacks every AAR that maven-dependency-plugin copied to target/aars: its classes.jar and
   libs/*.jar go into target/classes (so they are on the compile and test class paths), its
   res/ is patched into a form that Debian's aapt (v1) accepts.
2. Writes res/values/public.xml and ids.xml into target/generated-res, pinning every resource of
   src/main/res to the id that the committed R.java files give it.
3. Runs aapt over the manifest, src/main/res and the libraries' resources into
   target/resources.apk, the apk that Robolectric loads.
4. Writes the R classes of the library packages into target/generated-sources/r: one full R
   (library.resources.R, nested types as interfaces) and, per library package, a small R whose
   nested classes implement those interfaces. The app's own R.java is committed and stays.
5. Writes Robolectric's test_config.properties.

Usage: android-resources.py <project dir> <target dir>
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "quabelia.city.driver"
FULL_R_PACKAGE = "library.resources"

base, target = os.path.abspath(sys.argv[1]), os.path.abspath(sys.argv[2])
manifest = os.path.join(base, "src/main/AndroidManifest.xml")
app_res = os.path.join(base, "src/main/res")
committed_r = [os.path.join(base, "src/main/java/quabelia/city/driver/R.java"),
               os.path.join(base, "src/main/java/androidx/lifecycle/runtime/R.java")]
committed_r_packages = {APP_PACKAGE, "androidx.lifecycle.runtime"}
aar_work = os.path.join(target, "aar")
generated_res = os.path.join(target, "generated-res")
r_out = os.path.join(target, "generated-sources/r")
apk = os.path.join(target, "resources.apk")


def unpack_aars():
    """Returns [(package, patched res dir or None)] for every AAR."""
    libraries = []
    classes = os.path.join(target, "classes")
    os.makedirs(classes, exist_ok=True)
    for aar in sorted(glob.glob(os.path.join(target, "aars", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(aar_work, name)
        stamp = os.path.join(out, ".unpacked")
        if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        for entry in z.namelist():
                            if not entry.startswith("META-INF/") or entry.startswith("META-INF/services/"):
                                z.extract(entry, classes)
            if os.path.isdir(os.path.join(out, "res")):
                patch_res(os.path.join(out, "res"))
            open(stamp, "w").close()
        with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        res = os.path.join(out, "res")
        has_res = os.path.isdir(res) and any(os.scandir(res))
        libraries.append((package, res if has_res else None))
    return libraries


def patch_res(res):
    """The four text changes that aapt v1 needs in resources made for aapt2."""
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        folder = os.path.basename(os.path.dirname(path))
        with open(path, encoding="utf-8") as f:
            text = f.read()
        patched = text
        if folder.startswith("values"):
            patched = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', patched)
            patched = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", patched)
            patched = re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", patched)
            patched = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                             r'<item type="dimen" name="\1" format="fraction">\2</item>', patched)
        if folder.startswith("layout"):
            patched = patched.replace('"@id/', '"@+id/')
        if patched != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(patched)


def committed_ids():
    """{(type, name): id} from the committed R.java files."""
    ids = {}
    for path in committed_r:
        kind = None
        with open(path, encoding="utf-8") as f:
            for line in f:
                m = re.search(r"static final class (\w+)", line)
                if m:
                    kind = m.group(1)
                    continue
                m = re.search(r"public static int (\w+) = (-?\d+);", line)
                if m:
                    ids[(kind, m.group(1))] = int(m.group(2)) & 0xFFFFFFFF
    return ids


def existing_resources():
    """{(type, R name): XML name} of the resources defined in src/main/res."""
    found = {}
    for folder in glob.glob(os.path.join(app_res, "*")):
        kind = os.path.basename(folder).split("-")[0]
        for path in glob.glob(os.path.join(folder, "*")):
            if kind != "values":
                name = os.path.basename(path).split(".")[0]
                found[(kind, name)] = name
                if kind in ("layout", "menu") or path.endswith(".xml"):
                    with open(path, encoding="utf-8") as f:
                        for new_id in re.findall(r'"@\+id/(\w+)"', f.read()):
                            found[("id", new_id)] = new_id
                continue
            with open(path, encoding="utf-8") as f:
                text = f.read()
            for tag, name in re.findall(r'<(string|color|dimen|style|string-array|array|integer|bool|plurals)\s+name="([^"]+)"', text):
                kind_of = {"string-array": "array"}.get(tag, tag)
                found[(kind_of, name.replace(".", "_"))] = name
            for kind_of, name in re.findall(r'<item\s+type="(\w+)"\s+name="([^"]+)"', text):
                found[(kind_of, name)] = name
            for name, kind_of in re.findall(r'<item\s+name="([^"]+)"\s+type="(\w+)"', text):
                found[(kind_of, name)] = name
    return found


def write_public_xml():
    ids = committed_ids()
    found = existing_resources()
    os.makedirs(os.path.join(generated_res, "values"), exist_ok=True)
    public, declared_ids = [], []
    for (kind, name), value in sorted(ids.items()):
        if kind == "id" and (kind, name) in found or (kind == "id" and name == "view_tree_lifecycle_owner"):
            declared_ids.append(name)
        if (kind, name) in found or (kind == "id" and name == "view_tree_lifecycle_owner"):
            xml_name = found.get((kind, name), name)
            public.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, xml_name, value))
    with open(os.path.join(generated_res, "values", "public.xml"), "w", encoding="utf-8") as f:
        f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n%s\n</resources>\n" % "\n".join(public))
    with open(os.path.join(generated_res, "values", "ids.xml"), "w", encoding="utf-8") as f:
        f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n%s\n</resources>\n"
                % "\n".join('    <item type="id" name="%s"/>' % n for n in declared_ids))


def run_aapt(libraries):
    full_r = os.path.join(target, "r-full")
    shutil.rmtree(full_r, ignore_errors=True)
    os.makedirs(full_r)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "-M", manifest, "-S", app_res, "-S", generated_res]
    for _, res in libraries:
        if res:
            command += ["-S", res]
    command += ["-I", FRAMEWORK_RES, "--custom-package", FULL_R_PACKAGE, "-J", full_r, "-F", apk]
    subprocess.run(command, check=True)
    return os.path.join(full_r, *FULL_R_PACKAGE.split("."), "R.java")


def write_r_classes(full_r_path, libraries):
    shutil.rmtree(r_out, ignore_errors=True)
    with open(full_r_path, encoding="utf-8") as f:
        text = f.read()
    # Nested classes become interfaces: their fields are then inherited by the small R classes.
    text = re.sub(r"public static final class (\w+) \{", r"public interface \1 {", text)
    text = text.replace("public static final int", "int")
    text = re.sub(r"public final class R \{", "public interface R {", text)
    kinds = re.findall(r"public interface (\w+) \{", text)
    kinds = [k for k in kinds if k != "R"]
    path = os.path.join(r_out, *FULL_R_PACKAGE.split("."), "R.java")
    os.makedirs(os.path.dirname(path))
    with open(path, "w", encoding="utf-8") as f:
        f.write(text)
    for package in sorted({p for p, _ in libraries} - committed_r_packages):
        nested = "\n".join("    public static final class %s implements %s.R.%s {}" % (k, FULL_R_PACKAGE, k)
                           for k in kinds)
        path = os.path.join(r_out, *package.split("."), "R.java")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "w", encoding="utf-8") as f:
            f.write("package %s;\n\npublic final class R {\n%s\n}\n" % (package, nested))


def write_test_config():
    path = os.path.join(target, "test-classes", "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (manifest, apk, APP_PACKAGE))


def main():
    libraries = unpack_aars()
    write_public_xml()
    full_r = run_aapt(libraries)
    write_r_classes(full_r, libraries)
    write_test_config()


main()
