package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFInvalidObjectException;

/**
 * <p>Interface for the FontDescriptor.</p>
 * <p>PDF Type-Font objects have an additional reference to a FontDescriptor-structure which typically identifies fonts or describes an embedded font program
 * <p>The FontDescriptor-structure refers to either a FontFile, FontFile2 or FontFile3 stream containing font-data.
 */
public interface FontDescriptorInterface {

  /**
   Get the value of Flags as FontFlags.
   */
  public abstract FontFlags getFlags()
    throws PDFInvalidObjectException;

  /**
   Get the value of MissingWidth as PDFNumber.
   */
  public abstract PDFNumber getMissingWidth()
    throws PDFInvalidObjectException;

  /**
   Get the value of FontFile as PDFStream.
   */
  public abstract PDFStream getFontFile()
    throws PDFInvalidObjectException;

  /**
   Get the value of FontFile2 as PDFStream.
   */
  public abstract PDFStream getFontFile2()
    throws PDFInvalidObjectException;

  /**
   Get the value of FontFile3 as PDFStream.
   */
  public abstract PDFStream getFontFile3()
    throws PDFInvalidObjectException;

}
