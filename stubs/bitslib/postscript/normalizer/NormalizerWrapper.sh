#!/bin/sh
# Stand-in for the maker's NormalizerWrapper.sh, which runs its PostScript-to-PDF normalizer (not
# available; not rebuilt). As rip/Normalizer calls it:
#   NormalizerWrapper.sh -S TMPDIR -B JOBOPTIONS [-H FONTCACHE] -O OUTDIR -P PROFILESDIR INPUT
# it hands the job on to Debian's Ghostscript (pdfwrite): the job options file (distiller
# parameters and page device settings) runs before the input; the PDF is OUTDIR/<input without
# its suffix>.pdf.
tmp= opts= out=. fonts=
while [ $# -gt 1 ]; do
  case "$1" in
    -S) tmp=$2; shift 2 ;;
    -B) opts=$2; shift 2 ;;
    -H) fonts=$2; shift 2 ;;
    -O) out=$2; shift 2 ;;
    -P) shift 2 ;;
    *) break ;;
  esac
done
[ $# -eq 1 ] || { echo "usage: NormalizerWrapper.sh -S dir -B joboptions [-H fontcache] -O dir -P dir input" >&2; exit 2; }
in=$1
name=$(basename "$in")
name=${name%.*}
set --
[ -n "$fonts" ] && set -- -sFONTPATH="$fonts"
[ -n "$opts" ] && set -- "$@" -f "$opts"
cd "${tmp:-.}" || exit 1
exec gs -q -dBATCH -dNOPAUSE -dSAFER -sDEVICE=pdfwrite -sOutputFile="${out%/}/$name.pdf" "$@" -f "$in"
