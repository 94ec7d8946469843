/*
 * Maps a predefined encoding name to a table from character code to glyph name, loading the vector
 * once through the PostScript resource lookup and caching the result by name. Most names yield an
 * instance of this class, a name that carries its vector, so getCode reads straight from that
 * array. ISOLatin1Encoding instead yields an encoding dictionary whose Differences array is built
 * from the same vector.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.IACConstants;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSResource;

import java.util.Hashtable;

/**
 * A predefined encoding is represented as a PDFName.
 */
public class PDFPredefinedEncoding extends PDFName implements PDFEncoding, IACConstants
{
   /**
    * Entries of the loaded encoding vector, indexed by character code; getCode casts each entry to
    * a name.
    */
   private PDFArray vector;
   /**
    * Shared by every call to createEncoding and holds both kinds of result, so a repeated name
    * returns the object built the first time.
    */
   private static Hashtable cache = new Hashtable();
   
   private PDFPredefinedEncoding(PDFName name, PDFArray vector) {
      super(name.getString());
      this.vector = vector;
   }
   
   public static PDFEncoding createEncoding(PDFName name) throws PDFInvalidObjectException		{
		// 	If already in cache, return it.
		if (cache.containsKey(name)) 
			return (PDFEncoding)cache.get(name);
   	try {
   		// Load the encoding vector as PSObject.
			PSObject vector = PSResource.findResource(new PSName("Encoding"),
																		(PSName)name.toPS());
			// The ISOLatin1Encoding vector is not wrapped as a name; it becomes an explicit
			// Differences list.
			if (name.equals(ISOLATIN1ENCODING))
			{
				PDFArray diffs = (PDFArray)vector.toPDF();
				// A leading integer in a Differences array is the code of the name after it, so 0
				// maps the first vector entry to code 0, the next to 1, and so on.
				diffs.add(0, PDFInteger.ZERO);
				PDFEncodingDictionary encoding=new PDFEncodingDictionary();
				encoding.setDifferences(diffs);
				cache.put(name,encoding);
				return encoding;
			}
			else
			{
				PDFEncoding encoding=new PDFPredefinedEncoding(name, (PDFArray)vector.toPDF());
				cache.put(name,encoding);
				return encoding;
			}
   	} catch (Exception e) {
			    e.printStackTrace();
				// Any failure, including a failed cast of the loaded vector, is printed and then
				// rethrown as an invalid-object error for this name.
				throw name.err("Could not create encoding" + name + " " + e);
   	}
   }
   
   /** 
    * Returns the character name for the specified code.
    * 
    * @param code A character code from 0 to 255.
    * @return The character name for the specified code.
    */
   public PDFName getCode(int code)
   {
      return (PDFName) vector.get(code);
   }
   
   /**
    * Loads seven encodings by name and prints each, then its entries for codes 0 to 255.
    */
   public static void main(String[] args) {
      try {
	 PDFEncoding e = null;
	 int i;
	 
	 e = PDFPredefinedEncoding.createEncoding(new PDFName("ExpertEncoding"));
	 System.err.println(e);
	 System.err.println("---------------------------");
	 for (i=0; i<256; i++)
	    System.err.println(e.getCode(i));
	 e = PDFPredefinedEncoding.createEncoding(new PDFName("ExpertSubsetEncoding"));
	 System.err.println(e);
	 System.err.println("---------------------------");
	 for (i=0; i<256; i++)
	    System.err.println(e.getCode(i));
	 e = PDFPredefinedEncoding.createEncoding(new PDFName("ISOLatin1Encoding"));
	 System.err.println(e);
	 System.err.println("---------------------------");
	 for (i=0; i<256; i++)
	    System.err.println(e.getCode(i));
	 e = PDFPredefinedEncoding.createEncoding(new PDFName("MacExpertEncoding"));
	 System.err.println(e);
	 System.err.println("---------------------------");
	 for (i=0; i<256; i++)
	    System.err.println(e.getCode(i));
	 e = PDFPredefinedEncoding.createEncoding(new PDFName("MacRomanEncoding"));
	 System.err.println(e);
	 System.err.println("---------------------------");
	 for (i=0; i<256; i++)
	    System.err.println(e.getCode(i));
	 e = PDFPredefinedEncoding.createEncoding(new PDFName("StandardEncoding"));
	 System.err.println(e);
	 System.err.println("---------------------------");
	 for (i=0; i<256; i++)
	    System.err.println(e.getCode(i));
	 e = PDFPredefinedEncoding.createEncoding(new PDFName("WinAnsiEncoding"));
	 System.err.println(e);
	 System.err.println("---------------------------");
	 for (i=0; i<256; i++)
	    System.err.println(e.getCode(i));
      } catch (Throwable t) {
	 t.printStackTrace();
      }
   }
}
