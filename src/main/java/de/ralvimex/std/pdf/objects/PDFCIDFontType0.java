/*
 * Wraps a font dictionary of subtype CIDFontType0 with typed accessors for its entries. Each
 * getter reads its key through the inherited get and returns null when the key is absent, or a
 * parsed default for DW and DW2. It throws the error built by err when the stored value has the
 * wrong type. The getters for Subtype and FontDescriptor go further: a plain value that passes the
 * target class's isInstance test is converted and written back, so later calls get the typed
 * object. isInstance and getInstance let callers test a dictionary and wrap it before using the
 * accessors.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFFormatException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;

public class PDFCIDFontType0 extends PDFFont {
	/**
	 * Dictionary keys shared by every instance; both the accessors and isInstance look entries up
	 * by these names.
	 */
	public static final PDFName KEY_Type = new PDFName("Type");
	public static final PDFName KEY_Subtype = new PDFName("Subtype");
	public static final PDFName KEY_BaseFont = new PDFName("BaseFont");
	public static final PDFName KEY_CIDSystemInfo = new PDFName("CIDSystemInfo");
	public static final PDFName KEY_FontDescriptor = new PDFName("FontDescriptor");
	public static final PDFName KEY_DW = new PDFName("DW");
	public static final PDFName KEY_W = new PDFName("W");
	public static final PDFName KEY_DW2 = new PDFName("DW2");
	public static final PDFName KEY_W2 = new PDFName("W2");
	
	/**
	 * Wraps an existing dictionary, for example one that passed isInstance; nothing is checked or
	 * added here.
	 */
	public PDFCIDFontType0(PDFDictionary base) {
		super(base);
	}
	
	/**
	 * Builds a new font dictionary. It sets Type to Font, Subtype to CIDFontType0, and the
	 * BaseFont, CIDSystemInfo and FontDescriptor entries, which are the keys isInstance checks
	 * for.
	 */
	public PDFCIDFontType0(
		PDFName BaseFont,
		PDFDictionary CIDSystemInfo,
		FontDescriptor FontDescriptor) {
		setTypeAsPDFName(new PDFName("Font"));
		setSubtypeAsPDFName(new PDFName("CIDFontType0"));
		setBaseFont(BaseFont);
		setCIDSystemInfo(CIDSystemInfo);
		setFontDescriptor(FontDescriptor);
	}
	
	public void setTypeAsPDFName(PDFName Type) {
		put(KEY_Type,Type);
	}
	
	public PDFName getTypeAsPDFName() throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_Type);
		if (obj == null) {
			return null;
		}
		if (!(obj instanceof PDFName)) {
			throw err("Type must be "+" of type PDFName");
		}
		return (PDFName)obj;
	}
	
	/**
	 * Writes the same entry as setTypeAsPDFName; the plain and AsPDFName form of each accessor
	 * read and write one shared key.
	 */
	public void setType(PDFName Type) {
		put(KEY_Type,Type);
	}
	
	public PDFName getType() throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_Type);
		if (obj == null) {
			return null;
		}
		if (!(obj instanceof PDFName)) {
			throw err("Type must be "+" of type PDFName");
		}
		return (PDFName)obj;
	}
	
	public void setSubtypeAsPDFName(PDFName Subtype) {
		put(KEY_Subtype,Subtype);
	}
	
	public PDFName getSubtypeAsPDFName() throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_Subtype);
		if (obj == null) {
			return null;
		}
		if (!(obj instanceof PDFName)) {
			throw err("Subtype must be "+" of type PDFName");
		}
		return (PDFName)obj;
	}
	
	/**
	 * The value is stored through setSubtypeAsPDFName, so a PDFFontType is passed on as a PDFName.
	 */
	public void setSubtype(PDFFontType Subtype) {
		setSubtypeAsPDFName(Subtype);
	}
	
	/**
	 * A stored PDFFontType is returned as is. A name that PDFFontType.isInstance accepts is
	 * converted with getInstance and written back under Subtype, so the next call takes the first
	 * branch. Any other value raises the error.
	 */
	public PDFFontType getSubtype() throws PDFInvalidObjectException {
		PDFObject obj = getSubtypeAsPDFName();
		if (obj instanceof PDFFontType) {
			return (PDFFontType)obj;
		} else if (PDFFontType.isInstance(obj)) {
			PDFFontType sobject = PDFFontType.getInstance(obj);
			setSubtype(sobject);
			return sobject;
		} else {
			throw err("Subtype must be "+" of type PDFFontType");
		}
	}
	
	public void setBaseFontAsPDFName(PDFName BaseFont) {
		put(KEY_BaseFont,BaseFont);
	}
	
	public PDFName getBaseFontAsPDFName() throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_BaseFont);
		if (obj == null) {
			return null;
		}
		if (!(obj instanceof PDFName)) {
			throw err("BaseFont must be "+" of type PDFName");
		}
		return (PDFName)obj;
	}
	
	public void setBaseFont(PDFName BaseFont) {
		put(KEY_BaseFont,BaseFont);
	}
	
	public PDFName getBaseFont() throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_BaseFont);
		if (obj == null) {
			return null;
		}
		if (!(obj instanceof PDFName)) {
			throw err("BaseFont must be "+" of type PDFName");
		}
		return (PDFName)obj;
	}
	
	public void setCIDSystemInfoAsPDFDictionary(PDFDictionary CIDSystemInfo) {
		put(KEY_CIDSystemInfo,CIDSystemInfo);
	}
	
	public PDFDictionary getCIDSystemInfoAsPDFDictionary() throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_CIDSystemInfo);
		if (obj == null) {
			return null;
		}
		if (!(obj instanceof PDFDictionary)) {
			throw err("CIDSystemInfo must be "+" of type PDFDictionary");
		}
		return (PDFDictionary)obj;
	}
	
	public void setCIDSystemInfo(PDFDictionary CIDSystemInfo) {
		put(KEY_CIDSystemInfo,CIDSystemInfo);
	}
	
	public PDFDictionary getCIDSystemInfo() throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_CIDSystemInfo);
		if (obj == null) {
			return null;
		}
		if (!(obj instanceof PDFDictionary)) {
			throw err("CIDSystemInfo must be "+" of type PDFDictionary");
		}
		return (PDFDictionary)obj;
	}
	
	public void setFontDescriptorAsPDFDictionary(PDFDictionary FontDescriptor) {
		put(KEY_FontDescriptor,FontDescriptor);
	}
	
	public PDFDictionary getFontDescriptorAsPDFDictionary() throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_FontDescriptor);
		if (obj == null) {
			return null;
		}
		if (!(obj instanceof PDFDictionary)) {
			throw err("FontDescriptor must be "+" of type PDFDictionary");
		}
		return (PDFDictionary)obj;
	}
	
	/**
	 * Stored through setFontDescriptorAsPDFDictionary, so a FontDescriptor is kept as a
	 * PDFDictionary entry.
	 */
	public void setFontDescriptor(FontDescriptor FontDescriptor) {
		setFontDescriptorAsPDFDictionary(FontDescriptor);
	}
	
	/**
	 * Uses the same convert-and-store step as getSubtype: a plain dictionary that
	 * FontDescriptor.isInstance accepts is replaced in this font by its FontDescriptor form.
	 */
	public FontDescriptor getFontDescriptor() throws PDFInvalidObjectException {
		PDFObject obj = getFontDescriptorAsPDFDictionary();
		if (obj instanceof FontDescriptor) {
			return (FontDescriptor)obj;
		} else if (FontDescriptor.isInstance(obj)) {
			FontDescriptor sobject = FontDescriptor.getInstance(obj);
			setFontDescriptor(sobject);
			return sobject;
		} else {
			throw err("FontDescriptor must be "+" of type FontDescriptor");
		}
	}
	
	public void setDWAsPDFInteger(PDFInteger DW) {
		put(KEY_DW,DW);
	}
	
	/**
	 * When DW is missing, the integer 1000 is parsed on each call and returned without being
	 * stored. A stored value of any other type still raises the error.
	 */
	public PDFInteger getDWAsPDFInteger() throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_DW);
		if (obj == null) {
			try {
			obj = PDF.parseObject("1000");
			} catch (PDFFormatException fe) {
				throw err("Internal Error: Default can't be parsed "+fe);
			}
		}
		if (!(obj instanceof PDFInteger)) {
			throw err("DW must be "+" of type PDFInteger");
		}
		return (PDFInteger)obj;
	}
	
	public void setDW(PDFInteger DW) {
		put(KEY_DW,DW);
	}
	
	/**
	 * Uses the same lookup and the same unstored 1000 default as getDWAsPDFInteger.
	 */
	public PDFInteger getDW() throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_DW);
		if (obj == null) {
			try {
			obj = PDF.parseObject("1000");
			} catch (PDFFormatException fe) {
				throw err("Internal Error: Default can't be parsed "+fe);
			}
		}
		if (!(obj instanceof PDFInteger)) {
			throw err("DW must be "+" of type PDFInteger");
		}
		return (PDFInteger)obj;
	}
	
	public void setWAsPDFArray(PDFArray W) {
		put(KEY_W,W);
	}
	
	public PDFArray getWAsPDFArray() throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_W);
		if (obj == null) {
			return null;
		}
		if (!(obj instanceof PDFArray)) {
			throw err("W must be "+" of type PDFArray");
		}
		return (PDFArray)obj;
	}
	
	public void setW(PDFArray W) {
		put(KEY_W,W);
	}
	
	/**
	 * Unlike DW, W has no default, so an absent entry gives null.
	 */
	public PDFArray getW() throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_W);
		if (obj == null) {
			return null;
		}
		if (!(obj instanceof PDFArray)) {
			throw err("W must be "+" of type PDFArray");
		}
		return (PDFArray)obj;
	}
	
	public void setDW2AsPDFArray(PDFArray DW2) {
		put(KEY_DW2,DW2);
	}
	
	/**
	 * When DW2 is absent, [880 -1000] is parsed afresh each call and not stored, so changes to the
	 * returned array are lost.
	 */
	public PDFArray getDW2AsPDFArray() throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_DW2);
		if (obj == null) {
			try {
			obj = PDF.parseObject("[880 -1000]");
			} catch (PDFFormatException fe) {
				throw err("Internal Error: Default can't be parsed "+fe);
			}
		}
		if (!(obj instanceof PDFArray)) {
			throw err("DW2 must be "+" of type PDFArray");
		}
		return (PDFArray)obj;
	}
	
	public void setDW2(PDFArray DW2) {
		put(KEY_DW2,DW2);
	}
	
	/**
	 * Behaves like getDW2AsPDFArray, including the [880 -1000] default that is not stored.
	 */
	public PDFArray getDW2() throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_DW2);
		if (obj == null) {
			try {
			obj = PDF.parseObject("[880 -1000]");
			} catch (PDFFormatException fe) {
				throw err("Internal Error: Default can't be parsed "+fe);
			}
		}
		if (!(obj instanceof PDFArray)) {
			throw err("DW2 must be "+" of type PDFArray");
		}
		return (PDFArray)obj;
	}
	
	public void setW2AsPDFArray(PDFArray W2) {
		put(KEY_W2,W2);
	}
	
	public PDFArray getW2AsPDFArray() throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_W2);
		if (obj == null) {
			return null;
		}
		if (!(obj instanceof PDFArray)) {
			throw err("W2 must be "+" of type PDFArray");
		}
		return (PDFArray)obj;
	}
	
	public void setW2(PDFArray W2) {
		put(KEY_W2,W2);
	}
	
	/**
	 * Like W, W2 has no default and gives null when absent.
	 */
	public PDFArray getW2() throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_W2);
		if (obj == null) {
			return null;
		}
		if (!(obj instanceof PDFArray)) {
			throw err("W2 must be "+" of type PDFArray");
		}
		return (PDFArray)obj;
	}
	
	/**
	 * Accepts only a dictionary whose Type equals the name Font and whose Subtype equals
	 * CIDFontType0, and which has BaseFont, CIDSystemInfo and FontDescriptor keys. The values of
	 * those last three are not type-checked, and DW, W, DW2 and W2 are optional.
	 */
	public static boolean isInstance(PDFObject object) {
		if (!(object instanceof PDFDictionary)) {
			return false;
		}
		PDFDictionary dictionary = (PDFDictionary)object;
	
		// General rules
		if (!dictionary.known(KEY_Type)) {
			return false;
		}
		
	// Compares against a freshly made PDFName, so the check depends on PDFName equality by value,
	// not identity.
	if (!new PDFName("Font").equals(dictionary.get(KEY_Type))) {
				return false;
			}
		
		// Specific type
		if (!dictionary.known(KEY_Subtype)) {
			return false;
		}
		
	if (!new PDFName("CIDFontType0").equals(dictionary.get(KEY_Subtype))) {
				return false;
			}
		
		if (!dictionary.known(KEY_BaseFont)) {
			return false;
		}
		
		if (!dictionary.known(KEY_CIDSystemInfo)) {
			return false;
		}
		
		if (!dictionary.known(KEY_FontDescriptor)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns the argument itself when it already is this class; otherwise it wraps it, so a
	 * non-dictionary argument fails with a ClassCastException. No isInstance check is made here,
	 * so testing with isInstance first is up to the caller.
	 */
	public static PDFCIDFontType0 getInstance(Object object) {
		if (object instanceof PDFCIDFontType0) {
			return (PDFCIDFontType0)object;
		} else {
			return new PDFCIDFontType0((PDFDictionary)object);
		}
	}
}
