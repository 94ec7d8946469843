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
cc libartcom2java.so -llcms2
cc libmypopen.so
cc libdctencode.so -ljpeg
cc libprotect.so
gcc -O2 -Wall -o "$out/bin/ICopy" "$here/icopy/icopy.c" -ltiff -ljpeg
ln -sf ICopy "$out/bin/AIFtag"
for n in GFilter GenFilt ImgFork; do ln -sf ICopy "$out/bin/$n"; done

# data files and outside-program stand-ins
cp -r "$here/bitslib/." "$out/"
cp -P "$here/bin/"* "$here/bin/".[!.]* "$out/bin/"
chmod +x "$out/bin/"*
uname -m > "$out/ARCH"
# ICC profiles from Debian's packages (ghostscript's CMYK ones, icc-profiles-free)
mkdir -p "$out/profiles"
for p in /usr/share/color/icc/ghostscript/*.icc /usr/share/color/icc/*.icc; do
  [ -e "$p" ] && ln -sf "$p" "$out/profiles/"
done
ln -sf default_cmyk.icc "$out/profiles/GenericCMYK_Webcheck.icc"
ln -sf default_rgb.icc "$out/profiles/ColorMatchRGB.icc"
# the RIP's init folder: screens (none beyond the standard one) and the spot colours of
# env/pantone.ctt as the PostScript dictionary std/ps/PantoneDict reads
init=$out/postscript/level3/PSInitFiles
mkdir -p "$init/halftones" "$init/threshold"
awk 'BEGIN { print "% spot colours: C M Y K in percent, made from env/pantone.ctt"; print "<<" }
     /^#/ || NF < 5 { next }
     { name = $5; for (i = 6; i <= NF; i++) name = name " " $i
       printf "(%s) cvn [%s %s %s %s]\n", name, $1, $2, $3, $4 }
     END { print ">>" }' "$here/bitslib/env/pantone.ctt" > "$init/pantone.ps"
