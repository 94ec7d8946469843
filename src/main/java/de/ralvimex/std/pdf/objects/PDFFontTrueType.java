/*
 * Wraps a PDF font dictionary whose Subtype is TrueType and gives typed get/set pairs for its
 * keys, all reading and writing the dictionary through the inherited put and get. Most keys have
 * two getters, the AsX one and the plain one, which read the same key with the same checks.
 * Getters return null for an absent key and throw through err when a stored value has the wrong
 * class. The Subtype, Encoding, FontDescriptor and Resources getters also turn a generic value
 * into its richer wrapper and store that wrapper back under the same key, so later reads skip the
 * conversion. isInstance tests a dictionary's shape before getInstance wraps it.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFInvalidObjectException;

public class PDFFontTrueType extends PDFFont implements PDFFontWithMetrics {

	/**
	 * Keys used by every accessor pair and by isInstance.
	 */
	public static final PDFName KEY_Type = new PDFName("Type");
	public static final PDFName KEY_Subtype = new PDFName("Subtype");
	public static final PDFName KEY_Name = new PDFName("Name");
	public static final PDFName KEY_BaseFont = new PDFName("BaseFont");
	public static final PDFName KEY_Encoding = new PDFName("Encoding");
	public static final PDFName KEY_FirstChar = new PDFName("FirstChar");
	public static final PDFName KEY_LastChar = new PDFName("LastChar");
	public static final PDFName KEY_Widths = new PDFName("Widths");
	public static final PDFName KEY_FontDescriptor = new PDFName("FontDescriptor");
	public static final PDFName KEY_Resources = new PDFName("Resources");
	public static final PDFName KEY_ToUnicode = new PDFName("ToUnicode");

	/**
	 * Wraps an existing dictionary without checking its keys, so call isInstance first if its
	 * shape matters.
	 */
	public PDFFontTrueType(PDFDictionary base) {
		super(base);
	}

	/**
	 * Builds a fresh font dictionary that holds Type /Font, Subtype /TrueType and the four
	 * arguments. These are exactly the keys isInstance requires.
	 */
	public PDFFontTrueType(PDFName BaseFont,
			PDFInteger FirstChar,
			PDFInteger LastChar,
			PDFArray Widths) {
		setTypeAsPDFName(new PDFName("Font"));
		setSubtypeAsPDFName(new PDFName("TrueType"));
		setBaseFont(BaseFont);
		setFirstChar(FirstChar);
		setLastChar(LastChar);
		setWidths(Widths);
	}

	public void setTypeAsPDFName(PDFName Type) {
		put(KEY_Type, Type);
	}

	public PDFName getTypeAsPDFName()
			throws PDFInvalidObjectException {
		// An absent key yields null. A present value of another class, for example a PDFInteger
		// stored under Type, is reported through err instead.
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

	/**
	 * Same lookup and checks as getTypeAsPDFName, so the two can be used interchangeably.
	 */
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
	 * Unlike the other getters, this one does not return null for an absent Subtype.
	 * getSubtypeAsPDFName gives null, PDFFontType.isInstance(null) is false, and the method
	 * throws.
	 */
	public PDFFontType getSubtype()
			throws PDFInvalidObjectException {
		PDFObject obj = getSubtypeAsPDFName();
		if ((obj instanceof PDFFontType))
			return (PDFFontType) obj;
		else
		if (PDFFontType.isInstance(obj)) {
			// A plain PDFName equal to a registered subtype, such as /TrueType read into the
			// dictionary, is swapped for the shared PDFFontType constant and written back. The
			// next call then returns at the instanceof test.
			PDFFontType converted = PDFFontType.getInstance(obj);
			setSubtype(converted);
			return converted;
		} else
		throw err("Subtype must be  of type PDFFontType");
	}

	public void setNameAsPDFName(PDFName Name) {
		put(KEY_Name, Name);
	}

	public PDFName getNameAsPDFName()
			throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_Name);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFName))
			throw err("Name must be  of type PDFName");

		return (PDFName) obj;
	}

	public void setName(PDFName Name) {
		put(KEY_Name, Name);
	}

	public PDFName getName()
			throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_Name);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFName))
			throw err("Name must be  of type PDFName");

		return (PDFName) obj;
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

	/**
	 * Accepts any object under Encoding. getEncoding later narrows it to a PDFEncoding.
	 */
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

	public void setEncoding(PDFEncoding Encoding) {
		setEncodingAsPDFObject((PDFObject) Encoding);
	}

	public PDFEncoding getEncoding()
			throws PDFInvalidObjectException {
		PDFObject obj = getEncodingAsPDFObject();
		// The null check comes after instanceof because instanceof is already false for null. The
		// null check must still run before the factory test so that an absent key returns null.
		if ((obj instanceof PDFEncoding))
			return (PDFEncoding) obj;
		else
		if (obj == null)
			return null;
		else
		if (PDFEncodingFactory.isInstance(obj)) {
			// A value the factory recognises is converted, stored back in place of the raw object
			// and returned. Any other value fails through err.
			PDFEncoding converted = PDFEncodingFactory.getInstance(obj);
			setEncoding(converted);
			return converted;
		} else
		throw err("Encoding must be  of type PDFEncoding");
	}

	/**
	 * Values are stored as given, with no check against LastChar or the length of Widths.
	 */
	public void setFirstCharAsPDFInteger(PDFInteger FirstChar) {
		put(KEY_FirstChar, FirstChar);
	}

	public PDFInteger getFirstCharAsPDFInteger()
			throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_FirstChar);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFInteger))
			throw err("FirstChar must be  of type PDFInteger");

		return (PDFInteger) obj;
	}

	public void setFirstChar(PDFInteger FirstChar) {
		put(KEY_FirstChar, FirstChar);
	}

	public PDFInteger getFirstChar()
			throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_FirstChar);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFInteger))
			throw err("FirstChar must be  of type PDFInteger");

		return (PDFInteger) obj;
	}

	public void setLastCharAsPDFInteger(PDFInteger LastChar) {
		put(KEY_LastChar, LastChar);
	}

	public PDFInteger getLastCharAsPDFInteger()
			throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_LastChar);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFInteger))
			throw err("LastChar must be  of type PDFInteger");

		return (PDFInteger) obj;
	}

	public void setLastChar(PDFInteger LastChar) {
		put(KEY_LastChar, LastChar);
	}

	public PDFInteger getLastChar()
			throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_LastChar);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFInteger))
			throw err("LastChar must be  of type PDFInteger");

		return (PDFInteger) obj;
	}

	/**
	 * The array is stored as given. Its entries and their count are not checked here.
	 */
	public void setWidthsAsPDFArray(PDFArray Widths) {
		put(KEY_Widths, Widths);
	}

	public PDFArray getWidthsAsPDFArray()
			throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_Widths);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFArray))
			throw err("Widths must be  of type PDFArray");

		return (PDFArray) obj;
	}

	public void setWidths(PDFArray Widths) {
		put(KEY_Widths, Widths);
	}

	public PDFArray getWidths()
			throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_Widths);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFArray))
			throw err("Widths must be  of type PDFArray");

		return (PDFArray) obj;
	}

	public void setFontDescriptorAsPDFDictionary(PDFDictionary FontDescriptor) {
		put(KEY_FontDescriptor, FontDescriptor);
	}

	public PDFDictionary getFontDescriptorAsPDFDictionary()
			throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_FontDescriptor);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFDictionary))
			throw err("FontDescriptor must be  of type PDFDictionary");

		return (PDFDictionary) obj;
	}

	public void setFontDescriptor(FontDescriptor FontDescriptor) {
		setFontDescriptorAsPDFDictionary((PDFDictionary) FontDescriptor);
	}

	/**
	 * Follows the same pattern as getEncoding: an existing FontDescriptor is returned, null passes
	 * through, and a dictionary that FontDescriptor.isInstance accepts is wrapped and put back
	 * under the key.
	 */
	public FontDescriptor getFontDescriptor()
			throws PDFInvalidObjectException {
		PDFObject obj = getFontDescriptorAsPDFDictionary();
		if ((obj instanceof FontDescriptor))
			return (FontDescriptor) obj;
		else
		if (obj == null)
			return null;
		else
		if (FontDescriptor.isInstance(obj)) {
			FontDescriptor converted = FontDescriptor.getInstance(obj);
			setFontDescriptor(converted);
			return converted;
		} else
		throw err("FontDescriptor must be  of type FontDescriptor");
	}

	public void setResourcesAsPDFDictionary(PDFDictionary Resources) {
		put(KEY_Resources, Resources);
	}

	public PDFDictionary getResourcesAsPDFDictionary()
			throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_Resources);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFDictionary))
			throw err("Resources must be  of type PDFDictionary");

		return (PDFDictionary) obj;
	}

	public void setResources(PDFResources Resources) {
		setResourcesAsPDFDictionary((PDFDictionary) Resources);
	}

	public PDFResources getResources()
			throws PDFInvalidObjectException {
		PDFObject obj = getResourcesAsPDFDictionary();
		// A Resources dictionary that PDFResources.isInstance accepts is wrapped once and replaces
		// the raw dictionary, so later calls return at this test.
		if ((obj instanceof PDFResources))
			return (PDFResources) obj;
		else
		if (obj == null)
			return null;
		else
		if (PDFResources.isInstance(obj)) {
			PDFResources converted = PDFResources.getInstance(obj);
			setResources(converted);
			return converted;
		} else
		throw err("Resources must be  of type PDFResources");
	}

	/**
	 * Only a PDFStream is accepted here, and both ToUnicode getters reject any other class through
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
	 * Checks shape only. Type must equal /Font, Subtype must equal /TrueType, and BaseFont,
	 * FirstChar, LastChar and Widths must be present, whatever their classes. Encoding,
	 * FontDescriptor, Resources and ToUnicode are optional. A dictionary with Subtype /Type1
	 * returns false at the Subtype test, and null or a non-dictionary returns false at once.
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
		if (!(new PDFName("TrueType").equals(dict.get(KEY_Subtype))))
			return false;
		if (!dict.known(KEY_BaseFont))
			return false;
		if (!dict.known(KEY_FirstChar))
			return false;
		if (!dict.known(KEY_LastChar))
			return false;
		if (!dict.known(KEY_Widths))
			return false;

		return true;
	}

	/**
	 * Returns the same object when it is already a PDFFontTrueType. Otherwise it wraps the
	 * argument without a shape check, so anything that is not a PDFDictionary makes the cast throw
	 * ClassCastException.
	 */
	public static PDFFontTrueType getInstance(Object object) {
		if (object instanceof PDFFontTrueType)
			return (PDFFontTrueType) object;
		else
			return new PDFFontTrueType((PDFDictionary) object);
	}
}
