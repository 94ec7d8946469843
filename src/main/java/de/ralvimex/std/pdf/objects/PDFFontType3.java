/*
 * Wraps a PDF dictionary as a Type 3 font and exposes each entry through typed getters and setters
 * that go through the inherited get and put. The plain accessors, including the ones ending in
 * AsPDFName, AsPDFArray and so on, store or return the raw entry. They return null when the key is
 * absent and throw the exception built by err when the stored object has the wrong class. The
 * richer getters (getSubtype, getFontBBox, getFontMatrix, getEncoding, getFontDescriptor,
 * getResources) read through the raw getter, turn a matching plain object into its specialized
 * wrapper and write that wrapper back, so later calls return it directly. The static isInstance
 * checks a dictionary for the required Type 3 entries, and getInstance wraps one.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFInvalidObjectException;

public class PDFFontType3 extends PDFFont implements PDFFontWithMetrics
{

	/**
	 * The accessors and isInstance share these keys, so changing one changes both what is read or
	 * written and what isInstance demands.
	 */
	public static final PDFName KEY_Type = new PDFName("Type");
	public static final PDFName KEY_Subtype = new PDFName("Subtype");
	public static final PDFName KEY_Name = new PDFName("Name");
	public static final PDFName KEY_FontBBox = new PDFName("FontBBox");
	public static final PDFName KEY_FontMatrix = new PDFName("FontMatrix");
	public static final PDFName KEY_CharProcs = new PDFName("CharProcs");
	public static final PDFName KEY_Encoding = new PDFName("Encoding");
	public static final PDFName KEY_FirstChar = new PDFName("FirstChar");
	public static final PDFName KEY_LastChar = new PDFName("LastChar");
	public static final PDFName KEY_Widths = new PDFName("Widths");
	public static final PDFName KEY_FontDescriptor = new PDFName("FontDescriptor");
	public static final PDFName KEY_Resources = new PDFName("Resources");
	public static final PDFName KEY_ToUnicode = new PDFName("ToUnicode");

	/**
	 * Wraps an existing dictionary, for example a parsed one, without validating it; a wrong entry
	 * type only shows up when its getter is called.
	 */
	public PDFFontType3(PDFDictionary base)
	{
		super(base);
	}

	/**
	 * Sets Type /Font and Subtype /Type3 first, then the seven entries that isInstance requires
	 * besides those two.
	 */
	public PDFFontType3(PDFRectangle FontBBox, PDFMatrix FontMatrix, PDFDictionary CharProcs, PDFEncoding Encoding, PDFInteger FirstChar, PDFInteger LastChar, PDFArray Widths)
	{
		super();
		setTypeAsPDFName(new PDFName("Font"));
		setSubtypeAsPDFName(new PDFName("Type3"));
		setFontBBox(FontBBox);
		setFontMatrix(FontMatrix);
		setCharProcs(CharProcs);
		setEncoding(Encoding);
		setFirstChar(FirstChar);
		setLastChar(LastChar);
		setWidths(Widths);
	}

	/**
	 * Writes the same KEY_Type entry as setType.
	 */
	public void setTypeAsPDFName(PDFName Type)
	{
		put(KEY_Type , Type);
	}

	/**
	 * Returns null when Type is absent and the name when one is stored; any other object, such as
	 * a number, throws.
	 */
	public PDFName getTypeAsPDFName() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Type);
		if (obj == null) {
			return null;
		}
		else if (obj instanceof PDFName) {
			return (PDFName)obj;
		}
		else {
			throw err("Type must be  of type PDFName");
		}
	}

	public void setType(PDFName Type)
	{
		put(KEY_Type , Type);
	}

	public PDFName getType() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Type);
		if (obj == null) {
			return null;
		}
		else if (obj instanceof PDFName) {
			return (PDFName)obj;
		}
		else {
			throw err("Type must be  of type PDFName");
		}
	}

	public void setSubtypeAsPDFName(PDFName Subtype)
	{
		put(KEY_Subtype , Subtype);
	}

	public PDFName getSubtypeAsPDFName() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Subtype);
		if (obj == null) {
			return null;
		}
		else if (obj instanceof PDFName) {
			return (PDFName)obj;
		}
		else {
			throw err("Subtype must be  of type PDFName");
		}
	}

	/**
	 * The cast stores the PDFFontType in its PDFName form, so the dictionary entry stays a name.
	 */
	public void setSubtype(PDFFontType Subtype)
	{
		setSubtypeAsPDFName((PDFName)Subtype);
	}

	/**
	 * There is no explicit null check here, so an absent Subtype falls through to
	 * PDFFontType.isInstance(null), which decides between conversion and the throw. A plain name
	 * that PDFFontType accepts is converted and written back, so the next call takes the first
	 * branch.
	 */
	@Override
	public PDFFontType getSubtype() throws PDFInvalidObjectException
	{
		PDFObject obj = getSubtypeAsPDFName();
		if (obj instanceof PDFFontType) {
			return (PDFFontType)obj;
		}
		else if (PDFFontType.isInstance(obj)) {
			PDFFontType sobject = PDFFontType.getInstance(obj);
			setSubtype(sobject);
			return sobject;
		}
		else {
			throw err("Subtype must be  of type PDFFontType");
		}
	}

	public void setNameAsPDFName(PDFName Name)
	{
		put(KEY_Name , Name);
	}

	public PDFName getNameAsPDFName() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Name);
		if (obj == null) {
			return null;
		}
		else if (obj instanceof PDFName) {
			return (PDFName)obj;
		}
		else {
			throw err("Name must be  of type PDFName");
		}
	}

	public void setName(PDFName Name)
	{
		put(KEY_Name , Name);
	}

	public PDFName getName() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Name);
		if (obj == null) {
			return null;
		}
		else if (obj instanceof PDFName) {
			return (PDFName)obj;
		}
		else {
			throw err("Name must be  of type PDFName");
		}
	}

	public void setFontBBoxAsPDFArray(PDFArray FontBBox)
	{
		put(KEY_FontBBox , FontBBox);
	}

	public PDFArray getFontBBoxAsPDFArray() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_FontBBox);
		if (obj == null) {
			return null;
		}
		else if (obj instanceof PDFArray) {
			return (PDFArray)obj;
		}
		else {
			throw err("FontBBox must be  of type PDFArray");
		}
	}

	public void setFontBBox(PDFRectangle FontBBox)
	{
		setFontBBoxAsPDFArray((PDFArray)FontBBox);
	}

	/**
	 * Same convert-and-store pattern as getSubtype: a plain array that PDFRectangle.isInstance
	 * accepts replaces the stored entry with a PDFRectangle. An absent FontBBox gives null here,
	 * which PDFRectangle.isInstance then judges.
	 */
	public PDFRectangle getFontBBox() throws PDFInvalidObjectException
	{
		PDFObject obj = getFontBBoxAsPDFArray();
		if (obj instanceof PDFRectangle) {
			return (PDFRectangle)obj;
		}
		else if (PDFRectangle.isInstance(obj)) {
			PDFRectangle sobject = PDFRectangle.getInstance(obj);
			setFontBBox(sobject);
			return sobject;
		}
		else {
			throw err("FontBBox must be  of type PDFRectangle");
		}
	}

	/**
	 * FontMatrix is held as a generic PDFObject, so any object can be stored; the matrix shape is
	 * only checked by getFontMatrix.
	 */
	public void setFontMatrixAsPDFObject(PDFObject FontMatrix)
	{
		put(KEY_FontMatrix , FontMatrix);
	}

	public PDFObject getFontMatrixAsPDFObject() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_FontMatrix);
		if (obj == null) {
			return null;
		}
		else if (obj instanceof PDFObject) {
			return obj;
		}
		else {
			throw err("FontMatrix must be  of type PDFObject");
		}
	}

	public void setFontMatrix(PDFMatrix FontMatrix)
	{
		setFontMatrixAsPDFObject((PDFObject)FontMatrix);
	}

	/**
	 * Converts through PDFMatrix.isInstance/getInstance and stores the result back, so the
	 * dictionary entry becomes a PDFMatrix after the first successful read.
	 */
	public PDFMatrix getFontMatrix() throws PDFInvalidObjectException
	{
		PDFObject obj = getFontMatrixAsPDFObject();
		if (obj instanceof PDFMatrix) {
			return (PDFMatrix)obj;
		}
		else if (PDFMatrix.isInstance(obj)) {
			PDFMatrix sobject = PDFMatrix.getInstance(obj);
			setFontMatrix(sobject);
			return sobject;
		}
		else {
			throw err("FontMatrix must be  of type PDFMatrix");
		}
	}

	public void setCharProcsAsPDFDictionary(PDFDictionary CharProcs)
	{
		put(KEY_CharProcs , CharProcs);
	}

	public PDFDictionary getCharProcsAsPDFDictionary() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_CharProcs);
		if (obj == null) {
			return null;
		}
		else if (obj instanceof PDFDictionary) {
			return (PDFDictionary)obj;
		}
		else {
			throw err("CharProcs must be  of type PDFDictionary");
		}
	}

	public void setCharProcs(PDFDictionary CharProcs)
	{
		put(KEY_CharProcs , CharProcs);
	}

	public PDFDictionary getCharProcs() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_CharProcs);
		if (obj == null) {
			return null;
		}
		else if (obj instanceof PDFDictionary) {
			return (PDFDictionary)obj;
		}
		else {
			throw err("CharProcs must be  of type PDFDictionary");
		}
	}

	/**
	 * Like FontMatrix, Encoding accepts any PDFObject; the encoding type is only checked by
	 * getEncoding.
	 */
	public void setEncodingAsPDFObject(PDFObject Encoding)
	{
		put(KEY_Encoding , Encoding);
	}

	public PDFObject getEncodingAsPDFObject() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Encoding);
		if (obj == null) {
			return null;
		}
		else if (obj instanceof PDFObject) {
			return obj;
		}
		else {
			throw err("Encoding must be  of type PDFObject");
		}
	}

	public void setEncoding(PDFEncoding Encoding)
	{
		setEncodingAsPDFObject((PDFObject)Encoding);
	}

	/**
	 * PDFEncodingFactory, not PDFEncoding, decides whether the stored object can become a
	 * PDFEncoding and builds it; the result replaces the raw entry.
	 */
	public PDFEncoding getEncoding() throws PDFInvalidObjectException
	{
		PDFObject obj = getEncodingAsPDFObject();
		if (obj instanceof PDFEncoding) {
			return (PDFEncoding)obj;
		}
		else if (PDFEncodingFactory.isInstance(obj)) {
			PDFEncoding sobject = PDFEncodingFactory.getInstance(obj);
			setEncoding(sobject);
			return sobject;
		}
		else {
			throw err("Encoding must be  of type PDFEncoding");
		}
	}

	public void setFirstCharAsPDFInteger(PDFInteger FirstChar)
	{
		put(KEY_FirstChar , FirstChar);
	}

	public PDFInteger getFirstCharAsPDFInteger() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_FirstChar);
		if (obj == null) {
			return null;
		}
		else if (obj instanceof PDFInteger) {
			return (PDFInteger)obj;
		}
		else {
			throw err("FirstChar must be  of type PDFInteger");
		}
	}

	/**
	 * Stores the value unchecked, the same as setFirstCharAsPDFInteger.
	 */
	public void setFirstChar(PDFInteger FirstChar)
	{
		put(KEY_FirstChar , FirstChar);
	}

	/**
	 * Reads the raw integer with no conversion, the same as getFirstCharAsPDFInteger. Under the
	 * PDF format, Widths holds LastChar − FirstChar + 1 entries; for example, FirstChar 32 and
	 * LastChar 126 give 95 widths. The setters store each of these three values independently.
	 */
	@Override
	public PDFInteger getFirstChar() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_FirstChar);
		if (obj == null) {
			return null;
		}
		else if (obj instanceof PDFInteger) {
			return (PDFInteger)obj;
		}
		else {
			throw err("FirstChar must be  of type PDFInteger");
		}
	}

	public void setLastCharAsPDFInteger(PDFInteger LastChar)
	{
		put(KEY_LastChar , LastChar);
	}

	public PDFInteger getLastCharAsPDFInteger() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_LastChar);
		if (obj == null) {
			return null;
		}
		else if (obj instanceof PDFInteger) {
			return (PDFInteger)obj;
		}
		else {
			throw err("LastChar must be  of type PDFInteger");
		}
	}

	public void setLastChar(PDFInteger LastChar)
	{
		put(KEY_LastChar , LastChar);
	}

	@Override
	public PDFInteger getLastChar() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_LastChar);
		if (obj == null) {
			return null;
		}
		else if (obj instanceof PDFInteger) {
			return (PDFInteger)obj;
		}
		else {
			throw err("LastChar must be  of type PDFInteger");
		}
	}

	public void setWidthsAsPDFArray(PDFArray Widths)
	{
		put(KEY_Widths , Widths);
	}

	public PDFArray getWidthsAsPDFArray() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Widths);
		if (obj == null) {
			return null;
		}
		else if (obj instanceof PDFArray) {
			return (PDFArray)obj;
		}
		else {
			throw err("Widths must be  of type PDFArray");
		}
	}

	public void setWidths(PDFArray Widths)
	{
		put(KEY_Widths , Widths);
	}

	/**
	 * Returns the array exactly as stored; the element types are not checked here.
	 */
	@Override
	public PDFArray getWidths() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Widths);
		if (obj == null) {
			return null;
		}
		else if (obj instanceof PDFArray) {
			return (PDFArray)obj;
		}
		else {
			throw err("Widths must be  of type PDFArray");
		}
	}

	public void setFontDescriptorAsPDFDictionary(PDFDictionary FontDescriptor)
	{
		put(KEY_FontDescriptor , FontDescriptor);
	}

	public PDFDictionary getFontDescriptorAsPDFDictionary() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_FontDescriptor);
		if (obj == null) {
			return null;
		}
		else if (obj instanceof PDFDictionary) {
			return (PDFDictionary)obj;
		}
		else {
			throw err("FontDescriptor must be  of type PDFDictionary");
		}
	}

	public void setFontDescriptor(Type3FontDescriptor FontDescriptor)
	{
		setFontDescriptorAsPDFDictionary((PDFDictionary)FontDescriptor);
	}

	/**
	 * Unlike getFontBBox, null is tested explicitly after the wrapper check, so a missing
	 * FontDescriptor returns null instead of reaching Type3FontDescriptor.isInstance. isInstance
	 * does not require this entry.
	 */
	public Type3FontDescriptor getFontDescriptor() throws PDFInvalidObjectException
	{
		PDFObject obj = getFontDescriptorAsPDFDictionary();
		if (obj instanceof Type3FontDescriptor) {
			return (Type3FontDescriptor)obj;
		}
		else if (obj == null) {
			return null;
		}
		else if (Type3FontDescriptor.isInstance(obj)) {
			Type3FontDescriptor sobject = Type3FontDescriptor.getInstance(obj);
			setFontDescriptor(sobject);
			return sobject;
		}
		else {
			throw err("FontDescriptor must be  of type Type3FontDescriptor");
		}
	}

	public void setResourcesAsPDFDictionary(PDFDictionary Resources)
	{
		put(KEY_Resources , Resources);
	}

	public PDFDictionary getResourcesAsPDFDictionary() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Resources);
		if (obj == null) {
			return null;
		}
		else if (obj instanceof PDFDictionary) {
			return (PDFDictionary)obj;
		}
		else {
			throw err("Resources must be  of type PDFDictionary");
		}
	}

	public void setResources(PDFResources Resources)
	{
		setResourcesAsPDFDictionary((PDFDictionary)Resources);
	}

	/**
	 * Same order as getFontDescriptor: an existing wrapper is returned first, absence returns
	 * null, and a convertible dictionary is wrapped and stored back.
	 */
	public PDFResources getResources() throws PDFInvalidObjectException
	{
		PDFObject obj = getResourcesAsPDFDictionary();
		if (obj instanceof PDFResources) {
			return (PDFResources)obj;
		}
		else if (obj == null) {
			return null;
		}
		else if (PDFResources.isInstance(obj)) {
			PDFResources sobject = PDFResources.getInstance(obj);
			setResources(sobject);
			return sobject;
		}
		else {
			throw err("Resources must be  of type PDFResources");
		}
	}

	public void setToUnicodeAsPDFStream(PDFStream ToUnicode)
	{
		put(KEY_ToUnicode , ToUnicode);
	}

	public PDFStream getToUnicodeAsPDFStream() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_ToUnicode);
		if (obj == null) {
			return null;
		}
		else if (obj instanceof PDFStream) {
			return (PDFStream)obj;
		}
		else {
			throw err("ToUnicode must be  of type PDFStream");
		}
	}

	public void setToUnicode(PDFStream ToUnicode)
	{
		put(KEY_ToUnicode , ToUnicode);
	}

	/**
	 * Returns the same entry as getToUnicodeAsPDFStream, with no conversion.
	 */
	public PDFStream getToUnicode() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_ToUnicode);
		if (obj == null) {
			return null;
		}
		else if (obj instanceof PDFStream) {
			return (PDFStream)obj;
		}
		else {
			throw err("ToUnicode must be  of type PDFStream");
		}
	}

	/**
	 * Returns true only for a dictionary whose Type equals /Font, whose Subtype equals /Type3 and
	 * which contains FontBBox, FontMatrix, CharProcs, Encoding, FirstChar, LastChar and Widths.
	 * Only the presence of the last seven is checked, not their types, and Name, FontDescriptor,
	 * Resources and ToUnicode are not checked at all. For example, a /Font dictionary with Subtype
	 * /Type1 returns false at the Subtype comparison.
	 */
	public static boolean isInstance(PDFObject object)
	{
		if (!(object instanceof PDFDictionary)) {
			return false;
		}
		PDFDictionary d = (PDFDictionary)object;
		if (!d.known(KEY_Type)) {
			return false;
		}
		// The literal name is the receiver of equals, so a stored non-name value simply compares
		// unequal.
		if (!new PDFName("Font").equals(d.get(KEY_Type))) {
			return false;
		}
		if (!d.known(KEY_Subtype)) {
			return false;
		}
		if (!new PDFName("Type3").equals(d.get(KEY_Subtype))) {
			return false;
		}
		if (!d.known(KEY_FontBBox)) {
			return false;
		}
		if (!d.known(KEY_FontMatrix)) {
			return false;
		}
		if (!d.known(KEY_CharProcs)) {
			return false;
		}
		if (!d.known(KEY_Encoding)) {
			return false;
		}
		if (!d.known(KEY_FirstChar)) {
			return false;
		}
		if (!d.known(KEY_LastChar)) {
			return false;
		}
		if (!d.known(KEY_Widths)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns an existing PDFFontType3 unchanged and otherwise casts to PDFDictionary, so a
	 * non-dictionary argument throws ClassCastException. It does not call isInstance, so the
	 * caller must check first.
	 */
	public static PDFFontType3 getInstance(Object object)
	{
		if (object instanceof PDFFontType3) {
			return (PDFFontType3)object;
		}
		else {
			return new PDFFontType3((PDFDictionary)object);
		}

	}

}
