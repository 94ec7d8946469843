/*
 * Exposes a font's width array along with the first and last character codes that the array
 * covers.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFInvalidObjectException;

public interface PDFFontWithMetrics {

  PDFArray getWidths() throws PDFInvalidObjectException;
  
  PDFInteger getFirstChar() throws PDFInvalidObjectException;
  
  PDFInteger getLastChar() throws PDFInvalidObjectException;
}
