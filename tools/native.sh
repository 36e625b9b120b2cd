#!/bin/bash
# Native stand-ins of the Maven build (exec-maven-plugin, phase generate-sources):
# every stubs/native/NAME.c becomes BUILDDIR/native/libNAME.so, found through java.library.path.
# usage: native.sh BASEDIR BUILDDIR
set -euo pipefail
base=$1 build=$2
out=$build/native; mkdir -p "$out"
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in "$base"/stubs/native/*.c; do
  [ -e "$c" ] || continue
  name=$(basename "$c" .c)
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$name.so" "$c"
done
