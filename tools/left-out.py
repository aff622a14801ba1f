#!/usr/bin/env python3
# Rewrites left-out/: for each first-commit source file that README's 'Left out' names, the blocks of lines taken out of
# it, verbatim, each headed by its first-commit line numbers and why it went. Run from the repo root.
import collections, difflib, os, shutil, subprocess

# Files whose blocks went for another reason than that they can't compile.
why = {"src/main/java/com/caltevex/android/webview/WebViewActivity.kt":
       "replaced by WebViewRetryManager.reset(), which resets the same state under its fields' own names"}

def git(*a):
    return subprocess.run(["git", *a], capture_output=True, text=True, check=True).stdout

first = git("rev-list", "--max-parents=0", "HEAD").split()[-1]
old_files = [p for p in git("ls-tree", "-r", "--name-only", first, "src/main/java").split() if p.endswith((".kt", ".java"))]
shutil.rmtree("left-out", ignore_errors=True)
now = collections.Counter()
for p in git("ls-files", "src", "stubs").split():
    if os.path.isfile(p):
        now.update(l.strip() for l in open(p, errors="replace") if l.strip())
then = collections.Counter()
olds = {}
for p in old_files:
    olds[p] = git("show", f"{first}:{p}").splitlines()
    then.update(l.strip() for l in olds[p] if l.strip())
missing = then - now
readme = open("README.md").read().split("## Left out", 1)[-1]
for p, old in olds.items():
    if not os.path.exists(p) or os.path.basename(p).rsplit(".", 1)[0] not in readme:
        continue
    new = open(p).read().splitlines()
    blocks = []
    sm = difflib.SequenceMatcher(None, [l.strip() for l in old], [l.strip() for l in new], autojunk=False)
    for tag, i1, i2, j1, j2 in sm.get_opcodes():
        lines = [l for l in old[i1:i2] if l.strip()]
        code = [l for l in lines if not l.strip().startswith(("import ", "//", "*", "/*"))]
        # A branch taken out beside a line mended in place is a replace whose new side is a fraction of the old.
        if not (tag == "delete" or tag == "replace" and (j2 - j1) * 4 <= i2 - i1) or len(code) < 5:
            continue
        lost = sum(1 for l in lines if missing[l.strip()] > 0)
        if lost * 2 < len(lines):
            continue
        for l in lines:
            missing[l.strip()] -= 1
        reason = why.get(p, "can't compile (README, 'Left out')")
        blocks.append(f"// first commit, lines {i1 + 1}-{i2}: {reason}\n" + "\n".join(old[i1:i2]))
    if blocks:
        out = os.path.join("left-out", os.path.relpath(p, "src/main/java"))
        os.makedirs(os.path.dirname(out), exist_ok=True)
        with open(out, "w") as f:
            f.write(f"// Taken out of {p}. Not built.\n\n")
            f.write("\n\n".join(blocks) + "\n")
