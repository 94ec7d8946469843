/*
 * Wraps a PDF font dictionary with Subtype Type0 and gives typed get/set pairs over its keys
 * through the inherited put and get. Getters return null for an absent key and throw through err
 * when a value has the wrong class. getSubtype alone swaps a matching plain name for the shared
 * PDFFontType constant and stores it back. Encoding stays a generic PDFObject and is never
 * converted. isInstance checks for the required keys before getInstance wraps a dictionary.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFInvalidObjectException;

public class PDFFontType0 extends PDFFont {

	public static final PDFName KEY_Type = new PDFName("Type");
	public static final PDFName KEY_Subtype = new PDFName("Subtype");
	public static final PDFName KEY_BaseFont = new PDFName("BaseFont");
	public static final PDFName KEY_Encoding = new PDFName("Encoding");
	public static final PDFName KEY_DescendantFonts = new PDFName("DescendantFonts");
	public static final PDFName KEY_ToUnicode = new PDFName("ToUnicode");

	public PDFFontType0(PDFDictionary base) {
		super(base);
	}

	/**
	 * Writes Type /Font, Subtype /Type0 and the three arguments, which is the set of keys
	 * isInstance requires.
	 */
	public PDFFontType0(PDFName BaseFont,
			PDFObject Encoding,
			PDFArray DescendantFonts) {
		setTypeAsPDFName(new PDFName("Font"));
		setSubtypeAsPDFName(new PDFName("Type0"));
		setBaseFont(BaseFont);
		setEncoding(Encoding);
		setDescendantFonts(DescendantFonts);
	}

	public void setTypeAsPDFName(PDFName Type) {
		put(KEY_Type, Type);
	}

	public PDFName getTypeAsPDFName()
			throws PDFInvalidObjectException {
		// Null for an absent Type. A value of another class, such as a PDFArray, fails through
		// err.
		PDFObject obj = get(KEY_Type);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFName))
			throw err("Type must be  of type PDFName");

		return (PDFName) obj;
	}

	public void setType(PDFName Type) {
		put(KEY_Type, Type);
	}

	public PDFName getType()
			throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_Type);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFName))
			throw err("Type must be  of type PDFName");

		return (PDFName) obj;
	}

	public void setSubtypeAsPDFName(PDFName Subtype) {
		put(KEY_Subtype, Subtype);
	}

	public PDFName getSubtypeAsPDFName()
			throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_Subtype);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFName))
			throw err("Subtype must be  of type PDFName");

		return (PDFName) obj;
	}

	public void setSubtype(PDFFontType Subtype) {
		setSubtypeAsPDFName((PDFName) Subtype);
	}

	/**
	 * An absent Subtype throws rather than returning null, since PDFFontType.isInstance(null) is
	 * false. A matching plain name such as /Type0 is replaced by PDFFontType.Type0 and written
	 * back.
	 */
	public PDFFontType getSubtype()
			throws PDFInvalidObjectException {
		PDFObject obj = getSubtypeAsPDFName();
		if ((obj instanceof PDFFontType))
			return (PDFFontType) obj;
		else
		if (PDFFontType.isInstance(obj)) {
			PDFFontType converted = PDFFontType.getInstance(obj);
			setSubtype(converted);
			return converted;
		} else
		throw err("Subtype must be  of type PDFFontType");
	}

	public void setBaseFontAsPDFName(PDFName BaseFont) {
		put(KEY_BaseFont, BaseFont);
	}

	public PDFName getBaseFontAsPDFName()
			throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_BaseFont);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFName))
			throw err("BaseFont must be  of type PDFName");

		return (PDFName) obj;
	}

	public void setBaseFont(PDFName BaseFont) {
		put(KEY_BaseFont, BaseFont);
	}

	public PDFName getBaseFont()
			throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_BaseFont);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFName))
			throw err("BaseFont must be  of type PDFName");

		return (PDFName) obj;
	}

	public void setEncodingAsPDFObject(PDFObject Encoding) {
		put(KEY_Encoding, Encoding);
	}

	public PDFObject getEncodingAsPDFObject()
			throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_Encoding);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFObject))
			throw err("Encoding must be  of type PDFObject");

		return obj;
	}

	/**
	 * Unlike the TrueType font, Encoding here may be any PDFObject. setEncoding and getEncoding
	 * therefore behave exactly like the AsPDFObject pair, and no conversion takes place.
	 */
	public void setEncoding(PDFObject Encoding) {
		put(KEY_Encoding, Encoding);
	}

	public PDFObject getEncoding()
			throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_Encoding);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFObject))
			throw err("Encoding must be  of type PDFObject");

		return obj;
	}

	/**
	 * The array is stored as given. The classes of its entries are not checked here.
	 */
	public void setDescendantFontsAsPDFArray(PDFArray DescendantFonts) {
		put(KEY_DescendantFonts, DescendantFonts);
	}

	public PDFArray getDescendantFontsAsPDFArray()
			throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_DescendantFonts);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFArray))
			throw err("DescendantFonts must be  of type PDFArray");

		return (PDFArray) obj;
	}

	public void setDescendantFonts(PDFArray DescendantFonts) {
		put(KEY_DescendantFonts, DescendantFonts);
	}

	public PDFArray getDescendantFonts()
			throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_DescendantFonts);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFArray))
			throw err("DescendantFonts must be  of type PDFArray");

		return (PDFArray) obj;
	}

	/**
	 * Only a PDFStream is accepted here, and both ToUnicode getters reject other classes through
	 * err.
	 */
	public void setToUnicodeAsPDFStream(PDFStream ToUnicode) {
		put(KEY_ToUnicode, ToUnicode);
	}

	public PDFStream getToUnicodeAsPDFStream()
			throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_ToUnicode);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFStream))
			throw err("ToUnicode must be  of type PDFStream");

		return (PDFStream) obj;
	}

	public void setToUnicode(PDFStream ToUnicode) {
		put(KEY_ToUnicode, ToUnicode);
	}

	public PDFStream getToUnicode()
			throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_ToUnicode);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFStream))
			throw err("ToUnicode must be  of type PDFStream");

		return (PDFStream) obj;
	}

	/**
	 * Requires Type /Font and Subtype /Type0, plus the presence of BaseFont, Encoding and
	 * DescendantFonts without checking their classes. ToUnicode is optional. A TrueType font
	 * dictionary fails at the Subtype test, and null fails the first test.
	 */
	public static boolean isInstance(PDFObject object) {
		if (!(object instanceof PDFDictionary))
			return false;
		PDFDictionary dict = (PDFDictionary) object;
		if (!dict.known(KEY_Type))
			return false;
		if (!(new PDFName("Font").equals(dict.get(KEY_Type))))
			return false;
		if (!dict.known(KEY_Subtype))
			return false;
		if (!(new PDFName("Type0").equals(dict.get(KEY_Subtype))))
			return false;
		if (!dict.known(KEY_BaseFont))
			return false;
		if (!dict.known(KEY_Encoding))
			return false;
		if (!dict.known(KEY_DescendantFonts))
			return false;

		return true;
	}

	/**
	 * Returns the same object when it is already a PDFFontType0. Otherwise it wraps the argument
	 * without checking its shape, and a non-dictionary makes the cast throw ClassCastException.
	 */
	public static PDFFontType0 getInstance(Object object) {
		if (object instanceof PDFFontType0)
			return (PDFFontType0) object;
		else
			return new PDFFontType0((PDFDictionary) object);
	}
}
