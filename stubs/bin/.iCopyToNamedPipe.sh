#!/bin/sh
# Stand-in for the maker's .iCopyToNamedPipe.sh (not available): copies an image into a named
# pipe with ICopy, as std/image/ICopyRasterImageFileReader calls it: [-x4] INPUT FIFO
# (-x4: CMYK only).
z=
if [ "$1" = -x4 ]; then z=-z4; shift; fi
exec "$(dirname "$0")/ICopy" -x0 $z "$1" "$2"
