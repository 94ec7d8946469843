package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.Const;

/**
 * A class for the PDF Type ProcSet.
 */
public class PDFProcSet extends PDFArray
{
   /**
    * Instantiates an array containing the default procedure set names.
    */
   public PDFProcSet()
   {
      super();
      // Each default passes through the validating put, so these constants must equal names
      // accepted by isValidName.
      put(Const.PDF);
      put(Const.TEXT);
      put(Const.IMAGEB);
      put(Const.IMAGEC);
      put(Const.IMAGEI);
   }
   
   /**
    * Instantiates an array from a conventional array containing PDFNames.
    */
   public PDFProcSet(PDFArray a)
   {
      super(a);
   }

   /**
    * Puts an object at a specific index. This method checks if
    * the object is an instance of PDFName and if the PDFName is
    * a valid ProcSet entry.
    * @throws IllegalArgumentException if the object is not an
    * instance of PDFName or the PDFName is not a valid ProcSet entry.
    */
   public void put(int i, PDFObject o)
   {
      // Only the five procedure set names are allowed. null also fails, since instanceof is false
      // for it.
      if (!(o instanceof PDFName && isValidName((PDFName)o)))
         throw new IllegalArgumentException("PDFProcSet: "+o);
      super.put(i, (PDFName) o);
   }

   /**
    * Puts an object at the end of this array. This method checks if
    * the object is an instance of PDFName and if the PDFName is
    * a valid ProcSet entry.
    * @throws IllegalArgumentException if the object is not an
    * instance of PDFName or the PDFName is not a valid ProcSet entry.
    */
   public void put(PDFObject o)
   {
      // Same check as the indexed put, so appending cannot bypass it.
      if (!(o instanceof PDFName && isValidName((PDFName)o)))
         throw new IllegalArgumentException("PDFProcSet: "+o);
      super.put((PDFName)o);
   }

   /**
    * Returns a copy of this object. A new instance that is
    * equal to the original is created.
    */
   public Object clone() throws CloneNotSupportedException
   {
      return new PDFProcSet(this);
   }
   
   public static boolean isValidName(PDFName name)
   {
      // The accepted names are /PDF, /Text, /ImageB, /ImageC and /ImageI.
      if (!name.equals(PDFName.PDF) && 
	  !name.equals(PDFName.TEXT)&&
	  !name.equals(PDFName.IMAGEB)&&
	  !name.equals(PDFName.IMAGEC)&&
	  !name.equals(PDFName.IMAGEI))
	 return false;
           
      return true;
   }
}
