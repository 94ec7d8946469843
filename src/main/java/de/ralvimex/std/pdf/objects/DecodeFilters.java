/*
 * Defines the filter names for image objects as shared constants; each constructor call adds its
 * instance to a static list, which isInstance, getInstance and elements then search or enumerate
 * in declaration order.
 */
package de.ralvimex.std.pdf.objects;

import java.util.Enumeration;
import java.util.Vector;

/**
 * EnumName für FilterNamen in einem Bildobject (<code>PDFXObjectOfType[Type=XObject,subtype=Image]</code>).
 */
public class DecodeFilters extends PDFNameEnum {
   
   /**
    * Registers every constant in the list as it is created, so the list holds all ten filters.
    */
   private DecodeFilters(String value) {
      super(value);
      vector.addElement(this);
   }
   
   /**
    * Must stay above the constants: static fields initialise in textual order, so moving this
    * below them would leave it null when the constructor adds to it.
    */
   private static Vector vector = new Vector();
   
   public final static DecodeFilters
   ASCIIHexDecode = new DecodeFilters("ASCIIHexDecode"),
   ASCII85Decode = new DecodeFilters("ASCII85Decode"),
   LZWDecode = new DecodeFilters("LZWDecode"),
   FlateDecode = new DecodeFilters("FlateDecode"),
   RunLengthDecode = new DecodeFilters("RunLengthDecode"),
   CCITTFaxDecode = new DecodeFilters("CCITTFaxDecode"),
   JBIG2Decode = new DecodeFilters("JBIG2Decode"),
   DCTDecode = new DecodeFilters("DCTDecode"),
   JPXDecode = new DecodeFilters("JPXDecode"),
   Crypt = new DecodeFilters("Crypt");

   public static boolean isInstance(PDFObject object) {
      if (object==null) return false;
      return vector.contains(object);
   }
   
   /**
    * An object not in the list gives index -1 and elementAt throws, so check isInstance first.
    */
   public static DecodeFilters getInstance(PDFObject object) {
      return (DecodeFilters) vector.elementAt(vector.indexOf(object));
   }
   
   public static Enumeration elements() {
      return vector.elements();
   }
}
