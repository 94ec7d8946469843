#!/bin/bash
# build.sh JAVA_HOME BITSLIB -- builds the native stand-in libraries of stubs/ into BITSLIB/java/lib
# and copies the outside-program stand-ins and the data files into the bitslib tree.
# Called by the Maven build (pom.xml, phase compile).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
jh=$1
out=$2
lib=$out/java/lib
mkdir -p "$lib" "$out/bin"
cc() { # cc OUTPUT LIBS... -- SOURCES from the folder named like the library
  local so=$1; shift
  local name=${so%.so}
  gcc -shared -fPIC -O2 -Wall -I"$jh/include" -I"$jh/include/linux" -o "$lib/$so" "$here/$name"/*.c "$@"
}
cc libartcom2java.so
