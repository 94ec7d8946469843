/*
 * Keeps the exact text a real came from, so writing reproduces it instead of the rounded standard
 * format.
 */
package de.ralvimex.std.pdf.objects;

import java.io.IOException;
import java.io.OutputStream;

public class PDFRealWithStringRep extends PDFReal
{

   private String stringRep= null;

   public PDFRealWithStringRep(double value, String stringRep) {
      super(value);
      this.stringRep = stringRep;
   }

   public long writeTo(OutputStream out) throws IOException
   {
      return stringRep == null ? super.writeTo(out) : PDFObject.write(out,stringRep);
   }


   public void setValue(double f)
   {
      super.setValue(f);
      // A new value would no longer match the stored text, so writing falls back to the standard
      // format.
      stringRep = null;
   }

   public Object clone()
   {
      return new PDFRealWithStringRep(getDouble(), stringRep);
   }
}
