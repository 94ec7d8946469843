/*
 * Gives typed access to the entries of a PDF font dictionary whose Subtype is CIDFontType2. Each
 * entry has a key constant, setters that store a value with put, and getters that read it with
 * get. A getter returns null when the entry is missing, except for DW and DW2, which return a
 * parsed default instead. It throws the exception built by err when the stored value has the wrong
 * type. One constructor wraps an existing dictionary and the other builds a new one from the
 * required entries. The static isInstance test checks those required entries, and getInstance
 * wraps a dictionary without checking them.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFFormatException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;

/**
 * The get, put and err calls in this class are inherited from PDFFont; every accessor reads and
 * writes the same underlying entries.
 */
public class PDFCIDFontType2 extends PDFFont {

    // Constant keys and values
    public static final PDFName KEY_Type = new PDFName("Type");
    /**
     * Each key name is shared by the accessors and by isInstance, so renaming a constant changes
     * both what is read and what is recognised.
     */
    public static final PDFName KEY_Subtype = new PDFName("Subtype");
    public static final PDFName KEY_BaseFont = new PDFName("BaseFont");
    public static final PDFName KEY_CIDSystemInfo = new PDFName("CIDSystemInfo");
    public static final PDFName KEY_FontDescriptor = new PDFName("FontDescriptor");
    public static final PDFName KEY_DW = new PDFName("DW");
    public static final PDFName KEY_W = new PDFName("W");
    public static final PDFName KEY_DW2 = new PDFName("DW2");
    public static final PDFName KEY_W2 = new PDFName("W2");
    public static final PDFName KEY_CIDToGIDMap = new PDFName("CIDToGIDMap");


    /**
     * base constructor
     *
     * @param base dictionary to read from
     */
    public PDFCIDFontType2(PDFDictionary base) {
        // Nothing is validated on wrapping, so a wrongly typed entry only shows up later, when its
        // getter throws.
        super(base);
    }

    /**
     * construct a PDFCIDFontType2
     */
    public PDFCIDFontType2(PDFName BaseFont, PDFDictionary CIDSystemInfo, FontDescriptor FontDescriptor) {
        // Writing Type /Font and Subtype /CIDFontType2 here means the new object passes the name
        // checks in isInstance. The three arguments then fill the remaining keys that isInstance
        // requires.
        setTypeAsPDFName(new PDFName("Font"));
        setSubtypeAsPDFName(new PDFName("CIDFontType2"));
        setBaseFont(BaseFont);
        setCIDSystemInfo(CIDSystemInfo);
        setFontDescriptor(FontDescriptor);
    }

    /**
     * set the Type
     *
     * @param value the value to write
     */
    public void setTypeAsPDFName(PDFName value) {
        put(KEY_Type, value);
    }

    /**
     * get the Type
     *
     * @return the object read
     */
    public PDFName getTypeAsPDFName() throws PDFInvalidObjectException {
        // A missing entry gives null rather than an exception; only a present entry with a
        // non-name value makes this getter throw.
        PDFObject obj = get(KEY_Type);
        if (obj == null)
            return null;
        else if (!(obj instanceof PDFName))
            throw err("Type must be  of type PDFName");
        else
            return (PDFName) obj;
    }

    /**
     * Same effect as setTypeAsPDFName; both write KEY_Type.
     */
    public void setType(PDFName value) {
        put(KEY_Type, value);
    }

    /**
     * Behaves exactly like getTypeAsPDFName.
     */
    public PDFName getType() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_Type);
        if (obj == null)
            return null;
        else if (!(obj instanceof PDFName))
            throw err("Type must be  of type PDFName");
        else
            return (PDFName) obj;
    }



    /**
     * set the Subtype
     *
     * @param value the value to write
     */
    public void setSubtypeAsPDFName(PDFName value) {
        put(KEY_Subtype, value);
    }

    /**
     * get the Subtype
     *
     * @return the object read
     */
    public PDFName getSubtypeAsPDFName() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_Subtype);
        if (obj == null)
            return null;
        else if (!(obj instanceof PDFName))
            throw err("Subtype must be  of type PDFName");
        else
            return (PDFName) obj;
    }

    /**
     * PDFFontType can be passed where a PDFName is expected, so the value is stored under
     * KEY_Subtype like any other name.
     */
    public void setSubtype(PDFFontType value) {
        setSubtypeAsPDFName(value);
    }

    @Override
    public PDFFontType getSubtype() throws PDFInvalidObjectException {
        // The raw name is read first. If it is already a PDFFontType it is returned as is;
        // otherwise PDFFontType decides whether it can be converted.
        PDFObject obj = getSubtypeAsPDFName();
        if (obj instanceof PDFFontType)
            return (PDFFontType) obj;
        else if (PDFFontType.isInstance(obj)) {
            PDFFontType sobject = PDFFontType.getInstance(obj);
            // The converted instance is written back under KEY_Subtype, so the next call takes the
            // first branch and returns the same object without converting again.
            setSubtype(sobject);
            return sobject;
        } else
            throw err("Subtype must be  of type PDFFontType");
    }



    /**
     * set the BaseFont
     *
     * @param value the value to write
     */
    public void setBaseFontAsPDFName(PDFName value) {
        put(KEY_BaseFont, value);
    }

    /**
     * get the BaseFont
     *
     * @return the object read
     */
    public PDFName getBaseFontAsPDFName() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_BaseFont);
        if (obj == null)
            return null;
        else if (!(obj instanceof PDFName))
            throw err("BaseFont must be  of type PDFName");
        else
            return (PDFName) obj;
    }

    /**
     * Same effect as setBaseFontAsPDFName.
     */
    public void setBaseFont(PDFName value) {
        put(KEY_BaseFont, value);
    }

    /**
     * Behaves exactly like getBaseFontAsPDFName: null when missing, an exception for a non-name
     * value.
     */
    public PDFName getBaseFont() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_BaseFont);
        if (obj == null)
            return null;
        else if (!(obj instanceof PDFName))
            throw err("BaseFont must be  of type PDFName");
        else
            return (PDFName) obj;
    }



    /**
     * set the CIDSystemInfo
     *
     * @param value the value to write
     */
    public void setCIDSystemInfoAsPDFDictionary(PDFDictionary value) {
        put(KEY_CIDSystemInfo, value);
    }

    /**
     * get the CIDSystemInfo
     *
     * @return the object read
     */
    public PDFDictionary getCIDSystemInfoAsPDFDictionary() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_CIDSystemInfo);
        if (obj == null)
            return null;
        else if (!(obj instanceof PDFDictionary))
            throw err("CIDSystemInfo must be  of type PDFDictionary");
        else
            return (PDFDictionary) obj;
    }

    /**
     * Same effect as setCIDSystemInfoAsPDFDictionary; the dictionary is stored without any check
     * of its contents.
     */
    public void setCIDSystemInfo(PDFDictionary value) {
        put(KEY_CIDSystemInfo, value);
    }

    public PDFDictionary getCIDSystemInfo() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_CIDSystemInfo);
        if (obj == null)
            return null;
        else if (!(obj instanceof PDFDictionary))
            throw err("CIDSystemInfo must be  of type PDFDictionary");
        else
            return (PDFDictionary) obj;
    }



    /**
     * set the FontDescriptor
     *
     * @param value the value to write
     */
    public void setFontDescriptorAsPDFDictionary(PDFDictionary value) {
        put(KEY_FontDescriptor, value);
    }

    /**
     * get the FontDescriptor
     *
     * @return the object read
     */
    public PDFDictionary getFontDescriptorAsPDFDictionary() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_FontDescriptor);
        if (obj == null)
            return null;
        else if (!(obj instanceof PDFDictionary))
            throw err("FontDescriptor must be  of type PDFDictionary");
        else
            return (PDFDictionary) obj;
    }

    public void setFontDescriptor(FontDescriptor value) {
        // FontDescriptor is stored through the plain dictionary setter, so it is kept as an
        // ordinary dictionary entry under KEY_FontDescriptor.
        setFontDescriptorAsPDFDictionary(value);
    }

    public FontDescriptor getFontDescriptor() throws PDFInvalidObjectException {
        // Same upgrade pattern as getSubtype. A stored dictionary that FontDescriptor.isInstance
        // accepts is wrapped, stored back and returned. Anything else reaches the error branch.
        PDFObject obj = getFontDescriptorAsPDFDictionary();
        if (obj instanceof FontDescriptor)
            return (FontDescriptor) obj;
        else if (FontDescriptor.isInstance(obj)) {
            FontDescriptor sobject = FontDescriptor.getInstance(obj);
            setFontDescriptor(sobject);
            return sobject;
        } else
            throw err("FontDescriptor must be  of type FontDescriptor");
    }

    /**
     * set the DW
     *
     * @param value the value to write
     */
    public void setDWAsPDFInteger(PDFInteger value) {
        put(KEY_DW, value);
    }

    /**
     * get the DW
     *
     * @return the object read
     */
    public PDFInteger getDWAsPDFInteger() throws PDFInvalidObjectException {
        // When DW is missing, a fresh object is parsed from "1000" on every call and is never
        // stored. For example, a font without DW yields the integer 1000, but the dictionary still
        // has no DW entry when it is written out.
        PDFObject obj = get(KEY_DW);
        if (obj == null)
            try {
                obj = PDF.parseObject("1000");
            } catch (PDFFormatException fe) {
                // A parse failure of the fixed default text is reported as an invalid-object
                // error, so callers only deal with PDFInvalidObjectException.
                throw err("Internal Error: Default can't be parsed " + fe);
            }
        // The type check covers both a stored value and the default. A DW stored as any object
        // other than a PDFInteger, such as a real number, makes this getter throw.
        if (!(obj instanceof PDFInteger))
            throw err("DW must be  of type PDFInteger");
        else
            return (PDFInteger) obj;
    }

    public void setDW(PDFInteger value) {
        put(KEY_DW, value);
    }

    /**
     * Same behaviour as getDWAsPDFInteger, including the unstored default of 1000.
     */
    public PDFInteger getDW() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_DW);
        if (obj == null)
            try {
                obj = PDF.parseObject("1000");
            } catch (PDFFormatException fe) {
                throw err("Internal Error: Default can't be parsed " + fe);
            }
        if (!(obj instanceof PDFInteger))
            throw err("DW must be  of type PDFInteger");
        else
            return (PDFInteger) obj;
    }



    /**
     * set the W
     *
     * @param value the value to write
     */
    public void setWAsPDFArray(PDFArray value) {
        put(KEY_W, value);
    }

    /**
     * get the W
     *
     * @return the object read
     */
    public PDFArray getWAsPDFArray() throws PDFInvalidObjectException {
        // Unlike DW, a missing W has no default, so callers must handle null.
        PDFObject obj = get(KEY_W);
        if (obj == null)
            return null;
        else if (!(obj instanceof PDFArray))
            throw err("W must be  of type PDFArray");
        else
            return (PDFArray) obj;
    }

    public void setW(PDFArray value) {
        put(KEY_W, value);
    }

    /**
     * Same as getWAsPDFArray: null when missing, an exception when W is not an array.
     */
    public PDFArray getW() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_W);
        if (obj == null)
            return null;
        else if (!(obj instanceof PDFArray))
            throw err("W must be  of type PDFArray");
        else
            return (PDFArray) obj;
    }



    /**
     * set the DW2
     *
     * @param value the value to write
     */
    public void setDW2AsPDFArray(PDFArray value) {
        put(KEY_DW2, value);
    }

    /**
     * get the DW2
     *
     * @return the object read
     */
    public PDFArray getDW2AsPDFArray() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_DW2);
        if (obj == null)
            try {
                // When DW2 is absent, the two-element default [880 -1000] is returned without
                // being stored.
                obj = PDF.parseObject("[880 -1000]");
            } catch (PDFFormatException fe) {
                throw err("Internal Error: Default can't be parsed " + fe);
            }
        // An explicitly stored DW2 that is not an array, such as a single number, throws here.
        if (!(obj instanceof PDFArray))
            throw err("DW2 must be  of type PDFArray");
        else
            return (PDFArray) obj;
    }

    public void setDW2(PDFArray value) {
        put(KEY_DW2, value);
    }

    /**
     * Same as getDW2AsPDFArray: a missing DW2 yields the parsed two-element default, which is not
     * written back.
     */
    public PDFArray getDW2() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_DW2);
        if (obj == null)
            try {
                obj = PDF.parseObject("[880 -1000]");
            } catch (PDFFormatException fe) {
                throw err("Internal Error: Default can't be parsed " + fe);
            }
        if (!(obj instanceof PDFArray))
            throw err("DW2 must be  of type PDFArray");
        else
            return (PDFArray) obj;
    }



    /**
     * set the W2
     *
     * @param value the value to write
     */
    public void setW2AsPDFArray(PDFArray value) {
        put(KEY_W2, value);
    }

    /**
     * get the W2
     *
     * @return the object read
     */
    public PDFArray getW2AsPDFArray() throws PDFInvalidObjectException {
        // A missing W2 gives null, with no default, in contrast to DW2.
        PDFObject obj = get(KEY_W2);
        if (obj == null)
            return null;
        else if (!(obj instanceof PDFArray))
            throw err("W2 must be  of type PDFArray");
        else
            return (PDFArray) obj;
    }

    public void setW2(PDFArray value) {
        put(KEY_W2, value);
    }

    public PDFArray getW2() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_W2);
        if (obj == null)
            return null;
        else if (!(obj instanceof PDFArray))
            throw err("W2 must be  of type PDFArray");
        else
            return (PDFArray) obj;
    }



    /**
     * set the CIDToGIDMap
     *
     * @param value the value to write
     */
    public void setCIDToGIDMapAsPDFObject(PDFObject value) {
        put(KEY_CIDToGIDMap, value);
    }

    /**
     * get the CIDToGIDMap
     *
     * @return the object read
     */
    public PDFObject getCIDToGIDMapAsPDFObject() throws PDFInvalidObjectException {
        // Since get returns a PDFObject, any stored value is returned unchanged whatever its PDF
        // type, for example a name or a stream.
        PDFObject obj = get(KEY_CIDToGIDMap);
        if (obj == null)
            return null;
        else if (!(obj instanceof PDFObject))
            throw err("CIDToGIDMap must be  of type PDFObject");
        else
            return obj;
    }

    public void setCIDToGIDMap(PDFObject value) {
        put(KEY_CIDToGIDMap, value);
    }

    /**
     * Same as getCIDToGIDMapAsPDFObject; a missing entry gives null.
     */
    public PDFObject getCIDToGIDMap() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_CIDToGIDMap);
        if (obj == null)
            return null;
        else if (!(obj instanceof PDFObject))
            throw err("CIDToGIDMap must be  of type PDFObject");
        else
            return obj;
    }



    /**
     * test if a given object can be casted to a PDFCIDFontType2
     *
     * @param object the object to test
     * @return true if the object will cast to a PDFCIDFontType2
     */
    public static boolean isInstance(PDFObject object) {
        // Checks run in order and stop at the first failure: dictionary type, Type equal to /Font,
        // Subtype equal to /CIDFontType2, then the presence of BaseFont, CIDSystemInfo and
        // FontDescriptor. For the last three only presence is tested, not the type of the value.
        // For example, a /Font /CIDFontType2 dictionary lacking FontDescriptor gives false.
        if (!(object instanceof PDFDictionary))
            return false;
        PDFDictionary d = (PDFDictionary) object;
        // The known test runs before the value is fetched, so a missing key is rejected without
        // calling equals on an absent value.
        if (!d.known(KEY_Type))
            return false;
        if (!new PDFName("Font").equals(d.get(KEY_Type)))
            return false;
        if (!d.known(KEY_Subtype))
            return false;
        if (!new PDFName("CIDFontType2").equals(d.get(KEY_Subtype)))
            return false;
        if (!d.known(KEY_BaseFont))
            return false;
        if (!d.known(KEY_CIDSystemInfo))
            return false;
        if (!d.known(KEY_FontDescriptor))
            return false;
        return true;
    }

    /**
     * get an instance of PDFCIDFontType2
     *
     * @param object the object to cast
     * @return the object as PDFCIDFontType2
     */
    public static PDFCIDFontType2 getInstance(Object object) {
        // An object that is already this type is returned itself, so repeated calls do not stack
        // wrappers.
        if (object instanceof PDFCIDFontType2)
            return (PDFCIDFontType2) object;
        // Any other object is cast to PDFDictionary, which throws ClassCastException for
        // non-dictionaries. There is no isInstance check, so a dictionary of any font subtype is
        // wrapped.
        return new PDFCIDFontType2((PDFDictionary) object);
    }

}
