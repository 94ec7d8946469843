/*
 * Wraps a PDF dictionary that describes a font's metrics and its embedded font program, with typed
 * accessors over its entries. Each entry has a static key, setters that store a value under that
 * key with put, and getters that read it back and throw the exception built by err when the stored
 * object has another type. An absent entry reads as null, except that Leading, XHeight, StemH,
 * AvgWidth and MissingWidth read as a number parsed from "0". The Flags and FontBBox getters turn
 * a plain stored integer or array into FontFlags or PDFRectangle and write that object back.
 * isInstance checks for the seven required keys, and getInstance and the constructors build
 * wrappers.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFFormatException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;

/**
 * Font Descriptor dictionary.
 * <p>
 * Required entries: FontName, Flags, FontBBox, ItalicAngle, Ascent, Descent and StemV.
 * Leading, XHeight, StemH, AvgWidth and MissingWidth default to 0 when absent.
 * An embedded font program is stored in one of the FontFile, FontFile2 or FontFile3 entries.
 */
public class FontDescriptor extends PDFDictionary
	implements FontDescriptorInterface
{

	/**
	 * Each KEY_ constant is the one key that both the setter and the getter of its entry use. The
	 * setters store the given object as it is, without checking it, so wrong types only surface
	 * later in a getter.
	 */
	public static final PDFName KEY_Type = new PDFName("Type");public void setTypeAsPDFName(PDFName Type)
	{
		put(KEY_Type, Type);
	}
	/**
	 * Returns null when Type is absent. A stored value of any other class throws instead of being
	 * returned, and every checked getter in this class follows this same pattern.
	 */
	public PDFName getTypeAsPDFName()  throws PDFInvalidObjectException 
	{
		PDFObject o = get(KEY_Type);
		if (o==null) return null;
		if (!(o instanceof PDFName))
			throw err("Type must be  of type PDFName");
		return (PDFName) o;
	    
	}
	
	/**
	 * The short-named pair is only an alias for setTypeAsPDFName and getTypeAsPDFName, so both
	 * names reach the same entry.
	 */
	public void setType(PDFName Type)
	{
			put(KEY_Type,Type);
	}
	public PDFName getType()  throws PDFInvalidObjectException 
	{
		return getTypeAsPDFName();
	}
	
	/**
	 * FontName is one of the seven keys that isInstance requires and that the seven-argument
	 * constructor sets.
	 */
	public static final PDFName KEY_FontName = new PDFName("FontName");public void setFontNameAsPDFName(PDFName FontName)
	{
		put(KEY_FontName, FontName);
	}
	public PDFName getFontNameAsPDFName()  throws PDFInvalidObjectException 
	{
		PDFObject o = get(KEY_FontName);
		if (o==null) return null;
		if (!(o instanceof PDFName))
			throw err("FontName must be  of type PDFName");
		return (PDFName) o;
	    
	}
	
	public void setFontName(PDFName FontName)
	{
			put(KEY_FontName,FontName);
	}
	public PDFName getFontName()  throws PDFInvalidObjectException 
	{
		return getFontNameAsPDFName();
	}
	
	/**
	 * FontFamily is held as a PDFString, whereas FontName and FontStretch are held as PDFName, and
	 * its getter rejects a name.
	 */
	public static final PDFName KEY_FontFamily = new PDFName("FontFamily");public void setFontFamilyAsPDFString(PDFString FontFamily)
	{
		put(KEY_FontFamily, FontFamily);
	}
	public PDFString getFontFamilyAsPDFString()  throws PDFInvalidObjectException 
	{
		PDFObject o = get(KEY_FontFamily);
		if (o==null) return null;
		if (!(o instanceof PDFString))
			throw err("FontFamily must be  of type PDFString");
		return (PDFString) o;
	    
	}
	
	public void setFontFamily(PDFString FontFamily)
	{
			put(KEY_FontFamily,FontFamily);
	}
	public PDFString getFontFamily()  throws PDFInvalidObjectException 
	{
		return getFontFamilyAsPDFString();
	}
	
	public static final PDFName KEY_FontStretch = new PDFName("FontStretch");public void setFontStretchAsPDFName(PDFName FontStretch)
	{
		put(KEY_FontStretch, FontStretch);
	}
	public PDFName getFontStretchAsPDFName()  throws PDFInvalidObjectException 
	{
		PDFObject o = get(KEY_FontStretch);
		if (o==null) return null;
		if (!(o instanceof PDFName))
			throw err("FontStretch must be  of type PDFName");
		return (PDFName) o;
	    
	}
	
	public void setFontStretch(PDFName FontStretch)
	{
			put(KEY_FontStretch,FontStretch);
	}
	public PDFName getFontStretch()  throws PDFInvalidObjectException 
	{
		return getFontStretchAsPDFName();
	}
	
	/**
	 * Any PDFNumber subclass passes the check, so both integer and real weights are accepted as
	 * stored.
	 */
	public static final PDFName KEY_FontWeight = new PDFName("FontWeight");public void setFontWeightAsPDFNumber(PDFNumber FontWeight)
	{
		put(KEY_FontWeight, FontWeight);
	}
	public PDFNumber getFontWeightAsPDFNumber()  throws PDFInvalidObjectException 
	{
		PDFObject o = get(KEY_FontWeight);
		if (o==null) return null;
		if (!(o instanceof PDFNumber))
			throw err("FontWeight must be  of type PDFNumber");
		return (PDFNumber) o;
	    
	}
	
	public void setFontWeight(PDFNumber FontWeight)
	{
			put(KEY_FontWeight,FontWeight);
	}
	public PDFNumber getFontWeight()  throws PDFInvalidObjectException 
	{
		return getFontWeightAsPDFNumber();
	}
	
	/**
	 * The raw Flags accessors work on PDFInteger. setFlags hands a FontFlags straight to
	 * setFlagsAsPDFInteger, which only compiles because FontFlags is a PDFInteger.
	 */
	public static final PDFName KEY_Flags = new PDFName("Flags");public void setFlagsAsPDFInteger(PDFInteger Flags)
	{
		put(KEY_Flags, Flags);
	}
	public PDFInteger getFlagsAsPDFInteger()  throws PDFInvalidObjectException 
	{
		PDFObject o = get(KEY_Flags);
		if (o==null) return null;
		if (!(o instanceof PDFInteger))
			throw err("Flags must be  of type PDFInteger");
		return (PDFInteger) o;
	    
	}
	
	public void setFlags(FontFlags Flags)
	{
		setFlagsAsPDFInteger(Flags);	
	}
	/**
	 * Reads the raw integer first, so a stored non-integer already throws in getFlagsAsPDFInteger.
	 * A stored FontFlags is returned directly. Otherwise FontFlags.isInstance decides whether it
	 * can be converted, and if it can, the converted object is returned. If it cannot, the call
	 * throws. An absent entry reaches isInstance as null.
	 */
	public FontFlags getFlags() throws PDFInvalidObjectException 
	{
		PDFObject o = getFlagsAsPDFInteger();
		if (o instanceof FontFlags)
			return (FontFlags) o;
		if (FontFlags.isInstance(o))
		{
			FontFlags sobject = FontFlags.getInstance(o);
			// Replacing the stored integer with the converted object makes the next getFlags call
			// take the instanceof shortcut instead of converting again.
			setFlags(sobject);
			return sobject;
		}
		throw err("Flags must be  of type "+"FontFlags");
	}
	
	public static final PDFName KEY_FontBBox = new PDFName("FontBBox");public void setFontBBoxAsPDFArray(PDFArray FontBBox)
	{
		put(KEY_FontBBox, FontBBox);
	}
	public PDFArray getFontBBoxAsPDFArray()  throws PDFInvalidObjectException 
	{
		PDFObject o = get(KEY_FontBBox);
		if (o==null) return null;
		if (!(o instanceof PDFArray))
			throw err("FontBBox must be  of type PDFArray");
		return (PDFArray) o;
	    
	}
	
	/**
	 * PDFRectangle is passed to the PDFArray setter, so a rectangle is stored as an array entry
	 * and the raw getter still accepts it.
	 */
	public void setFontBBox(PDFRectangle FontBBox)
	{
		setFontBBoxAsPDFArray(FontBBox);	
	}
	/**
	 * Works like getFlags. A stored PDFRectangle is returned as is, and an array that
	 * PDFRectangle.isInstance accepts is converted with getInstance and stored back under
	 * FontBBox. Anything else throws.
	 */
	public PDFRectangle getFontBBox() throws PDFInvalidObjectException 
	{
		PDFObject o = getFontBBoxAsPDFArray();
		if (o instanceof PDFRectangle)
			return (PDFRectangle) o;
		if (PDFRectangle.isInstance(o))
		{
			PDFRectangle sobject = PDFRectangle.getInstance(o);
			setFontBBox(sobject);
			return sobject;
		}
		throw err("FontBBox must be  of type "+"PDFRectangle");
	}
	
	/**
	 * ItalicAngle has no default, so an absent angle reads as null rather than zero.
	 */
	public static final PDFName KEY_ItalicAngle = new PDFName("ItalicAngle");public void setItalicAngleAsPDFNumber(PDFNumber ItalicAngle)
	{
		put(KEY_ItalicAngle, ItalicAngle);
	}
	public PDFNumber getItalicAngleAsPDFNumber()  throws PDFInvalidObjectException 
	{
		PDFObject o = get(KEY_ItalicAngle);
		if (o==null) return null;
		if (!(o instanceof PDFNumber))
			throw err("ItalicAngle must be  of type PDFNumber");
		return (PDFNumber) o;
	    
	}
	
	public void setItalicAngle(PDFNumber ItalicAngle)
	{
			put(KEY_ItalicAngle,ItalicAngle);
	}
	public PDFNumber getItalicAngle()  throws PDFInvalidObjectException 
	{
		return getItalicAngleAsPDFNumber();
	}
	
	public static final PDFName KEY_Ascent = new PDFName("Ascent");public void setAscentAsPDFNumber(PDFNumber Ascent)
	{
		put(KEY_Ascent, Ascent);
	}
	public PDFNumber getAscentAsPDFNumber()  throws PDFInvalidObjectException 
	{
		PDFObject o = get(KEY_Ascent);
		if (o==null) return null;
		if (!(o instanceof PDFNumber))
			throw err("Ascent must be  of type PDFNumber");
		return (PDFNumber) o;
	    
	}
	
	public void setAscent(PDFNumber Ascent)
	{
			put(KEY_Ascent,Ascent);
	}
	public PDFNumber getAscent()  throws PDFInvalidObjectException 
	{
		return getAscentAsPDFNumber();
	}
	
	public static final PDFName KEY_Descent = new PDFName("Descent");public void setDescentAsPDFNumber(PDFNumber Descent)
	{
		put(KEY_Descent, Descent);
	}
	public PDFNumber getDescentAsPDFNumber()  throws PDFInvalidObjectException 
	{
		PDFObject o = get(KEY_Descent);
		if (o==null) return null;
		if (!(o instanceof PDFNumber))
			throw err("Descent must be  of type PDFNumber");
		return (PDFNumber) o;
	    
	}
	
	public void setDescent(PDFNumber Descent)
	{
			put(KEY_Descent,Descent);
	}
	public PDFNumber getDescent()  throws PDFInvalidObjectException 
	{
		return getDescentAsPDFNumber();
	}
	
	/**
	 * When Leading is absent, a fresh object is parsed from "0" on every call, and it is returned
	 * without being stored, so the dictionary still lacks the key afterwards. A PDFFormatException
	 * from that parse is rethrown through err. The parsed default then goes through the same
	 * PDFNumber check as a stored value.
	 */
	public static final PDFName KEY_Leading = new PDFName("Leading");public void setLeadingAsPDFNumber(PDFNumber Leading)
	{
		put(KEY_Leading, Leading);
	}
	public PDFNumber getLeadingAsPDFNumber()  throws PDFInvalidObjectException 
	{
		PDFObject o = get(KEY_Leading);
		if (o==null)
			try
			{
				o = PDF.parseObject("0");
			}
			catch(PDFFormatException fe)
			{
				throw err("Internal Error: Default can't be parsed "+fe);
			}
		if (!(o instanceof PDFNumber))
			throw err("Leading must be  of type PDFNumber");
		return (PDFNumber) o;
	    
	}
	
	public void setLeading(PDFNumber Leading)
	{
			put(KEY_Leading,Leading);
	}
	public PDFNumber getLeading()  throws PDFInvalidObjectException 
	{
		return getLeadingAsPDFNumber();
	}
	
	/**
	 * Unlike XHeight below, CapHeight has no default, so its getter returns null when the key is
	 * absent.
	 */
	public static final PDFName KEY_CapHeight = new PDFName("CapHeight");public void setCapHeightAsPDFNumber(PDFNumber CapHeight)
	{
		put(KEY_CapHeight, CapHeight);
	}
	public PDFNumber getCapHeightAsPDFNumber()  throws PDFInvalidObjectException 
	{
		PDFObject o = get(KEY_CapHeight);
		if (o==null) return null;
		if (!(o instanceof PDFNumber))
			throw err("CapHeight must be  of type PDFNumber");
		return (PDFNumber) o;
	    
	}
	
	public void setCapHeight(PDFNumber CapHeight)
	{
			put(KEY_CapHeight,CapHeight);
	}
	public PDFNumber getCapHeight()  throws PDFInvalidObjectException 
	{
		return getCapHeightAsPDFNumber();
	}
	
	/**
	 * XHeight uses the same default of "0" as Leading, parsed again on each read of an absent
	 * entry and never written back.
	 */
	public static final PDFName KEY_XHeight = new PDFName("XHeight");public void setXHeightAsPDFNumber(PDFNumber XHeight)
	{
		put(KEY_XHeight, XHeight);
	}
	public PDFNumber getXHeightAsPDFNumber()  throws PDFInvalidObjectException 
	{
		PDFObject o = get(KEY_XHeight);
		if (o==null)
			try
			{
				o = PDF.parseObject("0");
			}
			catch(PDFFormatException fe)
			{
				throw err("Internal Error: Default can't be parsed "+fe);
			}
		if (!(o instanceof PDFNumber))
			throw err("XHeight must be  of type PDFNumber");
		return (PDFNumber) o;
	    
	}
	
	public void setXHeight(PDFNumber XHeight)
	{
			put(KEY_XHeight,XHeight);
	}
	public PDFNumber getXHeight()  throws PDFInvalidObjectException 
	{
		return getXHeightAsPDFNumber();
	}
	
	/**
	 * StemV is required by isInstance, so it returns null when absent instead of taking a default.
	 */
	public static final PDFName KEY_StemV = new PDFName("StemV");public void setStemVAsPDFNumber(PDFNumber StemV)
	{
		put(KEY_StemV, StemV);
	}
	public PDFNumber getStemVAsPDFNumber()  throws PDFInvalidObjectException 
	{
		PDFObject o = get(KEY_StemV);
		if (o==null) return null;
		if (!(o instanceof PDFNumber))
			throw err("StemV must be  of type PDFNumber");
		return (PDFNumber) o;
	    
	}
	
	public void setStemV(PDFNumber StemV)
	{
			put(KEY_StemV,StemV);
	}
	public PDFNumber getStemV()  throws PDFInvalidObjectException 
	{
		return getStemVAsPDFNumber();
	}
	
	/**
	 * StemH defaults the same way as Leading, while StemV above does not.
	 */
	public static final PDFName KEY_StemH = new PDFName("StemH");public void setStemHAsPDFNumber(PDFNumber StemH)
	{
		put(KEY_StemH, StemH);
	}
	public PDFNumber getStemHAsPDFNumber()  throws PDFInvalidObjectException 
	{
		PDFObject o = get(KEY_StemH);
		if (o==null)
			try
			{
				o = PDF.parseObject("0");
			}
			catch(PDFFormatException fe)
			{
				throw err("Internal Error: Default can't be parsed "+fe);
			}
		if (!(o instanceof PDFNumber))
			throw err("StemH must be  of type PDFNumber");
		return (PDFNumber) o;
	    
	}
	
	public void setStemH(PDFNumber StemH)
	{
			put(KEY_StemH,StemH);
	}
	public PDFNumber getStemH()  throws PDFInvalidObjectException 
	{
		return getStemHAsPDFNumber();
	}
	
	/**
	 * AvgWidth falls back to the parsed "0" and rethrows a parse failure through err, as Leading
	 * does.
	 */
	public static final PDFName KEY_AvgWidth = new PDFName("AvgWidth");public void setAvgWidthAsPDFNumber(PDFNumber AvgWidth)
	{
		put(KEY_AvgWidth, AvgWidth);
	}
	public PDFNumber getAvgWidthAsPDFNumber()  throws PDFInvalidObjectException 
	{
		PDFObject o = get(KEY_AvgWidth);
		if (o==null)
			try
			{
				o = PDF.parseObject("0");
			}
			catch(PDFFormatException fe)
			{
				throw err("Internal Error: Default can't be parsed "+fe);
			}
		if (!(o instanceof PDFNumber))
			throw err("AvgWidth must be  of type PDFNumber");
		return (PDFNumber) o;
	    
	}
	
	public void setAvgWidth(PDFNumber AvgWidth)
	{
			put(KEY_AvgWidth,AvgWidth);
	}
	public PDFNumber getAvgWidth()  throws PDFInvalidObjectException 
	{
		return getAvgWidthAsPDFNumber();
	}
	
	/**
	 * MissingWidth also falls back to the parsed "0" when absent, rather than returning null.
	 */
	public static final PDFName KEY_MissingWidth = new PDFName("MissingWidth");public void setMissingWidthAsPDFNumber(PDFNumber MissingWidth)
	{
		put(KEY_MissingWidth, MissingWidth);
	}
	public PDFNumber getMissingWidthAsPDFNumber()  throws PDFInvalidObjectException 
	{
		PDFObject o = get(KEY_MissingWidth);
		if (o==null)
			try
			{
				o = PDF.parseObject("0");
			}
			catch(PDFFormatException fe)
			{
				throw err("Internal Error: Default can't be parsed "+fe);
			}
		if (!(o instanceof PDFNumber))
			throw err("MissingWidth must be  of type PDFNumber");
		return (PDFNumber) o;
	    
	}
	
	public void setMissingWidth(PDFNumber MissingWidth)
	{
			put(KEY_MissingWidth,MissingWidth);
	}
	public PDFNumber getMissingWidth()  throws PDFInvalidObjectException 
	{
		return getMissingWidthAsPDFNumber();
	}
	
	/**
	 * FontFile, FontFile2 and FontFile3 are independent keys. Setting one of them does not remove
	 * the others, and each getter reads only its own key.
	 */
	public static final PDFName KEY_FontFile = new PDFName("FontFile");public void setFontFileAsPDFStream(PDFStream FontFile)
	{
		put(KEY_FontFile, FontFile);
	}
	public PDFStream getFontFileAsPDFStream()  throws PDFInvalidObjectException 
	{
		PDFObject o = get(KEY_FontFile);
		if (o==null) return null;
		if (!(o instanceof PDFStream))
			throw err("FontFile must be  of type PDFStream");
		return (PDFStream) o;
	    
	}
	
	public void setFontFile(PDFStream FontFile)
	{
			put(KEY_FontFile,FontFile);
	}
	public PDFStream getFontFile()  throws PDFInvalidObjectException 
	{
		return getFontFileAsPDFStream();
	}
	
	/**
	 * FontFile2 is checked as a PDFStream exactly like FontFile and returns null when absent.
	 */
	public static final PDFName KEY_FontFile2 = new PDFName("FontFile2");public void setFontFile2AsPDFStream(PDFStream FontFile2)
	{
		put(KEY_FontFile2, FontFile2);
	}
	public PDFStream getFontFile2AsPDFStream()  throws PDFInvalidObjectException 
	{
		PDFObject o = get(KEY_FontFile2);
		if (o==null) return null;
		if (!(o instanceof PDFStream))
			throw err("FontFile2 must be  of type PDFStream");
		return (PDFStream) o;
	    
	}
	
	public void setFontFile2(PDFStream FontFile2)
	{
			put(KEY_FontFile2,FontFile2);
	}
	public PDFStream getFontFile2()  throws PDFInvalidObjectException 
	{
		return getFontFile2AsPDFStream();
	}
	
	/**
	 * FontFile3 follows the same stream check and null-on-absent rule as the other two font file
	 * entries.
	 */
	public static final PDFName KEY_FontFile3 = new PDFName("FontFile3");public void setFontFile3AsPDFStream(PDFStream FontFile3)
	{
		put(KEY_FontFile3, FontFile3);
	}
	public PDFStream getFontFile3AsPDFStream()  throws PDFInvalidObjectException 
	{
		PDFObject o = get(KEY_FontFile3);
		if (o==null) return null;
		if (!(o instanceof PDFStream))
			throw err("FontFile3 must be  of type PDFStream");
		return (PDFStream) o;
	    
	}
	
	public void setFontFile3(PDFStream FontFile3)
	{
			put(KEY_FontFile3,FontFile3);
	}
	public PDFStream getFontFile3()  throws PDFInvalidObjectException 
	{
		return getFontFile3AsPDFStream();
	}
	
	/**
	 * CharSet is stored and checked as a PDFString, with no default.
	 */
	public static final PDFName KEY_CharSet = new PDFName("CharSet");public void setCharSetAsPDFString(PDFString CharSet)
	{
		put(KEY_CharSet, CharSet);
	}
	public PDFString getCharSetAsPDFString()  throws PDFInvalidObjectException 
	{
		PDFObject o = get(KEY_CharSet);
		if (o==null) return null;
		if (!(o instanceof PDFString))
			throw err("CharSet must be  of type PDFString");
		return (PDFString) o;
	    
	}
	
	public void setCharSet(PDFString CharSet)
	{
			put(KEY_CharSet,CharSet);
	}
	public PDFString getCharSet()  throws PDFInvalidObjectException 
	{
		return getCharSetAsPDFString();
	}
	
	/**
	 * Only checks that each required key is known. It does not check the value types, so a
	 * dictionary with, say, a string Flags passes here and then fails in getFlags. Each break
	 * leaves the single-pass loop and falls through to return false. A null or non-dictionary
	 * object fails the first instanceof test.
	 */
	public static boolean isInstance(PDFObject object)
	{
		do // Pseudo Loop
		{
			
			if (!(object instanceof PDFDictionary))	break;
			// Must have required entrys known
			PDFDictionary d = (PDFDictionary) object;
			if (!d.known(KEY_FontName)) break;
			if (!d.known(KEY_Flags)) break;
			if (!d.known(KEY_FontBBox)) break;
			if (!d.known(KEY_ItalicAngle)) break;
			if (!d.known(KEY_Ascent)) break;
			if (!d.known(KEY_Descent)) break;
			if (!d.known(KEY_StemV)) break;
			return true;
		} while (false);
		return false;
	}
	/**
	 * Returns the same object when it is already a FontDescriptor. Otherwise it casts to
	 * PDFDictionary and wraps it without calling isInstance, so a non-dictionary argument throws
	 * ClassCastException and a dictionary missing required keys is still wrapped.
	 */
	public static FontDescriptor getInstance(Object object) 
	{
		if (object instanceof FontDescriptor)
		{
			return (FontDescriptor)object;
		}
		return new FontDescriptor((PDFDictionary)object);
	}
	
	
	/**
	 * Passes the given dictionary to the PDFDictionary constructor, which decides how this wrapper
	 * relates to the base's entries.
	 */
	public FontDescriptor(PDFDictionary base)
	{
		super(base);
	}
	
	/**
	 * Sets exactly the seven keys that isInstance tests, through the typed setters, so Flags is
	 * stored as a FontFlags and FontBBox as a PDFRectangle. Type and all optional entries stay
	 * unset.
	 */
	public FontDescriptor(
			PDFName FontName,
			FontFlags Flags,
			PDFRectangle FontBBox,
			PDFNumber ItalicAngle,
			PDFNumber Ascent,
			PDFNumber Descent,
			PDFNumber StemV
			)
	{
		setFontName(FontName);
		setFlags(Flags);
		setFontBBox(FontBBox);
		setItalicAngle(ItalicAngle);
		setAscent(Ascent);
		setDescent(Descent);
		setStemV(StemV);
	}
}
