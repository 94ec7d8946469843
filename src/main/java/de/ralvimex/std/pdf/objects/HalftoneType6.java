/*
 * Gives typed access to a type 6 halftone held as a PDFStream, reading and writing its Type,
 * HalftoneType, HalftoneName, Width, Height and TransferFunction entries by key. Getters return
 * null for absent entries, or a parsed default for HalftoneName and TransferFunction. They throw
 * the error from err when a stored value has the wrong class. getTransferFunction builds on
 * getTransferFunctionAsPDFObject and may turn the stored entry into a PDFFunction through
 * PDFFunctionFactory, writing the result back. isInstance checks the required shape before
 * getInstance wraps a stream.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFFormatException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;

public class HalftoneType6
    extends
        PDFStream
{
	public static final PDFName KEY_Type = new PDFName("Type");
	public static final PDFName KEY_HalftoneType = new PDFName("HalftoneType");
	public static final PDFName KEY_HalftoneName = new PDFName("HalftoneName");
	public static final PDFName KEY_Width = new PDFName("Width");
	public static final PDFName KEY_Height = new PDFName("Height");
	public static final PDFName KEY_TransferFunction = new PDFName("TransferFunction");

    /**
     * Wraps an existing stream, the path getInstance takes for streams that are not yet a
     * HalftoneType6.
     */
    public HalftoneType6(PDFStream base){
        super(base);
    }

	/**
	 * Fills Type, HalftoneType 6, Width and Height, the keys isInstance looks for; no stream data
	 * is set here.
	 */
	public HalftoneType6(PDFInteger Width,PDFInteger Height) {
		setTypeAsPDFName(new PDFName("Halftone")); //PDFName Optional
		setHalftoneTypeAsPDFInteger(new PDFInteger(6)); //PDFInteger Required
		setWidth(Width); //PDFInteger Required
		setHeight(Height); //PDFInteger Required
	}

	public void setTypeAsPDFName(PDFName Type) {
		put(KEY_Type, Type);
	}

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
	 * Without a stored HalftoneName, the literal (ThresholdArray) is parsed and returned but not
	 * put back, so the stream is left unchanged.
	 */
	public PDFString getHalftoneNameAsPDFString()
	  throws
		  PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_HalftoneName);

		if(obj == null) {
		   try {
		     obj = PDF.parseObject("(ThresholdArray)");  //STDValue
		   }  catch (PDFFormatException fe) {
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
		     obj = PDF.parseObject("(ThresholdArray)");  //STDValue
		   }  catch (PDFFormatException fe) {
		     throw err("Internal Error: Default can't be parsed " + fe);
		   }
		}

		if(!(obj instanceof PDFString))
		  throw err("HalftoneName must be  of type PDFString");

		return (PDFString) obj;
	}

	public void setWidthAsPDFInteger(PDFInteger Width) {
		put(KEY_Width, Width);
	}

	/**
	 * Width and Height have no default: an absent entry yields null, even though isInstance
	 * requires both keys.
	 */
	public PDFInteger getWidthAsPDFInteger()
	  throws
		  PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Width);

		if (obj == null)
		  return null;

		if(!(obj instanceof PDFInteger))
		  throw err("Width must be  of type PDFInteger");

		return (PDFInteger) obj;
	}

	public void setWidth(PDFInteger Width) {
		put(KEY_Width, Width);
	}

	public PDFInteger getWidth()
	  throws
		  PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Width);

		if (obj == null)
		  return null;

		if(!(obj instanceof PDFInteger))
		  throw err("Width must be  of type PDFInteger");

		return (PDFInteger) obj;
	}

	public void setHeightAsPDFInteger(PDFInteger Height) {
		put(KEY_Height, Height);
	}

	public PDFInteger getHeightAsPDFInteger()
	  throws
		  PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Height);

		if (obj == null)
		  return null;

		if(!(obj instanceof PDFInteger))
		  throw err("Height must be  of type PDFInteger");

		return (PDFInteger) obj;
	}

	public void setHeight(PDFInteger Height) {
		put(KEY_Height, Height);
	}

	public PDFInteger getHeight()
	  throws
		  PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Height);

		if (obj == null)
		  return null;

		if(!(obj instanceof PDFInteger))
		  throw err("Height must be  of type PDFInteger");

		return (PDFInteger) obj;
	}

	public void setTransferFunctionAsPDFObject(PDFObject TransferFunction) {
		put(KEY_TransferFunction, TransferFunction);
	}

	/**
	 * An absent TransferFunction becomes the parsed name /Identity rather than null, and is
	 * returned without being stored.
	 */
	public PDFObject getTransferFunctionAsPDFObject()
	  throws
		  PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_TransferFunction);

		if(obj == null) {
		   try {
		     obj = PDF.parseObject("/Identity");  //STDValue
		   }  catch (PDFFormatException fe) {
		     throw err("Internal Error: Default can't be parsed " + fe);
		   }
		}

		if(!(obj instanceof PDFObject))
		  throw err("TransferFunction must be  of type PDFObject");

		return obj;
	}

	/**
	 * Accepts only a PDFFunction and stores it through the generic setter under the same key.
	 */
	public void setTransferFunction(PDFFunction TransferFunction) {
		setTransferFunctionAsPDFObject((PDFObject) TransferFunction);
	}

	/**
	 * A stored PDFFunction is returned directly. Otherwise, if PDFFunctionFactory recognises the
	 * entry, the function it builds replaces the raw entry via setTransferFunction, so later calls
	 * take the first branch. An absent entry reaches these checks as the /Identity default, and
	 * anything the factory rejects throws.
	 */
	public PDFFunction getTransferFunction()
	  throws
		  PDFInvalidObjectException
	{
		PDFObject obj = getTransferFunctionAsPDFObject();

		if(obj instanceof PDFFunction)
		  return (PDFFunction) obj;

		if (obj == null)
		  return null;

		if (PDFFunctionFactory.isInstance(obj)) {
		   PDFFunction sobject = PDFFunctionFactory.getInstance(obj);
		   setTransferFunction(sobject);
		   return sobject;
		}

		throw err("TransferFunction must be  of type PDFFunction");
	}


	/**
	 * Type is optional here: it fails the test only when present and not equal to Halftone, while
	 * HalftoneType must equal 6 and Width and Height must exist. For example, a stream with
	 * /HalftoneType 6 /Width 16 /Height 16 and no Type passes, but adding /Type /XObject makes it
	 * fail.
	 */
	public static boolean isInstance(PDFObject object) {
		if (!(object instanceof PDFStream))
		  return false;

		PDFStream d = (PDFStream) object;

		if (d.known(KEY_Type) && !new PDFName("Halftone").equals(d.get(KEY_Type)))
		  return false;

		if (!d.known(KEY_HalftoneType))
		  return false;

		if (!new PDFInteger(6).equals(d.get(KEY_HalftoneType)))
		  return false;

		if (!d.known(KEY_Width))
		  return false;

		if (!d.known(KEY_Height))
		  return false;

		return true;
	}

	/**
	 * returns the object as HalftoneType6, wrapping it in a new HalftoneType6 if it is not one already
	 */

	public static HalftoneType6 getInstance(Object object) {
		// Returns an existing wrapper unchanged; other values are cast to PDFStream, so a
		// non-stream throws ClassCastException, which isInstance can rule out beforehand.
		if (object instanceof HalftoneType6)
		  return (HalftoneType6) object;

		return new HalftoneType6((PDFStream) object);
	}
}
