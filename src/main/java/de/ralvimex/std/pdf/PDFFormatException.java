package de.ralvimex.std.pdf;

/**
 * Raise this exception when we find a format error in a PDF file.
 */
public class PDFFormatException extends PDFException {

   private long _errorOffset;

   /**
    * The offset is stored unchanged and returned by getErrorOffset.
    */
   public PDFFormatException(String s, long errorOffset) {
      super(s);
      _errorOffset = errorOffset;
   }

   public long getErrorOffset() {
      return _errorOffset;
   }
}
