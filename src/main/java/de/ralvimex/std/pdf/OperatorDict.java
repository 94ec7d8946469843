package de.ralvimex.std.pdf;

import java.util.Hashtable;

/**
 * name for operations in a content-stream.
 * <p>
 * This map describes function-names to operate functions. Some of this "names" have the same functionality.
 */

public class OperatorDict extends Hashtable {

  /**
   * initializes the map.
   */
  public OperatorDict() {

    // Grafikbefehle
    // saves the actual grafics-state
    // in a content-stream operators start always hinter an operand.
    // so an obvious description of them are the functions "gsave"
    put("q", "gsave");
    // Each content-stream operator maps to a PostScript-style name. Compound operators map to a
    // sequence of such names.
    put("Q", "grestore");
    put("cm", "concatmatrix");
    put("w", "setlinewidth");
    put("J", "setlinecap");
    put("j", "setlinejoin");
    put("M", "setmiterlimit");
    put("d", "setdash");
    put("ri", "setrenderingintend");
    put("i", "setflat");
    put("gs", "setgstate");

    // Pfadkonstruktions-Befehle
    put("m", "moveto");
    put("l", "lineto");
    put("c", "curveto");
    put("v", "coneto (v?)");
    put("y", "coneto2 (y?)");
    put("h", "closepath");
    put("re", "rectpath");

    // Pfadmal-Befehle
    put("S", "stroke");
    put("s", "closepath stroke");
    put("f", "fill");
    // F and f both map to fill; the PDF standard treats F as an older form of f.
    put("F", "fill");
    put("f*", "eofill");
    put("B", "gsave stroke grestore fill");
    put("B*", "gsave stroke grestore eofill");
    put("b", "closepath gsave stroke grestore fill");
    put("b*", "closepath gsave stroke grestore eofill");
    // Typo im PDF-Dokument equal above?
    put("b*", "closepath gsave stroke grestore eofill");
    put("n", "endpath");

    // Clipping-Befehle
    put("W", "clip");
    put("W*", "eoclip");

    // Farb-Befehle
    put("cs", "setcolorspace");
    put("CS", "setstrokingcolorspace");
    put("sc", "setcolor");
    put("scn", "setspecialcolor");
    put("SC", "setstrokecolor");
    put("SCN", "setspecialstrokecolor");
    put("g", "setgray");
    put("G", "setstrokegray");
    put("rg", "setrgbcolor");
    put("RG", "setstrokergbcolor");
    put("k", "setcmykcolor");
    put("K", "setstrokecmykcolor");

    put("sh", "setshade");

    // Bild-Befehle
    put("BI", "%%BeginImage");
    put("ID", "%%BeginImageData");
    put("EI", "%%EndImage");

    // Text-Befehle
    put("Tc", "setcharspace");
    put("Tw", "setwordspace");
    put("Tz", "sethorizontalscaling");
    put("TL", "settextleading");
    put("Tf", "setfontsize");
    put("Tr", "settextrenderingmode");
    put("Ts", "settextrise");

    // Text-Positionierungsbefehle
    put("BT", "%%BeginText");
    put("ET", "%%EndText");
    put("Td", "textnewline");
    put("TD", "textnewlineandsetlead");
    put("Tm", "settextmatrix");
    put("T*", "textnextline");

    // Text-Ausgabebefehle
    put("Tj", "show");
    put("'", "newlineshow");
    put("\"", "awidthshownewline");
    put("TJ", "xyshow");

  } // OperatorDict()

  /**
   * returns the operator-name for an function-name.
   * <p>
   * If a compounded name exist, so it will returned, otherwise the function-key will returned.
   * 
   * @param key
   *          : function-name as key
   * @return operator-name
   */
  public Object get(Object key) {
    // A null key makes Hashtable.get throw NullPointerException. An unknown operator comes back
    // unchanged, so a non-null key never yields null.
    Object value = super.get(key);

    if (value == null) {
      return key;
    }

    return value;
  } // get()

} // class OperatorDict
