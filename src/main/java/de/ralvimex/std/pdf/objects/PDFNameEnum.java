/*
 * Abstract PDFName subtype whose constructor hands the name string to PDFName.
 */
package de.ralvimex.std.pdf.objects;

public abstract class PDFNameEnum extends PDFName {
  protected PDFNameEnum(String s) {
    super(s);
  }
}
