package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFInvalidObjectException;

/**
 * Type 1 font.
 * 
 */
public class PDFFontType1 extends PDFFont implements PDFFontWithMetrics {

	/** The /Type key. */
	public static final PDFName KEY_Type = new PDFName("Type"); //$NON-NLS-1$
	/** The /Subtype key. */
	public static final PDFName KEY_Subtype = new PDFName("Subtype"); //$NON-NLS-1$
	/** The /Name key. */
	public static final PDFName KEY_Name = new PDFName("Name"); //$NON-NLS-1$
	/** The /BaseFont key. */
	public static final PDFName KEY_BaseFont = new PDFName("BaseFont"); //$NON-NLS-1$
	/** The /Encoding key. */
	public static final PDFName KEY_Encoding = new PDFName("Encoding"); //$NON-NLS-1$
	/** The /FirstChar key. */
	public static final PDFName KEY_FirstChar = new PDFName("FirstChar"); //$NON-NLS-1$
	/** The /LastChar key. */
	public static final PDFName KEY_LastChar = new PDFName("LastChar"); //$NON-NLS-1$
	/** The /Widths key. */
	public static final PDFName KEY_Widths = new PDFName("Widths"); //$NON-NLS-1$
	/** The /FontDescriptor key. */
	public static final PDFName KEY_FontDescriptor = new PDFName("FontDescriptor"); //$NON-NLS-1$
	/** The /ToUnicode key. */
	public static final PDFName KEY_ToUnicode = new PDFName("ToUnicode"); //$NON-NLS-1$

	/**
	 * Constructs a PDFFontType1 around a <tt>PDFDictionary</tt>.
	 * @param base the <tt>PDFDictionary</tt> to base on.
	 */
	public PDFFontType1(PDFDictionary base) {
		// The dictionary is wrapped without validation; wrong value types show up only when a
		// getter throws PDFInvalidObjectException.
		super(base);
	}

	/**
Creates a new <tt>PDFFontType1</tt>, setting the mandatory fields.
	 *
	 * @param BaseFont the content of the /BaseFont key.
	 */public PDFFontType1(PDFName BaseFont) {
		// These three keys are exactly what isInstance requires, so a font built here passes
		// isInstance at once.
		setTypeAsPDFName(new PDFName("Font")); //$NON-NLS-1$
		setSubtypeAsPDFName(new PDFName("Type1")); //$NON-NLS-1$
		setBaseFont(BaseFont);
	} 

	/**
	 * Set the content of the /Type key.
	 * @param Type the content to set.
	 * @see #getTypeAsPDFName
	 */
	public void setTypeAsPDFName(PDFName Type){
		put(KEY_Type, Type);
	}

	/**
	 * Get the content as a PDFName of the /Type key.
	 * @return PDFName the content.
	 * @see #setTypeAsPDFName
	 */
	public PDFName getTypeAsPDFName() throws PDFInvalidObjectException{
		// A missing key gives null; a value of the wrong type throws through err instead of being
		// converted.
		PDFObject obj = get(KEY_Type);
		if(obj == null){
			return null;
		}
		if(!(obj instanceof PDFName)){
			throw err("Type must be  of type PDFName"); //$NON-NLS-1$
		}
		return (PDFName)obj;
	} 
	
	/**
	 * Set the content of the /Type key.
	 * @param Type the content to set.
	 * @see #getType
	 */
	public void setType(PDFName Type){
		// Writes the same entry as setTypeAsPDFName; whichever call runs last wins. The other
		// paired setters for /Name, /BaseFont, /FirstChar, /LastChar, /Widths and /ToUnicode
		// behave the same way.
		put(KEY_Type, Type);
	}

	/**
	 * Get the content as a PDFName of the /Type key.
	 * @return PDFName the content.
	 * @see #setType
	 */
	public PDFName getType() throws PDFInvalidObjectException{
		PDFObject obj = get(KEY_Type);
		if(obj == null){
			return null;
		}
		if(!(obj instanceof PDFName)){
			throw err("Type must be  of type PDFName"); //$NON-NLS-1$
		}
		return (PDFName)obj;
	} 
	/**
	 * Set the content of the /Subtype key.
	 * @param Subtype the content to set.
	 * @see #getSubtypeAsPDFName
	 */
	public void setSubtypeAsPDFName(PDFName Subtype){
		put(KEY_Subtype, Subtype);
	}

	/**
	 * Get the content as a PDFName of the /Subtype key.
	 * @return PDFName the content.
	 * @see #setSubtypeAsPDFName
	 */
	public PDFName getSubtypeAsPDFName() throws PDFInvalidObjectException{
		PDFObject obj = get(KEY_Subtype);
		if(obj == null){
			return null;
		}
		if(!(obj instanceof PDFName)){
			throw err("Subtype must be  of type PDFName"); //$NON-NLS-1$
		}
		return (PDFName)obj;
	} 
	
	/**
	 * Set the content of the /Subtype key, using a PDFFontType.
	 * @param Subtype the content to set.
	 * @see #getSubtype
	 */
	public void setSubtype(PDFFontType Subtype){
		// This compiles only because PDFFontType is assignable to PDFName, so the typed and the
		// name setters write the same kind of value to one key.
		setSubtypeAsPDFName(Subtype);
	}

	/**
	 * Get the content as a <tt>PDFFontType</tt> of the /Subtype key.
	 * @return PDFFontType the content.
	 * @see #setSubtype
	 */
	public PDFFontType getSubtype() throws PDFInvalidObjectException{
		// When /Subtype holds a plain PDFName, it is converted once and written back by
		// setSubtype, so later reads take the first branch and return the same object.
		PDFObject obj = getSubtypeAsPDFName();
		if (obj instanceof PDFFontType) return (PDFFontType) obj ;
		if (PDFFontType.isInstance(obj)) {
			PDFFontType sobject = PDFFontType.getInstance(obj);
			setSubtype(sobject);
			return sobject;
		}
		throw err("Subtype must be  of type PDFFontType"); //$NON-NLS-1$
	} 
	/**
	 * Set the content of the /Name key.
	 * @param Name the content to set.
	 * @see #getNameAsPDFName
	 */
	public void setNameAsPDFName(PDFName Name){
		put(KEY_Name, Name);
	}

	/**
	 * Get the content as a <tt>PDFName</tt> of the /Name key.
	 * @return PDFName the content.
	 * @see #setNameAsPDFName
	 */
	public PDFName getNameAsPDFName() throws PDFInvalidObjectException{
		PDFObject obj = get(KEY_Name);
		if(obj == null){
			return null;
		}
		if(!(obj instanceof PDFName)){
			throw err("Name must be  of type PDFName"); //$NON-NLS-1$
		}
		return (PDFName)obj;
	}
	
	/**
	 * Set the content of the /Name key.
	 * @param Name the content to set.
	 * @see #getName
	 */
	public void setName(PDFName Name){
		put(KEY_Name, Name);
	}

	/**
	 * Get the content as a <tt>PDFName</tt> of the /Name key.
	 * @return PDFName the content.
	 * @see #setName
	 */
	public PDFName getName() throws PDFInvalidObjectException{
		PDFObject obj = get(KEY_Name);
		if(obj == null){
			return null;
		}
		if(!(obj instanceof PDFName)){
			throw err("Name must be  of type PDFName"); //$NON-NLS-1$
		}
		return (PDFName)obj;
	}
	/**
	 * Set the content of the /BaseFont key.
	 * @param BaseFont the content to set.
	 * @see #getBaseFontAsPDFName
	 */
	public void setBaseFontAsPDFName(PDFName BaseFont){
		put(KEY_BaseFont, BaseFont);
	}

	/**
	 * Get the content as a PDFName of the /BaseFont key.
	 * @return PDFName the content.
	 * @see #setBaseFontAsPDFName
	 */
	public PDFName getBaseFontAsPDFName() throws PDFInvalidObjectException{
		PDFObject obj = get(KEY_BaseFont);
		if(obj == null){
			return null;
		}
		if(!(obj instanceof PDFName)){
			throw err("BaseFont must be  of type PDFName"); //$NON-NLS-1$
		}
		return (PDFName)obj;
	} 
	
	/**
	 * Set the content of the /BaseFont key.
	 * @param BaseFont the content to set.
	 * @see #getBaseFont
	 */
	public void setBaseFont(PDFName BaseFont){
		put(KEY_BaseFont, BaseFont);
	}

	/**
	 * Get the content as a PDFName of the /BaseFont key.
	 * @return PDFName the content.
	 * @see #setBaseFont
	 */
	public PDFName getBaseFont() throws PDFInvalidObjectException{
		PDFObject obj = get(KEY_BaseFont);
		if(obj == null){
			return null;
		}
		if(!(obj instanceof PDFName)){
			throw err("BaseFont must be  of type PDFName"); //$NON-NLS-1$
		}
		return (PDFName)obj;
	} 
	/**
	 * Set the content of the /Encoding key.
	 * @param Encoding the content to set.
	 * @see #getEncodingAsPDFObject
	 */
	public void setEncodingAsPDFObject(PDFObject Encoding){
		put(KEY_Encoding, Encoding);
	}

	/**
	 * Get the content as a PDFObject of the /Encoding key.
	 * @return PDFObject the content.
	 * @see #setEncodingAsPDFObject
	 */
	public PDFObject getEncodingAsPDFObject() throws PDFInvalidObjectException{
		PDFObject obj = get(KEY_Encoding);
		if(obj == null){
			return null;
		}
		if(!(obj instanceof PDFObject)){
			throw err("Encoding must be  of type PDFObject"); //$NON-NLS-1$
		}
		return obj;
	}
	
	/**
	 * Set the content of the /Encoding key, using a PDFEncoding.
	 * @param Encoding the content to set.
	 * @see #getEncoding
	 */
	public void setEncoding(PDFEncoding Encoding){
		// The cast is checked at runtime; a PDFEncoding that is not also a PDFObject throws
		// ClassCastException here.
		setEncodingAsPDFObject((PDFObject) Encoding);
	}

	/**
	 * Get the content as a <tt>PDFEncoding</tt> of the /Encoding key.
	 * @return PDFEncoding the content.
	 * @see #setEncoding
	 */
	public PDFEncoding getEncoding() throws PDFInvalidObjectException{
		// /Encoding is held as a general PDFObject because the entry is not tied to one PDF type.
		// A recognised value is wrapped by PDFEncodingFactory and replaces the raw entry, so
		// repeated calls return the same PDFEncoding.
		PDFObject obj = getEncodingAsPDFObject();
		if (obj instanceof PDFEncoding) return (PDFEncoding) obj ;
		// The null shortcut comes before the factory test, so a font without /Encoding yields null
		// instead of an error.
		if (obj == null) return null;
		if (PDFEncodingFactory.isInstance(obj)) {
			PDFEncoding sobject = PDFEncodingFactory.getInstance(obj);
			setEncoding(sobject);
			return sobject;
		}
		throw err("Encoding must be  of type PDFEncoding"); //$NON-NLS-1$
	} 
	/**
	 * Set the content of the /FirstChar key.
	 * @param FirstChar the content to set.
	 * @see #getFirstCharAsPDFInteger
	 */
	public void setFirstCharAsPDFInteger(PDFInteger FirstChar){
		// Stored as given; no check that it is non-negative or not above /LastChar.
		put(KEY_FirstChar, FirstChar);
	}

	/**
	 * Get the content as a <tt>PDFInteger</tt> of the /FirstChar key.
	 * @return PDFInteger the content.
	 * @see #setFirstCharAsPDFInteger
	 */
	public PDFInteger getFirstCharAsPDFInteger() throws PDFInvalidObjectException{
		PDFObject obj = get(KEY_FirstChar);
		if(obj == null){
			return null;
		}
		if(!(obj instanceof PDFInteger)){
			throw err("FirstChar must be  of type PDFInteger"); //$NON-NLS-1$
		}
		return (PDFInteger)obj;
	}
	
	/**
	 * Set the content of the /FirstChar key.
	 * @param FirstChar the content to set.
	 * @see #getFirstChar
	 */
	public void setFirstChar(PDFInteger FirstChar){
		put(KEY_FirstChar, FirstChar);
	}

	/**
	 * Get the content as a <tt>PDFInteger</tt> of the /FirstChar key.
	 * @return PDFInteger the content.
	 * @see #setFirstChar
	 */
	public PDFInteger getFirstChar() throws PDFInvalidObjectException{
		PDFObject obj = get(KEY_FirstChar);
		if(obj == null){
			return null;
		}
		if(!(obj instanceof PDFInteger)){
			throw err("FirstChar must be  of type PDFInteger"); //$NON-NLS-1$
		}
		return (PDFInteger)obj;
	}
	/**
	 * Set the content of the /LastChar key.
	 * @param LastChar the content to set.
	 * @see #getLastCharAsPDFInteger
	 */
	public void setLastCharAsPDFInteger(PDFInteger LastChar){
		put(KEY_LastChar, LastChar);
	}

	/**
	 * Get the content as a <tt>PDFInteger</tt> of the /LastChar key.
	 * @return PDFInteger the content.
	 * @see #setLastCharAsPDFInteger
	 */
	public PDFInteger getLastCharAsPDFInteger() throws PDFInvalidObjectException{
		PDFObject obj = get(KEY_LastChar);
		if(obj == null){
			return null;
		}
		if(!(obj instanceof PDFInteger)){
			throw err("LastChar must be  of type PDFInteger"); //$NON-NLS-1$
		}
		return (PDFInteger)obj;
	}
	
	/**
	 * Set the content of the /LastChar key.
	 * @param LastChar the content to set.
	 * @see #getLastChar
	 */
	public void setLastChar(PDFInteger LastChar){
		put(KEY_LastChar, LastChar);
	}

	/**
	 * Get the content as a <tt>PDFInteger</tt> of the /LastChar key.
	 * @return PDFInteger the content.
	 * @see #setLastChar
	 */
	public PDFInteger getLastChar() throws PDFInvalidObjectException{
		PDFObject obj = get(KEY_LastChar);
		if(obj == null){
			return null;
		}
		if(!(obj instanceof PDFInteger)){
			throw err("LastChar must be  of type PDFInteger"); //$NON-NLS-1$
		}
		return (PDFInteger)obj;
	}
	/**
	 * Set the content of the /Widths key.
	 * @param Widths the content to set.
	 * @see #getWidthsAsPDFArray
	 */
	public void setWidthsAsPDFArray(PDFArray Widths){
		// Nothing here ties the array length to /FirstChar and /LastChar. By the PDF standard it
		// holds LastChar − FirstChar + 1 widths, e.g. 95 entries for FirstChar 32 and LastChar
		// 126.
		put(KEY_Widths, Widths);
	}

	/**
	 * Get the content as a <tt>PDFArray</tt> of the /Widths key.
	 * @return PDFArray the content.
	 * @see #setWidthsAsPDFArray
	 */
	public PDFArray getWidthsAsPDFArray() throws PDFInvalidObjectException{
		PDFObject obj = get(KEY_Widths);
		if(obj == null){
			return null;
		}
		if(!(obj instanceof PDFArray)){
			throw err("Widths must be  of type PDFArray"); //$NON-NLS-1$
		}
		return (PDFArray)obj;
	}
	
	/**
	 * Set the content of the /Widths key.
	 * @param Widths the content to set.
	 * @see #getWidths
	 */
	public void setWidths(PDFArray Widths){
		put(KEY_Widths, Widths);
	}

	/**
	 * Get the content as a <tt>PDFArray</tt> of the /Widths key.
	 * @return PDFArray the content.
	 * @see #setWidths
	 */
	public PDFArray getWidths() throws PDFInvalidObjectException{
		PDFObject obj = get(KEY_Widths);
		if(obj == null){
			return null;
		}
		if(!(obj instanceof PDFArray)){
			throw err("Widths must be  of type PDFArray"); //$NON-NLS-1$
		}
		return (PDFArray)obj;
	}
	/**
	 * Set the content of the /FontDescriptor key.
	 * @param FontDescriptor the content to set.
	 * @see #getFontDescriptorAsPDFDictionary
	 */
	public void setFontDescriptorAsPDFDictionary(PDFDictionary FontDescriptor){
		put(KEY_FontDescriptor, FontDescriptor);
	}

	/**
	 * Get the content as a PDFDictionary of the /FontDescriptor key.
	 * @return PDFDictionary the content.
	 * @see #setFontDescriptorAsPDFDictionary
	 */
	public PDFDictionary getFontDescriptorAsPDFDictionary() throws PDFInvalidObjectException{
		PDFObject obj = get(KEY_FontDescriptor);
		if(obj == null){
			return null;
		}
		if(!(obj instanceof PDFDictionary)){
			throw err("FontDescriptor must be  of type PDFDictionary"); //$NON-NLS-1$
		}
		return (PDFDictionary)obj;
	}
	
	/**
	 * Set the content of the /FontDescriptor key, using a FontDescriptor.
	 * @param FontDescriptor the content to set.
	 * @see #getFontDescriptor
	 */
	public void setFontDescriptor(FontDescriptor FontDescriptor){
		// FontDescriptor is passed where a PDFDictionary is expected, so the wrapper itself is
		// stored and later reads by getFontDescriptor return it directly.
		setFontDescriptorAsPDFDictionary(FontDescriptor);
	}

	/**
	 * Get the content as a <tt>FontDescriptor</tt> of the /FontDescriptor key.
	 * @return FontDescriptor the content.
	 * @see #setFontDescriptor
	 */
	public FontDescriptor getFontDescriptor() throws PDFInvalidObjectException{
		// Same pattern as getEncoding: a plain dictionary that FontDescriptor accepts is wrapped
		// and stored back in place of the original entry.
		PDFObject obj = getFontDescriptorAsPDFDictionary();
		if (obj instanceof FontDescriptor) return (FontDescriptor) obj ;
		if (obj == null) return null;
		if (FontDescriptor.isInstance(obj)) {
			FontDescriptor sobject = FontDescriptor.getInstance(obj);
			setFontDescriptor(sobject);
			return sobject;
		}
		throw err("FontDescriptor must be  of type FontDescriptor"); //$NON-NLS-1$
	} 
	
	/**
	 * Set the content of the /ToUnicode key.
	 * @param ToUnicode the content to set.
	 * @see #getToUnicodeAsPDFStream
	 */
	public void setToUnicodeAsPDFStream(PDFStream ToUnicode){
		put(KEY_ToUnicode, ToUnicode);
	}

	/**
	 * Get the content as a PDFStream of the /ToUnicode key.
	 * @return PDFStream the content.
	 * @see #setToUnicodeAsPDFStream
	 */
	public PDFStream getToUnicodeAsPDFStream() throws PDFInvalidObjectException{
		PDFObject obj = get(KEY_ToUnicode);
		if(obj == null){
			return null;
		}
		if(!(obj instanceof PDFStream)){
			throw err("ToUnicode must be  of type PDFStream"); //$NON-NLS-1$
		}
		return (PDFStream)obj;
	}
	
	/**
	 * Set the content of the /ToUnicode key.
	 * @param ToUnicode the content to set.
	 * @see #getToUnicode
	 */
	public void setToUnicode(PDFStream ToUnicode){
		put(KEY_ToUnicode, ToUnicode);
	}

	/**
	 * Get the content as a PDFStream of the /ToUnicode key.
	 * @return PDFStream the content.
	 * @see #setToUnicode
	 */
	public PDFStream getToUnicode() throws PDFInvalidObjectException{
		PDFObject obj = get(KEY_ToUnicode);
		if(obj == null){
			return null;
		}
		if(!(obj instanceof PDFStream)){
			throw err("ToUnicode must be  of type PDFStream"); //$NON-NLS-1$
		}
		return (PDFStream)obj;
	} 
	
	/**
	 * Determines whether this object is compliant with 
	 * this class.
	 * 
	 * @param object the object to check.
	 * @return <code>true</code> if and only if this object is
	 * compliant with this class.
	 */
	public static boolean isInstance(PDFObject object) {
		// Accepts only a dictionary whose /Type is exactly Font and whose /Subtype is exactly
		// Type1, and which has a /BaseFont entry of any type. Other keys are not checked, and null
		// or a non-dictionary gives false.
		if (!(object instanceof PDFDictionary)) return false;
		PDFDictionary d = (PDFDictionary) object;

		if(!d.known(KEY_Type)) return false;
			// The fresh PDFName is the receiver of equals, so a /Type holding some other kind of
			// object simply fails the test instead of being cast.
			if(!new PDFName("Font").equals((d.get(KEY_Type)))) return false;  //$NON-NLS-1$
		
		if(!d.known(KEY_Subtype)) return false;
			if(!new PDFName("Type1").equals((d.get(KEY_Subtype)))) return false;  //$NON-NLS-1$
		
		// Only presence is tested here; getBaseFont still throws later if the value is not a
		// PDFName.
		if(!d.known(KEY_BaseFont)) return false;
		return true;
	} 
	/**
	 * Constructs a <code>PDFFontType1</code> from 
	 * any compliant object.
	 * 
	 * @param object the object to transform.
	 * @return the constructed PDFFontType1.
	 */
	public static PDFFontType1 getInstance(Object object) {
		// An existing wrapper is returned as is. Anything else is cast to PDFDictionary without an
		// isInstance check, so a non-dictionary throws ClassCastException and callers should test
		// isInstance first.
		if (object instanceof PDFFontType1) {
			return (PDFFontType1) object;
		}
		return new PDFFontType1((PDFDictionary) object);
	}
}
