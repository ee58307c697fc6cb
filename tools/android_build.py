#!/usr/bin/env python3
"""Android parts of the plain Maven build (see README).

  setup  Makes the Maven build extension that puts type `aar` on the class path, lists the
         dependency graph, fetches every AAR in it, puts each AAR's classes.jar into the file
         repository .aar/repo at the AAR's own coordinates and unpacks its res/ into .aar/res.
  aapt   Runs aapt over src/main/res and the AAR resources: writes R.java files under
         target/generated-sources/aapt and the resource apk target/resources.ap_.
"""
import hashlib
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
AAR = os.path.join(ROOT, ".aar")
REPO = os.path.join(AAR, "repo")
RES = os.path.join(AAR, "res")
LIBS = os.path.join(AAR, "libs.txt")
M2 = os.environ.get("MAVEN_LOCAL_REPO", os.path.expanduser("~/.m2/repository"))
ANSI = re.compile(r"\x1b\[[0-9;]*m")

COMPONENTS = """<component-set><components><component>
<role>org.apache.maven.artifact.handler.ArtifactHandler</role>
<role-hint>aar</role-hint>
<implementation>org.apache.maven.artifact.handler.DefaultArtifactHandler</implementation>
<configuration><type>aar</type><extension>jar</extension><language>java</language>
<addedToClasspath>true</addedToClasspath></configuration>
</component></components></component-set>
"""


def mvn(args, cwd=ROOT):
    run = subprocess.run(["mvn", "-B"] + args, cwd=cwd, capture_output=True, text=True)
    out = ANSI.sub("", run.stdout + run.stderr)
    if run.returncode != 0:
        sys.stderr.write(out)
        sys.exit("mvn " + " ".join(args) + " failed")
    return out


def put(group, artifact, version, ext, data):
    folder = os.path.join(REPO, *group.split("."), artifact, version)
    os.makedirs(folder, exist_ok=True)
    path = os.path.join(folder, "%s-%s.%s" % (artifact, version, ext))
    with open(path, "wb") as f:
        f.write(data)
    with open(path + ".sha1", "w") as f:
        f.write(hashlib.sha1(data).hexdigest())


def make_extension():
    jar = os.path.join(AAR, "aar-handler.jar")
    os.makedirs(AAR, exist_ok=True)
    with zipfile.ZipFile(jar, "w") as z:
        z.writestr("META-INF/plexus/components.xml", COMPONENTS)
    with open(jar, "rb") as f:
        put("local.build", "aar-handler", "1", "jar", f.read())
    pom = ('<project><modelVersion>4.0.0</modelVersion><groupId>local.build</groupId>'
           '<artifactId>aar-handler</artifactId><version>1</version></project>')
    put("local.build", "aar-handler", "1", "pom", pom.encode())


def local_path(g, a, v, ext):
    return os.path.join(M2, *g.split("."), a, v, "%s-%s.%s" % (a, v, ext))


def fix_values(text):
    """aapt1 takes neither <id name=".."/> nor a format on a re-declared android: attr."""
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", text)
    return text


def unpack(g, a, v):
    """classes.jar into the file repository, res/ into .aar/res; returns (res dir, package)."""
    with zipfile.ZipFile(local_path(g, a, v, "aar")) as z:
        names = z.namelist()
        put(g, a, v, "jar", z.read("classes.jar") if "classes.jar" in names else empty_jar())
        manifest = z.read("AndroidManifest.xml").decode("utf-8", "replace")
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        rtxt = z.read("R.txt").decode() if "R.txt" in names else ""
        target = os.path.join(RES, "%s__%s" % (g, a))
        shutil.rmtree(target, ignore_errors=True)
        for n in names:
            if n.startswith("res/") and not n.endswith("/"):
                out = os.path.join(target, n)
                os.makedirs(os.path.dirname(out), exist_ok=True)
                data = z.read(n)
                if n.startswith("res/values") and n.endswith(".xml"):
                    data = fix_values(data.decode("utf-8")).encode("utf-8")
                with open(out, "wb") as f:
                    f.write(data)
    res = os.path.join(target, "res")
    return (res if os.path.isdir(res) else "-", package if rtxt.strip() else "-")


def empty_jar():
    import io
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w") as z:
        z.writestr("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n")
    return buf.getvalue()


def packaging(g, a, v):
    path = local_path(g, a, v, "pom")
    if not os.path.exists(path):
        return "jar"
    m = re.search(r"<packaging>\s*([^<\s]+)\s*</packaging>", open(path, encoding="utf-8", errors="replace").read())
    return m.group(1) if m else "jar"


def setup():
    make_extension()
    listing = os.path.join(AAR, "deps.txt")
    mvn(["-q", "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:collect",
         "-DoutputFile=" + listing, "-DexcludeReactor=false"])
    coords = []
    for line in open(listing, encoding="utf-8"):
        parts = line.strip().split(" ")[0].split(":")
        if len(parts) >= 5:
            g, a, t, v = parts[0], parts[1], parts[2], parts[-2]
            if (t == "aar" or packaging(g, a, v) == "aar") and (g, a, v) not in coords:
                coords.append((g, a, v))
    fetch = [c for c in coords if not os.path.exists(local_path(*c, "aar"))]
    if fetch:
        folder = os.path.join(AAR, "fetch")
        os.makedirs(folder, exist_ok=True)
        deps = "".join("<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version>"
                       "<type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
                       "</exclusion></exclusions></dependency>" % c for c in fetch)
        with open(os.path.join(folder, "pom.xml"), "w") as f:
            f.write("<project><modelVersion>4.0.0</modelVersion><groupId>local.build</groupId>"
                    "<artifactId>fetch</artifactId><version>1</version><dependencies>%s</dependencies>"
                    "</project>" % deps)
        mvn(["-q", "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:resolve"], cwd=folder)
    with open(LIBS, "w") as f:
        for g, a, v in coords:
            res, package = unpack(g, a, v)
            f.write("%s %s\n" % (res, package))
    print("AARs: %d, in %s" % (len(coords), LIBS))


def aapt():
    if not os.path.exists(LIBS):
        sys.exit("run `python3 tools/android_build.py setup` first")
    target = os.path.join(ROOT, "target")
    gen = os.path.join(target, "generated-sources", "aapt")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"), "-S", os.path.join(ROOT, "src/main/res")]
    packages = []
    for line in open(LIBS, encoding="utf-8"):
        res, package = line.split()
        if res != "-":
            cmd += ["-S", res]
        if package != "-" and package not in packages and package != "com.cw.gamebox":
            packages.append(package)
    assets = os.path.join(ROOT, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", "/usr/share/android-framework-res/framework-res.apk", "-J", gen,
            "-F", os.path.join(target, "resources.ap_")]
    if packages:
        cmd += ["--extra-packages", ":".join(packages)]
    run = subprocess.run(cmd)
    if run.returncode != 0:
        sys.exit("aapt failed")


if __name__ == "__main__":
    {"setup": setup, "aapt": aapt}[sys.argv[1] if len(sys.argv) > 1 else "setup"]()
