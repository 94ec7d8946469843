/*
 * Gives typed access to a type 5 halftone held as a PDFDictionary, reading and writing its Type,
 * HalftoneType, HalftoneName and Default entries by key. Getters return null when an entry is
 * absent, or a parsed default in the case of HalftoneName. They throw the error built by err when
 * a stored value has the wrong class. isInstance checks the required shape so that getInstance can
 * wrap an arbitrary object, and the second constructor fills the keys that check needs.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFFormatException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;

public class HalftoneType5
    extends
        PDFDictionary
{
	public static final PDFName KEY_Type = new PDFName("Type");
	public static final PDFName KEY_HalftoneType = new PDFName("HalftoneType");
	public static final PDFName KEY_HalftoneName = new PDFName("HalftoneName");
	public static final PDFName KEY_Default = new PDFName("Default");

    /**
     * Wraps an existing dictionary, the path getInstance takes for objects that are not yet a
     * HalftoneType5.
     */
    public HalftoneType5(PDFDictionary base){
        super(base);
    }

	/**
	 * Sets Type to Halftone, HalftoneType to 5 and Default, the three keys isInstance looks for.
	 */
	public HalftoneType5(PDFObject Default) {
		setTypeAsPDFName(new PDFName("Halftone")); //PDFName Optional
		setHalftoneTypeAsPDFInteger(new PDFInteger(5)); //PDFInteger Required
		setDefault(Default); //PDFObject Required
	}

	public void setTypeAsPDFName(PDFName Type) {
		put(KEY_Type, Type);
	}

	/**
	 * Returns null when Type is absent rather than a default, and throws when it holds anything
	 * but a name; getType behaves the same way.
	 */
	public PDFName getTypeAsPDFName()
	  throws
		  PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Type);

		if (obj == null)
		  return null;

		if(!(obj instanceof PDFName))
		  throw err("Type must be  of type PDFName");

		return (PDFName) obj;
	}

	public void setType(PDFName Type) {
		put(KEY_Type, Type);
	}

	public PDFName getType()
	  throws
		  PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Type);

		if (obj == null)
		  return null;

		if(!(obj instanceof PDFName))
		  throw err("Type must be  of type PDFName");

		return (PDFName) obj;
	}

	public void setHalftoneTypeAsPDFInteger(PDFInteger HalftoneType) {
		put(KEY_HalftoneType, HalftoneType);
	}

	public PDFInteger getHalftoneTypeAsPDFInteger()
	  throws
		  PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_HalftoneType);

		if (obj == null)
		  return null;

		if(!(obj instanceof PDFInteger))
		  throw err("HalftoneType must be  of type PDFInteger");

		return (PDFInteger) obj;
	}

	public void setHalftoneType(PDFInteger HalftoneType) {
		put(KEY_HalftoneType, HalftoneType);
	}

	public PDFInteger getHalftoneType()
	  throws
		  PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_HalftoneType);

		if (obj == null)
		  return null;

		if(!(obj instanceof PDFInteger))
		  throw err("HalftoneType must be  of type PDFInteger");

		return (PDFInteger) obj;
	}

	public void setHalftoneNameAsPDFString(PDFString HalftoneName) {
		put(KEY_HalftoneName, HalftoneName);
	}

	/**
	 * When HalftoneName is absent, the literal (ColorantHalftone) is parsed and returned without
	 * being stored, so the dictionary stays unchanged and each call parses it anew.
	 */
	public PDFString getHalftoneNameAsPDFString()
	  throws
		  PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_HalftoneName);

		if(obj == null) {
		   try {
		     obj = PDF.parseObject("(ColorantHalftone)");  //STDValue
		   }  catch (PDFFormatException fe) {
		     // Reached only if the built-in literal fails to parse; the parse error text is
		     // appended to the message.
		     throw err("Internal Error: Default can't be parsed " + fe);
		   }
		}

		if(!(obj instanceof PDFString))
		  throw err("HalftoneName must be  of type PDFString");

		return (PDFString) obj;
	}

	public void setHalftoneName(PDFString HalftoneName) {
		put(KEY_HalftoneName, HalftoneName);
	}

	public PDFString getHalftoneName()
	  throws
		  PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_HalftoneName);

		if(obj == null) {
		   try {
		     obj = PDF.parseObject("(ColorantHalftone)");  //STDValue
		   }  catch (PDFFormatException fe) {
		     throw err("Internal Error: Default can't be parsed " + fe);
		   }
		}

		if(!(obj instanceof PDFString))
		  throw err("HalftoneName must be  of type PDFString");

		return (PDFString) obj;
	}

	public void setDefaultAsPDFObject(PDFObject Default) {
		put(KEY_Default, Default);
	}

	public PDFObject getDefaultAsPDFObject()
	  throws
		  PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Default);

		if (obj == null)
		  return null;

		if(!(obj instanceof PDFObject))
		  throw err("Default must be  of type PDFObject");

		return obj;
	}

	public void setDefault(PDFObject Default) {
		put(KEY_Default, Default);
	}

	public PDFObject getDefault()
	  throws
		  PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Default);

		if (obj == null)
		  return null;

		if(!(obj instanceof PDFObject))
		  throw err("Default must be  of type PDFObject");

		return obj;
	}


	/**
	 * Accepts only a dictionary whose Type equals the name Halftone, whose HalftoneType equals the
	 * integer 5 and which has a Default key; unlike HalftoneType6, a missing Type fails here. For
	 * example, /Type /Halftone /HalftoneType 6 passes the Type checks but returns false at the
	 * integer comparison.
	 */
	public static boolean isInstance(PDFObject object) {
		if (!(object instanceof PDFDictionary))
		  return false;

		PDFDictionary d = (PDFDictionary) object;

		if (!d.known(KEY_Type))
		  return false;

		if (!new PDFName("Halftone").equals(d.get(KEY_Type)))
		  return false;

		if (!d.known(KEY_HalftoneType))
		  return false;

		if (!new PDFInteger(5).equals(d.get(KEY_HalftoneType)))
		  return false;

		if (!d.known(KEY_Default))
		  return false;

		return true;
	}

	/**
	 * returns the object as HalftoneType5, wrapping it in a new HalftoneType5 if it is not one already
	 */

	public static HalftoneType5 getInstance(Object object) {
		// An existing wrapper is returned as is; anything else is cast to PDFDictionary, so a
		// non-dictionary throws ClassCastException, which isInstance can rule out beforehand.
		if (object instanceof HalftoneType5)
		  return (HalftoneType5) object;

		return new HalftoneType5((PDFDictionary) object);
	}
}
