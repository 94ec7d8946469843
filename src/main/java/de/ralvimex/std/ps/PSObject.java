package de.ralvimex.std.ps;

import de.ralvimex.std.pdf.objects.PDFObject;

/**
 * Ein Objekt des Programms. Zur Speicherung in Arrays/Dictionaries muﬂ es
 * gleichheits-f‰hig sein. Es kann literal oder ausf¸hrbar sein.
 */
public abstract class PSObject implements Comparable {

  @Override
  public abstract boolean equals(Object o);

  @Override
  public abstract int hashCode();
  /**
   * The setters always change both flags together, so the two stay opposites unless a subclass
   * overrides the getters.
   */
  private boolean literal_m = true,  executable_m = false;

  public void setLiteral() {
    literal_m = true;
    executable_m = false;
  }

  public boolean isLiteral() {
    return literal_m;
  }

  public void setExecutable() {
    literal_m = false;
    executable_m = true;
  }

  public boolean isExecutable() {
    return executable_m;
  }

  public PDFObject toPDF() throws PSException {
    return PSPDFConvert.toPDF(this);
  }
  private static boolean restrictedSyntax = true;

  public static void setRestrictedSyntax(boolean b) {
  }

  public boolean isRestrictedSyntax() {
    return restrictedSyntax;
  }

  /**
   * The default order compares printed forms, so a null argument throws NullPointerException.
   */
  public int compareTo(Object o) {
    return this.toString().compareTo(o.toString());
  }

  /**
   * Creates a deep-copy of all composite PSObjects (PSArray,PSDict)
   */
  public PSObject deepCopy() {
    return CopyUtility.copy(this);
  }
}
