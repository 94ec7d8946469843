package de.ralvimex.std.pdf.xreftable;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFFormatException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFNormalObject;

import java.io.InputStream;

/**
 * This interface is implemented by PDF files that support retrieving
 * objects and streams from the file.
 */

public interface PDFObjectLoader {
  /**
   * Returns the object with the given number.
   */
  public PDFNormalObject getObject(int objectNumber) throws PDFFormatException, PDFInvalidObjectException, PDFIOException,
                                                            PDFException;
  /**
   * A length of -1 means unknown, as handled by PDFBaseFile.readStream.
   */
  public byte[] readStream(long offset, int length) throws PDFIOException;
    public InputStream getStream(long offset) throws PDFIOException;
}
