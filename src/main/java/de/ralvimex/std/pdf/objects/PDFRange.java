package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFInvalidObjectException;

/** 
 * Represents a Range array that has to consist of
 * an even number of PDFNumber instances.
 */
public class PDFRange extends PDFArray
{
   /**
    * Create an empty Range array.
    */
   public PDFRange() 
   {
      super();
   }

   /**
    * Creates a Range array from an array. The array must
    * consist of an even number of PDFNumber instances.
    */
   public PDFRange(PDFArray array) throws PDFInvalidObjectException
   {
      super(array.size());
      
      // An empty array is accepted. Only odd lengths are rejected.
      if (array.size() % 2 == 1)
         throw err("Range Array must contain an even number of entries");
      
      for (int i=0; i<array.size(); i++) {
         PDFObject obj = array.get(i);
         if (!(obj instanceof PDFNumber))
            throw err("Range Array may only contain numbers");
         // Values are kept in pairs: min0 max0 min1 max1 and so on.
         put(obj);
      }
   }
   
   /**
    * Returns a PDFRange instance containing the
    * values of the specified PDFObject.
    * @param object A PDFArray object
    * @return A new PDFRange instance.
    */
   public static PDFRange getInstance(PDFObject object)
      throws PDFInvalidObjectException 
   {
      return new PDFRange((PDFArray)object);   
   }
   
   /**
    * Tests if the specified object is convertable into
    * a PDFRange instance.
    * @return true if the specified PDFObject object
    * can be converted into a new PDFRange instance,
    * false otherwise.
    */
   public static boolean isInstance(PDFObject object)
   {
      if (!(object instanceof PDFArray))
         return false;
      
      PDFArray array = (PDFArray) object;
      
      // This checks parity only. The constructor can still reject an array that passes here if it
      // contains non-numbers.
      if (array.size() % 2 == 1)
         return false;
         
      return true;
   }
   
   /**
    * Returns the lower limit of the ith component.
    * @param i The index of the component.
    * @return The lower limit of the ith component.
    */ 
   public PDFNumber getLowerLimit(int i)
   {
      // Component i occupies indices 2i and 2i+1, so component 1 reads indices 2 and 3.
      return (PDFNumber) get(i*2);
   }
   
   /**
    * Returns the upper limit of the ith component.
    * @param i The index of the component.
    * @return The upper limit of the ith component.
    */ 
   public PDFNumber getUpperLimit(int i)
   {
      return (PDFNumber) get(i*2+1);
   }
   
   /**
    * Inverts the range.
    */
   public void invert()
   {
	   for (int i=0; i < size(); i += 2)
	   {
		   // Swaps each pair in place, so [0 1 2 5] becomes [1 0 5 2].
		   PDFNumber swap = (PDFNumber)get(i);
		   replace(i, get(i + 1));
		   replace(i + 1, swap);
	   }
   }
   
   /*
    * Comment inherited.
    */
   public PDFObject normalizeIndirection(PDF pdf) {
       // Holds only direct numbers, so there is nothing to resolve.
       return this;
   }
}
