/*
 * An 8-bit-per-component image XObject with a mask, whose pixel data is written as runs. The
 * constructor sets the image dictionary entries and opens a run-length encoded data stream, and
 * callers then feed colour runs through nextPixelRun.
 */
package de.ralvimex.std.pdf.alftopdf;

import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.ps.filter.AdobeRunLengthEncodeFilter;

import java.io.IOException;

public class MaskedIndexImage extends PDFImageXObject {
  private int width;
  private int height;
  private int x;
  private int y;
  private boolean empty = true;
  private AdobeRunLengthEncodeFilter out;

  public MaskedIndexImage(int width, int height, PDFArray mask, PDFColorSpace cs) throws PDFIOException, PDFInvalidObjectException
  {
    this.width = width;
    this.height = height;
    x = 0;
    y = 0;
    setWidth(new PDFInteger(width));
    setHeight(new PDFInteger(height));
    setMask(mask);
    setColorSpace(cs);
    setBitsPerComponent(new PDFInteger(8));
    // The stream from createOutputStream is cast to the run-length encoder so its writeRun can be
    // used; any other stream type would throw ClassCastException here.
    out = (AdobeRunLengthEncodeFilter) createOutputStream(PDFName.RUNLENGTHDECODE, true);
  }

  public void nextPixelRun(int color, int length) throws PDFIOException {
    try {
      out.writeRun(color, length);
    } catch (IOException ioe)
    {
      throw new PDFIOException("Could not write PixelRun", ioe);
    }
  }
}
