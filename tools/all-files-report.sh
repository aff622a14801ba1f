#!/bin/sh
# The all-files report: compiles every file under src/main/java (none left out, in target-all/)
# and writes the error count per file, most first, with the total, to all-files-report.txt.
# kotlinc reports the .kt files; javac's errors in the .java files show once kotlinc has none.
cd "$(dirname "$0")/.." || exit 1
mkdir -p target-all
mvn -B -Pall compile -Dmaven.compiler.showWarnings=false > target-all/compile.log 2>&1
grep -E '^\[ERROR\] (file://)?/.*(\.kt|\.java)(:[0-9]+:[0-9]+|:\[[0-9]+,[0-9]+\])' target-all/compile.log | sort -u \
  | sed -E 's#^\[ERROR\] (file://)?[^ ]*/target-all/included-src/([^: ]+)[:].*#\2#' \
  | sort | uniq -c | sort -rn > target-all/per-file.txt
{
  echo "# all-files report: errors per file (tools/all-files-report.sh)"
  cat target-all/per-file.txt
  printf 'total: %s errors in %s files of %s\n' \
    "$(awk '{s+=$1} END {print s+0}' target-all/per-file.txt)" "$(wc -l < target-all/per-file.txt)" \
    "$(find src/main/java -name '*.kt' -o -name '*.java' | wc -l)"
} > all-files-report.txt
tail -1 all-files-report.txt
