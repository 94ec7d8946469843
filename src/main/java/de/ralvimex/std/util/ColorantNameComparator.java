package de.ralvimex.std.util;

import java.util.Comparator;

/**
 * Compares Colorant names as they appear in Gpr and E2bPrintDirective-XMLs.
 * The order is defined:
 * - "Cyan"
 * - "Magenta"
 * - "Yellow"
 * - "Black"
 * - any other color (alphabetical order)
 * - "Default" (as a dummy, this must be always the last colorant name)
 */
public class ColorantNameComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      String s1 = (String)o1;
      String s2 = (String)o2;
      // Both null compare equal. A single null throws NullPointerException.
      if (s1 == null && s2 == null) {
      	return 0;
      }
      if (s1.equals(s2)) {
	return 0;
      } else {
	return map(s1).compareTo(map(s2));
      }
    }
    /**
     * The prefixes order Cyan, Magenta, Yellow, Black, then the others, then Default. Other names
     * compare case-sensitively, e.g. "Orange" maps to "eOrange".
     */
    private String map(String colorant) {
      if (colorant.equals("Cyan")) {
	return "a";
      } else if (colorant.equals("Magenta")) {
	return "b";
      } else if (colorant.equals("Yellow")) {
	return "c";
      } else if (colorant.equals("Black")) {
	return "d";
      } else if (colorant.equals("Default")) {
	return "f";
      } else {
	return "e" + colorant;
      }
    }
}
