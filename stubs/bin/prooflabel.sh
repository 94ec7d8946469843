#!/bin/sh
# Stand-in for the maker's prooflabel.sh (not available): renders a label text as a gray image
# and hands it to a command on its standard input, as tools/OverlayTiff calls it:
#   prooflabel.sh -l RES -p SIZE -d COMMAND TEXT
# RES in pixels per cm, SIZE in points, COMMAND e.g. "ICopy pipe.dev label.tif"; in TEXT "\ooo"
# (after any number of backslashes) is the octal code of an ISO-8859-15 character. Ghostscript
# renders the text in Helvetica, black on white, in a PGM with the resolution in its header.
res=118.11 size=12 cmd=
while [ $# -gt 1 ]; do
  case "$1" in
    -l) res=$2; shift 2 ;;
    -p) size=$2; shift 2 ;;
    -d) cmd=$2; shift 2 ;;
    *) break ;;
  esac
done
[ $# -eq 1 ] && [ -n "$cmd" ] || { echo "usage: prooflabel.sh -l res -p size -d command text" >&2; exit 2; }
# the text as a PostScript string body: octal escapes kept, parentheses escaped
text=$(printf '%s' "$1" | perl -pe 's/\\+([0-7]{3})/\\$1/g; s/([()])/\\$1/g')
dpi=$(awk "BEGIN { print $res * 2.54 }")
# Helvetica with the ISO Latin 1 encoding
font="/Helvetica findfont dup length dict begin { 1 index /FID ne { def } { pop pop } ifelse } forall
  /Encoding ISOLatin1Encoding def currentdict end /LabelFont exch definefont $size scalefont setfont"
width=$(gs -q -dNODISPLAY -dBATCH -dNOPAUSE -dSAFER -c "$font ($text) stringwidth pop =")
[ -n "$width" ] || exit 1
w=$(awk "BEGIN { print int($width + $size / 2 + 1) }")
h=$(awk "BEGIN { print int($size * 1.3 + 1) }")
gs -q -dBATCH -dNOPAUSE -dSAFER -sDEVICE=pgmraw -r"$dpi" -dDEVICEWIDTHPOINTS="$w" -dDEVICEHEIGHTPOINTS="$h" \
   -sOutputFile=- -c "$font $size 4 div $size 4 div moveto ($text) show showpage" \
  | perl -e 'binmode STDIN; binmode STDOUT; my $m = <STDIN>; print $m, "# lineResX='"$res"' lineResY='"$res"'\n"; local $/ = \65536; print while <STDIN>;' \
  | sh -c "$cmd"
