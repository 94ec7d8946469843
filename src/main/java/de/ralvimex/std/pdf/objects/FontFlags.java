/*
 * Wraps a PDF number as an integer whose bits are read as font descriptor flags. isInstance
 * accepts any PDFNumber, and getInstance builds a new FontFlags from that number's value.
 */
package de.ralvimex.std.pdf.objects;

public class FontFlags
  extends PDFInteger
{
  private FontFlags(PDFNumber i)
  {
    super((int)i.getInt());
  }
  
  public static FontFlags getInstance(PDFObject object)
  {
    return new FontFlags((PDFNumber)object);
  }
  
  public static boolean isInstance(PDFObject object)
  {
    return object instanceof PDFNumber;
  }
  
  /**
   * Each test masks one bit, counting from 1: mask 1 is bit 1, 32 is bit 6, and 65536 is bit 17.
   * For example, a value of 65 (64 + 1) answers true only for isFixedWidth and isItalic.
   */
  public boolean isFixedWidth()
  {
    return (getInt() & 1L) != 0L;
  }
  
  public boolean isSerif()
  {
    return (getInt() & 2L) != 0L;
  }
  
  public boolean isSymbolic()
  {
    return (getInt() & 4L) != 0L;
  }
  
  public boolean isScript()
  {
    return (getInt() & 8L) != 0L;
  }
  
  public boolean isRomanCharSet()
  {
    return (getInt() & 32L) != 0L;
  }
  
  public boolean isItalic()
  {
    return (getInt() & 64L) != 0L;
  }
  
  public boolean isAllCap()
  {
    return (getInt() & 65536L) != 0L;
  }
  
  public boolean isSmallCap()
  {
    return (getInt() & 131072L) != 0L;
  }
  
  public boolean isForceBoldAtSmallSizes()
  {
    return (getInt() & 262144L) != 0L;
  }
}
