package de.ralvimex.std.pdf;

//=====================================================================================
/**
 * A PDFException subclass that is thrown when a invalid object i.e. a null object is encountered.
 */
public class PDFInvalidObjectException extends PDFException {
   /**
    * -1 means no object number was given. Only the two-argument constructor sets a real one.
    */
   private int objectNumber = -1;

  /** creates a new PDFInvalidObjectException. */

   public PDFInvalidObjectException () {
      super ();
   }

  /**
   * creates a new PDFInvalidObjectException.
   * @param msg detailed description
   */

   public PDFInvalidObjectException (String msg) {
      super (msg);
   }

  /**
   * creates a new PDFInvalidObjectException.
   * @param msg detailed description
   * @param objectNumber object number of invalid object
   */

   public PDFInvalidObjectException (String msg, int objectNumber) {
      super (msg);
      this.objectNumber = objectNumber;
   }

  /** returns object number of invalid object */

   public int getObjectNumber() {
      // Returns -1 unless the exception was built with an object number.
      return objectNumber;
   }
}
