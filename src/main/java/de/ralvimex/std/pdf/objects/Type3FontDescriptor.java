/*
 * Gives typed access to the entries of a PDF dictionary with the entries Type, FontName, Flags,
 * FontBBox, the metric numbers, the FontFile streams and CharSet. Each entry has a key constant
 * and two setter/getter pairs, one plain and one with an "As<Type>" suffix, and both pairs read
 * and write the same dictionary entry. Getters return null for a missing entry, except the
 * Leading, XHeight, StemH, AvgWidth and MissingWidth getters, which return a freshly parsed 0
 * instead. Getters throw the exception built by err when the stored value has the wrong type.
 * getFlags and getFontBBox upgrade a plain stored value to FontFlags or PDFRectangle and write it
 * back. isInstance checks the required entries before getInstance wraps a dictionary.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFFormatException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;

/**
 * Extends PDFDictionary, so every put and get below works on this object's own entries; the class
 * adds no fields of its own.
 */
public class Type3FontDescriptor extends PDFDictionary implements FontDescriptorInterface {
/**
 * Key constants shared by all accessors and by isInstance. Each is built once, so each accessor
 * pair always reads and writes one and the same key.
 */
static final public PDFName KEY_Type = new PDFName("Type");
static final public PDFName KEY_FontName = new PDFName("FontName");
static final public PDFName KEY_FontFamily = new PDFName("FontFamily");
static final public PDFName KEY_FontStretch = new PDFName("FontStretch");
static final public PDFName KEY_FontWeight = new PDFName("FontWeight");
static final public PDFName KEY_Flags = new PDFName("Flags");
static final public PDFName KEY_FontBBox = new PDFName("FontBBox");
static final public PDFName KEY_ItalicAngle = new PDFName("ItalicAngle");
static final public PDFName KEY_Ascent = new PDFName("Ascent");
static final public PDFName KEY_Descent = new PDFName("Descent");
static final public PDFName KEY_Leading = new PDFName("Leading");
static final public PDFName KEY_CapHeight = new PDFName("CapHeight");
static final public PDFName KEY_XHeight = new PDFName("XHeight");
static final public PDFName KEY_StemV = new PDFName("StemV");
static final public PDFName KEY_StemH = new PDFName("StemH");
static final public PDFName KEY_AvgWidth = new PDFName("AvgWidth");
static final public PDFName KEY_MissingWidth = new PDFName("MissingWidth");
static final public PDFName KEY_FontFile = new PDFName("FontFile");
static final public PDFName KEY_FontFile2 = new PDFName("FontFile2");
static final public PDFName KEY_FontFile3 = new PDFName("FontFile3");
static final public PDFName KEY_CharSet = new PDFName("CharSet");


/**
 * Wraps an existing dictionary without checking its contents. Call isInstance first if the input
 * may not hold the required entries; otherwise a getter may return null or throw later.
 */
public Type3FontDescriptor(PDFDictionary base) {
	super(base);
}

/**
 * Builds a new descriptor holding the four entries that isInstance requires: Type /FontDescriptor,
 * FontName, Flags and ItalicAngle. With non-null arguments, the result passes isInstance.
 */
public Type3FontDescriptor (
	PDFName	FontName,
	FontFlags	Flags,
	PDFNumber	ItalicAngle
	)
{
	setTypeAsPDFName(new PDFName("FontDescriptor"));
	setFontName(FontName);
	setFlags(Flags);
	setItalicAngle(ItalicAngle);
}

/**
 * Writes the same key as setType; the two setters are interchangeable.
 */
public void setTypeAsPDFName (PDFName Type)	{
	put(KEY_Type,Type);
}

/**
 * Returns null when Type is absent. Any non-name value throws a PDFInvalidObjectException made by
 * err, and no conversion is tried.
 */
public PDFName getTypeAsPDFName() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_Type);
	if ( obj == null )	{
		return null;
	}
	if (!(obj instanceof PDFName))	throw err("Type must be  of type PDFName");
	return (PDFName) obj;
}

/**
 * Same entry as setTypeAsPDFName; isInstance accepts only the name FontDescriptor here.
 */
public void setType (PDFName Type)	{
	put(KEY_Type,Type);
}

public PDFName getType() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_Type);
	if ( obj == null )	{
		return null;
	}
	if (!(obj instanceof PDFName))	throw err("Type must be  of type PDFName");
	return (PDFName) obj;
}

/**
 * FontName must be present for isInstance to succeed. Only presence is checked, so a wrongly typed
 * value passes isInstance but makes this getter throw.
 */
public void setFontNameAsPDFName (PDFName FontName)	{
	put(KEY_FontName,FontName);
}

public PDFName getFontNameAsPDFName() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_FontName);
	if ( obj == null )	{
		return null;
	}
	if (!(obj instanceof PDFName))	throw err("FontName must be  of type PDFName");
	return (PDFName) obj;
}

public void setFontName (PDFName FontName)	{
	put(KEY_FontName,FontName);
}

public PDFName getFontName() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_FontName);
	if ( obj == null )	{
		return null;
	}
	if (!(obj instanceof PDFName))	throw err("FontName must be  of type PDFName");
	return (PDFName) obj;
}

/**
 * FontFamily is stored as a PDF string, while FontName and FontStretch are names; the getters
 * enforce that split.
 */
public void setFontFamilyAsPDFString (PDFString FontFamily)	{
	put(KEY_FontFamily,FontFamily);
}

public PDFString getFontFamilyAsPDFString() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_FontFamily);
	if ( obj == null )	{
		return null;
	}
	if (!(obj instanceof PDFString))	throw err("FontFamily must be  of type PDFString");
	return (PDFString) obj;
}

public void setFontFamily (PDFString FontFamily)	{
	put(KEY_FontFamily,FontFamily);
}

public PDFString getFontFamily() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_FontFamily);
	if ( obj == null )	{
		return null;
	}
	if (!(obj instanceof PDFString))	throw err("FontFamily must be  of type PDFString");
	return (PDFString) obj;
}

public void setFontStretchAsPDFName (PDFName FontStretch)	{
	put(KEY_FontStretch,FontStretch);
}

public PDFName getFontStretchAsPDFName() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_FontStretch);
	if ( obj == null )	{
		return null;
	}
	if (!(obj instanceof PDFName))	throw err("FontStretch must be  of type PDFName");
	return (PDFName) obj;
}

public void setFontStretch (PDFName FontStretch)	{
	put(KEY_FontStretch,FontStretch);
}

public PDFName getFontStretch() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_FontStretch);
	if ( obj == null )	{
		return null;
	}
	if (!(obj instanceof PDFName))	throw err("FontStretch must be  of type PDFName");
	return (PDFName) obj;
}

/**
 * FontWeight accepts any PDFNumber; the range of its value is not checked here.
 */
public void setFontWeightAsPDFNumber (PDFNumber FontWeight)	{
	put(KEY_FontWeight,FontWeight);
}

public PDFNumber getFontWeightAsPDFNumber() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_FontWeight);
	if ( obj == null )	{
		return null;
	}
	if (!(obj instanceof PDFNumber))	throw err("FontWeight must be  of type PDFNumber");
	return (PDFNumber) obj;
}

public void setFontWeight (PDFNumber FontWeight)	{
	put(KEY_FontWeight,FontWeight);
}

public PDFNumber getFontWeight() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_FontWeight);
	if ( obj == null )	{
		return null;
	}
	if (!(obj instanceof PDFNumber))	throw err("FontWeight must be  of type PDFNumber");
	return (PDFNumber) obj;
}

/**
 * The setter takes any PDFInteger, but getFlags later needs the value to be accepted by
 * FontFlags.isInstance.
 */
public void setFlagsAsPDFInteger (PDFInteger Flags)	{
	put(KEY_Flags,Flags);
}

public PDFInteger getFlagsAsPDFInteger() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_Flags);
	if ( obj == null )	{
		return null;
	}
	if (!(obj instanceof PDFInteger))	throw err("Flags must be  of type PDFInteger");
	return (PDFInteger) obj;
}

/**
 * Since FontFlags is passed straight to setFlagsAsPDFInteger, FontFlags is a PDFInteger, and the
 * stored object keeps its FontFlags type.
 */
public void setFlags (FontFlags Flags)	{
	setFlagsAsPDFInteger(Flags);
}

/**
 * Reads through getFlagsAsPDFInteger, so a value that is not an integer throws there first. A
 * stored FontFlags is returned as is. A plain integer that FontFlags.isInstance accepts is
 * converted with getInstance and stored back through setFlags, so the next call takes the fast
 * path. This getter can therefore change the dictionary. Any other integer throws.
 */
public FontFlags getFlags() throws PDFInvalidObjectException {
	PDFObject obj = getFlagsAsPDFInteger();
	if ( obj instanceof FontFlags )
		return (FontFlags)obj;
	if (FontFlags.isInstance(obj)) {
		FontFlags flags = FontFlags.getInstance(obj);
		setFlags(flags);
		return flags;
	}
	throw err("Flags must be  of type FontFlags"); 
}

/**
 * Accepts any array; the array is not checked to be a valid rectangle until getFontBBox runs.
 */
public void setFontBBoxAsPDFArray (PDFArray FontBBox)	{
	put(KEY_FontBBox,FontBBox);
}

public PDFArray getFontBBoxAsPDFArray() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_FontBBox);
	if ( obj == null )	{
		return null;
	}
	if (!(obj instanceof PDFArray))	throw err("FontBBox must be  of type PDFArray");
	return (PDFArray) obj;
}

/**
 * PDFRectangle is a PDFArray here, since it is passed on to setFontBBoxAsPDFArray unchanged.
 */
public void setFontBBox (PDFRectangle FontBBox)	{
	setFontBBoxAsPDFArray(FontBBox);
}

/**
 * Unlike getFlags, this getter first tests for an absent entry and returns null. An array that
 * PDFRectangle.isInstance accepts is wrapped and written back, so later reads return the same
 * PDFRectangle. Other arrays throw.
 */
public PDFRectangle getFontBBox() throws PDFInvalidObjectException {
	PDFObject obj = getFontBBoxAsPDFArray();
	if ( obj instanceof PDFRectangle )
		return (PDFRectangle)obj;
	if ( obj == null )
		return null;
	if (PDFRectangle.isInstance(obj)) {
		PDFRectangle bbox = PDFRectangle.getInstance(obj);
		setFontBBox(bbox);
		return bbox;
	}
	throw err("FontBBox must be  of type PDFRectangle");	
}

/**
 * ItalicAngle is one of the entries isInstance requires, so removing it makes the dictionary fail
 * that check.
 */
public void setItalicAngleAsPDFNumber (PDFNumber ItalicAngle)	{
	put(KEY_ItalicAngle,ItalicAngle);
}

public PDFNumber getItalicAngleAsPDFNumber() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_ItalicAngle);
	if ( obj == null )	{
		return null;
	}
	if (!(obj instanceof PDFNumber))	throw err("ItalicAngle must be  of type PDFNumber");
	return (PDFNumber) obj;
}

public void setItalicAngle (PDFNumber ItalicAngle)	{
	put(KEY_ItalicAngle,ItalicAngle);
}

public PDFNumber getItalicAngle() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_ItalicAngle);
	if ( obj == null )	{
		return null;
	}
	if (!(obj instanceof PDFNumber))	throw err("ItalicAngle must be  of type PDFNumber");
	return (PDFNumber) obj;
}

/**
 * Ascent and Descent return null when absent, not a default of 0 like Leading.
 */
public void setAscentAsPDFNumber (PDFNumber Ascent)	{
	put(KEY_Ascent,Ascent);
}

public PDFNumber getAscentAsPDFNumber() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_Ascent);
	if ( obj == null )	{
		return null;
	}
	if (!(obj instanceof PDFNumber))	throw err("Ascent must be  of type PDFNumber");
	return (PDFNumber) obj;
}

public void setAscent (PDFNumber Ascent)	{
	put(KEY_Ascent,Ascent);
}

public PDFNumber getAscent() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_Ascent);
	if ( obj == null )	{
		return null;
	}
	if (!(obj instanceof PDFNumber))	throw err("Ascent must be  of type PDFNumber");
	return (PDFNumber) obj;
}

public void setDescentAsPDFNumber (PDFNumber Descent)	{
	put(KEY_Descent,Descent);
}

public PDFNumber getDescentAsPDFNumber() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_Descent);
	if ( obj == null )	{
		return null;
	}
	if (!(obj instanceof PDFNumber))	throw err("Descent must be  of type PDFNumber");
	return (PDFNumber) obj;
}

public void setDescent (PDFNumber Descent)	{
	put(KEY_Descent,Descent);
}

public PDFNumber getDescent() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_Descent);
	if ( obj == null )	{
		return null;
	}
	if (!(obj instanceof PDFNumber))	throw err("Descent must be  of type PDFNumber");
	return (PDFNumber) obj;
}

public void setLeadingAsPDFNumber (PDFNumber Leading)	{
	put(KEY_Leading,Leading);
}

/**
 * When Leading is absent, the default is parsed from "0" on every call and is never stored, so the
 * dictionary stays unchanged and each call returns a new object. The try statement is the whole
 * body of the if. The type check below therefore also applies to the parsed default, and a parse
 * failure is rethrown as a PDFInvalidObjectException.
 */
public PDFNumber getLeadingAsPDFNumber() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_Leading);
	if ( obj == null )	
		try	{
			obj = PDF.parseObject("0");
		}	catch (PDFFormatException fe)	{
			throw err("Internal Error: Default can't be parsed " + fe);
		}
	if (!(obj instanceof PDFNumber))	throw err("Leading must be  of type PDFNumber");
	return (PDFNumber) obj;
}

public void setLeading (PDFNumber Leading)	{
	put(KEY_Leading,Leading);
}

/**
 * Same default handling as getLeadingAsPDFNumber: returns a parsed 0 when absent and leaves
 * nothing written.
 */
public PDFNumber getLeading() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_Leading);
	if ( obj == null )	
		try	{
			obj = PDF.parseObject("0");
		}	catch (PDFFormatException fe)	{
			throw err("Internal Error: Default can't be parsed " + fe);
		}
	if (!(obj instanceof PDFNumber))	throw err("Leading must be  of type PDFNumber");
	return (PDFNumber) obj;
}

public void setCapHeightAsPDFNumber (PDFNumber CapHeight)	{
	put(KEY_CapHeight,CapHeight);
}

/**
 * Returns null when absent; callers must not expect the 0 default that XHeight and StemH give.
 */
public PDFNumber getCapHeightAsPDFNumber() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_CapHeight);
	if ( obj == null )	{
		return null;
	}
	if (!(obj instanceof PDFNumber))	throw err("CapHeight must be  of type PDFNumber");
	return (PDFNumber) obj;
}

public void setCapHeight (PDFNumber CapHeight)	{
	put(KEY_CapHeight,CapHeight);
}

public PDFNumber getCapHeight() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_CapHeight);
	if ( obj == null )	{
		return null;
	}
	if (!(obj instanceof PDFNumber))	throw err("CapHeight must be  of type PDFNumber");
	return (PDFNumber) obj;
}

public void setXHeightAsPDFNumber (PDFNumber XHeight)	{
	put(KEY_XHeight,XHeight);
}

/**
 * Defaults to a parsed 0 when absent, in the same way as Leading, without writing the value back.
 */
public PDFNumber getXHeightAsPDFNumber() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_XHeight);
	if ( obj == null )	
		try	{
			obj = PDF.parseObject("0");
		}	catch (PDFFormatException fe)	{
			throw err("Internal Error: Default can't be parsed " + fe);
		}
	if (!(obj instanceof PDFNumber))	throw err("XHeight must be  of type PDFNumber");
	return (PDFNumber) obj;
}

public void setXHeight (PDFNumber XHeight)	{
	put(KEY_XHeight,XHeight);
}

/**
 * Returns the same result as getXHeightAsPDFNumber, including the unstored 0 default.
 */
public PDFNumber getXHeight() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_XHeight);
	if ( obj == null )	
		try	{
			obj = PDF.parseObject("0");
		}	catch (PDFFormatException fe)	{
			throw err("Internal Error: Default can't be parsed " + fe);
		}
	if (!(obj instanceof PDFNumber))	throw err("XHeight must be  of type PDFNumber");
	return (PDFNumber) obj;
}

/**
 * StemV has no default and returns null when absent, while StemH below defaults to 0.
 */
public void setStemVAsPDFNumber (PDFNumber StemV)	{
	put(KEY_StemV,StemV);
}

public PDFNumber getStemVAsPDFNumber() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_StemV);
	if ( obj == null )	{
		return null;
	}
	if (!(obj instanceof PDFNumber))	throw err("StemV must be  of type PDFNumber");
	return (PDFNumber) obj;
}

public void setStemV (PDFNumber StemV)	{
	put(KEY_StemV,StemV);
}

public PDFNumber getStemV() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_StemV);
	if ( obj == null )	{
		return null;
	}
	if (!(obj instanceof PDFNumber))	throw err("StemV must be  of type PDFNumber");
	return (PDFNumber) obj;
}

public void setStemHAsPDFNumber (PDFNumber StemH)	{
	put(KEY_StemH,StemH);
}

/**
 * Returns a parsed 0 when StemH is absent; a stored non-number still throws.
 */
public PDFNumber getStemHAsPDFNumber() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_StemH);
	if ( obj == null )	
		try	{
			obj = PDF.parseObject("0");
		}	catch (PDFFormatException fe)	{
			throw err("Internal Error: Default can't be parsed " + fe);
		}
	if (!(obj instanceof PDFNumber))	throw err("StemH must be  of type PDFNumber");
	return (PDFNumber) obj;
}

public void setStemH (PDFNumber StemH)	{
	put(KEY_StemH,StemH);
}

public PDFNumber getStemH() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_StemH);
	if ( obj == null )	
		try	{
			obj = PDF.parseObject("0");
		}	catch (PDFFormatException fe)	{
			throw err("Internal Error: Default can't be parsed " + fe);
		}
	if (!(obj instanceof PDFNumber))	throw err("StemH must be  of type PDFNumber");
	return (PDFNumber) obj;
}

public void setAvgWidthAsPDFNumber (PDFNumber AvgWidth)	{
	put(KEY_AvgWidth,AvgWidth);
}

/**
 * AvgWidth also falls back to an unstored parsed 0, so a caller cannot tell an explicit 0 from a
 * missing entry.
 */
public PDFNumber getAvgWidthAsPDFNumber() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_AvgWidth);
	if ( obj == null )	
		try	{
			obj = PDF.parseObject("0");
		}	catch (PDFFormatException fe)	{
			throw err("Internal Error: Default can't be parsed " + fe);
		}
	if (!(obj instanceof PDFNumber))	throw err("AvgWidth must be  of type PDFNumber");
	return (PDFNumber) obj;
}

public void setAvgWidth (PDFNumber AvgWidth)	{
	put(KEY_AvgWidth,AvgWidth);
}

public PDFNumber getAvgWidth() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_AvgWidth);
	if ( obj == null )	
		try	{
			obj = PDF.parseObject("0");
		}	catch (PDFFormatException fe)	{
			throw err("Internal Error: Default can't be parsed " + fe);
		}
	if (!(obj instanceof PDFNumber))	throw err("AvgWidth must be  of type PDFNumber");
	return (PDFNumber) obj;
}

public void setMissingWidthAsPDFNumber (PDFNumber MissingWidth)	{
	put(KEY_MissingWidth,MissingWidth);
}

/**
 * MissingWidth defaults to a parsed 0 in the same way. Setting it to 0 and leaving it unset give
 * equal results from this getter.
 */
public PDFNumber getMissingWidthAsPDFNumber() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_MissingWidth);
	if ( obj == null )	
		try	{
			obj = PDF.parseObject("0");
		}	catch (PDFFormatException fe)	{
			throw err("Internal Error: Default can't be parsed " + fe);
		}
	if (!(obj instanceof PDFNumber))	throw err("MissingWidth must be  of type PDFNumber");
	return (PDFNumber) obj;
}

public void setMissingWidth (PDFNumber MissingWidth)	{
	put(KEY_MissingWidth,MissingWidth);
}

/**
 * Identical to getMissingWidthAsPDFNumber, including the fresh parse on each call when absent.
 */
public PDFNumber getMissingWidth() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_MissingWidth);
	if ( obj == null )	
		try	{
			obj = PDF.parseObject("0");
		}	catch (PDFFormatException fe)	{
			throw err("Internal Error: Default can't be parsed " + fe);
		}
	if (!(obj instanceof PDFNumber))	throw err("MissingWidth must be  of type PDFNumber");
	return (PDFNumber) obj;
}

/**
 * FontFile, FontFile2 and FontFile3 are independent entries; nothing here stops more than one of
 * them from being set.
 */
public void setFontFileAsPDFStream (PDFStream FontFile)	{
	put(KEY_FontFile,FontFile);
}

/**
 * Only checks that the value is a PDFStream; the stream content is not read or checked.
 */
public PDFStream getFontFileAsPDFStream() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_FontFile);
	if ( obj == null )	{
		return null;
	}
	if (!(obj instanceof PDFStream))	throw err("FontFile must be  of type PDFStream");
	return (PDFStream) obj;
}

public void setFontFile (PDFStream FontFile)	{
	put(KEY_FontFile,FontFile);
}

public PDFStream getFontFile() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_FontFile);
	if ( obj == null )	{
		return null;
	}
	if (!(obj instanceof PDFStream))	throw err("FontFile must be  of type PDFStream");
	return (PDFStream) obj;
}

public void setFontFile2AsPDFStream (PDFStream FontFile2)	{
	put(KEY_FontFile2,FontFile2);
}

public PDFStream getFontFile2AsPDFStream() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_FontFile2);
	if ( obj == null )	{
		return null;
	}
	if (!(obj instanceof PDFStream))	throw err("FontFile2 must be  of type PDFStream");
	return (PDFStream) obj;
}

public void setFontFile2 (PDFStream FontFile2)	{
	put(KEY_FontFile2,FontFile2);
}

public PDFStream getFontFile2() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_FontFile2);
	if ( obj == null )	{
		return null;
	}
	if (!(obj instanceof PDFStream))	throw err("FontFile2 must be  of type PDFStream");
	return (PDFStream) obj;
}

public void setFontFile3AsPDFStream (PDFStream FontFile3)	{
	put(KEY_FontFile3,FontFile3);
}

public PDFStream getFontFile3AsPDFStream() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_FontFile3);
	if ( obj == null )	{
		return null;
	}
	if (!(obj instanceof PDFStream))	throw err("FontFile3 must be  of type PDFStream");
	return (PDFStream) obj;
}

public void setFontFile3 (PDFStream FontFile3)	{
	put(KEY_FontFile3,FontFile3);
}

public PDFStream getFontFile3() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_FontFile3);
	if ( obj == null )	{
		return null;
	}
	if (!(obj instanceof PDFStream))	throw err("FontFile3 must be  of type PDFStream");
	return (PDFStream) obj;
}

/**
 * CharSet is stored as a PDF string and is not parsed or checked here.
 */
public void setCharSetAsPDFString (PDFString CharSet)	{
	put(KEY_CharSet,CharSet);
}

public PDFString getCharSetAsPDFString() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_CharSet);
	if ( obj == null )	{
		return null;
	}
	if (!(obj instanceof PDFString))	throw err("CharSet must be  of type PDFString");
	return (PDFString) obj;
}

public void setCharSet (PDFString CharSet)	{
	put(KEY_CharSet,CharSet);
}

public PDFString getCharSet() throws PDFInvalidObjectException {
	PDFObject obj = get(KEY_CharSet);
	if ( obj == null )	{
		return null;
	}
	if (!(obj instanceof PDFString))	throw err("CharSet must be  of type PDFString");
	return (PDFString) obj;
}

/**
 * Checks only structure, in order: the object is a dictionary, Type is present and equals the name
 * FontDescriptor, and FontName, Flags and ItalicAngle are present. For example, a dictionary with
 * Type /FontDescriptor, FontName and Flags but no ItalicAngle returns false. The value types of
 * the last three are not checked.
 */
public static boolean isInstance(PDFObject object) {
	if(!(object instanceof PDFDictionary))
		return false;
	PDFDictionary d = (PDFDictionary)object;
	
	// Checking that Type is present first means a missing Type returns false before the name
	// comparison.
	if (!d.known(KEY_Type))
		return false;
	if (!(new PDFName("FontDescriptor").equals(d.get(KEY_Type))))
		return false;
	if (!d.known(KEY_FontName))
		return false;
	if (!d.known(KEY_Flags))
		return false;
	if (!d.known(KEY_ItalicAngle))
		return false;
	return true;
}

/**
 * Returns the argument itself when it is already a wrapper, so no second wrapper is made.
 * Otherwise it casts to PDFDictionary without calling isInstance, so a non-dictionary throws
 * ClassCastException, and a dictionary that lacks the required entries is still wrapped.
 */
public static Type3FontDescriptor getInstance(Object object) {
	if(object instanceof Type3FontDescriptor)
		return (Type3FontDescriptor)object;
	else
		return new Type3FontDescriptor((PDFDictionary)object);	
}

}
