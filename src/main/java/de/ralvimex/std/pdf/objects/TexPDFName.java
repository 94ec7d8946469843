/*
 * Models PDF names carrying the "PTEX." prefix, adding it on construction and stripping it in
 * getTexName; isInstance tests for the prefix.
 */
package de.ralvimex.std.pdf.objects;

/**
 * <p>
 * <b>TexPDFName:</b>
 * PDFName starting with PTEX.
 * <p>
 * @see de.ralvimex.std.pdf.objects.PDFName
 */
public class TexPDFName extends PDFName {

  private static final String prefix = "PTEX.";

  public TexPDFName(String name) {
    super(prefix + name);
  }

  private TexPDFName(PDFName name) {
    super(name.getString());
  }

  public String getTexName() {
    // Example: new TexPDFName("Info") holds "PTEX.Info" and returns "Info".
    return this.getString().substring(prefix.length());
  }

  public static boolean isInstance(PDFObject object) {
    if (!(object instanceof PDFName)) {
      return false;
    }
    return ((PDFName)object).getString().startsWith(prefix);
  }

  public static TexPDFName getInstance(PDFObject object) {
    // Does no prefix check, so call isInstance first.
    return new TexPDFName((PDFName)object);
  }

}
