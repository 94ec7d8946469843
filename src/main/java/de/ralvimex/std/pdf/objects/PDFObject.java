package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.utilities.StringConvert;
import de.ralvimex.std.pdf.xreftable.ObjectTable;
import de.ralvimex.std.ps.PSException;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSPDFConvert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * This abstract class describes the basic properties of a PDF object.
 */
public abstract class PDFObject implements Cloneable
{
   protected static int TRACELEVEL = 0;
   
   /**
    * Gets a boolean value indicating whether this PDF object is indirect or direct.
    */
   public abstract boolean isIndirect();

   /**
    * Gets a boolean value indicating whether this PDF object has been modified.
    */
   public abstract boolean isModified();

   /**
    * Returns an object of this or another type whose direct representation is equivalent to the representation of this object,
    * where any indirect references, if dereferenced, will not be indirectly dereferenced further.
    */
   public abstract PDFObject normalizeIndirection(PDF pdf) throws PDFException;

   protected abstract void trace(String m, int atLevel);

   /**
    * Gets a PDFInvalidObjectException initialized with the specified string.
    */
   public abstract PDFInvalidObjectException err(String msg);

   /**
    * Returns a PSObject representation of this PDF object.
    */
   public PSObject toPS() throws PSException
   {
      return PSPDFConvert.toPS(this);
   }

   /**
    * Returns a copy of this object.
    */
   public abstract Object clone() throws CloneNotSupportedException;
   /**
    * Copies the object in a way specific for this type of object.
    */
   public abstract PDFObject copy(ObjectTable table);
   /**
    * Copies the object in a way specific for this type of object.
    */
   public abstract PDFObject copy(Hashtable table);

   /**
    * Writes the data representing this object to the specified output stream.
    */
   public abstract long writeTo(OutputStream out) throws IOException;

   /** writes the specified character to the specified OutputStream and returns the number of bytes that were written */
   public static long write(OutputStream o, char c) throws IOException {
      // OutputStream.write(int) writes only the low 8 bits of the char, so the count is always 1.
      o.write(c);
      return 1;
   }

   public static long write(OutputStream o, byte[] b) throws IOException {
      o.write(b);
      return b.length;
   }

   public static long write(OutputStream o, byte[] b, int no) throws IOException {
      // Writes only the first no bytes and reports no; no must lie between 0 and b.length.
      o.write(b,0,no);
      return no;
   }

   public static long write(OutputStream o, Object s) throws IOException {
      // The count returned is the length of the converted byte array, which is what was actually
      // written.
      return PDFObject.write(o,StringConvert.toByteArray(s.toString()));
   }

   public static long writeln(OutputStream o, Object s) throws IOException {
      // The line ends with a single "\n" on every platform. The count includes that byte.
      return PDFObject.write(o,s)+PDFObject.write(o,"\n");
   }

   /**
    * Returns a string representing this PDF object for debugging purposes.
    * @return a string representation of this object.
    */
   public String toString()
   {
      // Renders through writeTo so debugging output matches the bytes the object writes.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      try
      {
         writeTo(baos);
      }
      catch (IOException ioe) { return null; }
      // Decodes the bytes with the platform default charset.
      return baos.toString();
   }
   
   public static PDFObject valueOf(String string) {
   	try {
			return PDF.parseObject(string);
		} catch (PDFException e) {
			// Parse failures become unchecked. Only the message is kept, not the original
			// exception.
			throw new RuntimeException(e.getMessage());
		}
   }
   
}
