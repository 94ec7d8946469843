/*
 * Wraps one PDF text-showing operation: an operand array plus a discriminator that selects which
 * text operator paint replays on a PDFGraphics, optionally followed by ending the text object.
 * Font, size, colors, spacing, rendering mode and text matrix are all read from and written to the
 * inherited graphics state, so the object draws with whatever state holds when it is painted.
 * Every setter writes one attribute through setGStateAttribute and then sends the shared change
 * event to observers. The bounding box and the decoded text both need a font in that state;
 * without one getFont throws.
 */
package de.ralvimex.std.pdf.graphicobjects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.fonts.FontUtility;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFFont;
import de.ralvimex.std.pdf.objects.PDFFontType;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFMatrix;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.objects.TextRenderingMode;
import de.ralvimex.std.pdf.utilities.StringConvert;
import de.ralvimex.std.pdf.utilities.TypeCheck;
import de.ralvimex.std.util.ACStringBuilder;

public class PDFTextGObject extends PDFAbstractGObject	{

	/**
	 * Operand array of the text operator; which slots are used depends on discriminator, and only
	 * its PDFString elements count as text content.
	 */
	private PDFArray content;
	/**
	 * Holds one of the four constants below; any other value makes paint throw "Unknown Text
	 * Type".
	 */
	private int discriminator;
    public static final int TEXTSHOWING = 0;
    public static final int SHOWTEXTWITHGLYPHPOSITIONING = 1;
    public static final int MOVETONEXTLINEANDSHOWTEXT = 2;
    public static final int MOVETONEXTLINEANDSHOWTEXTWITHNEWSPACING = 3;
    /**
     * When true, paint closes the text object right after showing this text.
     */
    private boolean endText;
    /**
     * Created per instance and carried by every change notification, so a copy made with the copy
     * constructor sends events naming itself, not its source.
     */
    private GObjectEvent changeEvent = new GObjectEvent(this, GObjectEvent.CHANGE);


	public PDFTextGObject(PDFResources pageResources, int discriminator_, PDFArray content_)	{
		super(pageResources);
		discriminator = discriminator_;
		content = content_;
	}

	// ////////////////////////////////////////////////////////////////////////

	protected PDFTextGObject(PDFTextGObject text) throws CloneNotSupportedException {
        // Page resources are shared with the source; the operand array is cloned instead of
        // shared.
        super(text.pageResources);
        content = ( PDFArray )text.content.clone();
        discriminator = text.discriminator;
        endText = text.endText;
	}
	
	// ////////////////////////////////////////////////////////////////////////

	/**
	 *
	 * @see PDFAbstractGObject#getBoundingBox()
	 */
    public PDFRectangle getBoundingBox() throws PDFException {
		// The font measures the byte content in text space using size and the four spacing
		// parameters; only its lower-left and upper-right corners are then mapped through the text
		// matrix. For example a box from (0,0) to (30,12) under a text matrix translating by
		// (100,700) becomes (100,700) to (130,712). The CTM is not applied here.
		double fontSize = getFontSize();
		PDFFont font = getFont();
		PDFRectangle bbox = font.getBBox(contentAsByteArray(), fontSize, getCharacterSpacing(), getWordSpacing(), getHorizontalTextScaling(), getTextRise());
		PDFPoint ll = bbox.getLLPoint();
		PDFPoint ur = bbox.getURPoint();
		ll = getGState().getTextMatrix().transform(ll);
		ur = getGState().getTextMatrix().transform(ur);
		return new PDFRectangle(ll.getX().getDouble(), ll.getY().getDouble(), ur.getX().getDouble(), ur.getY().getDouble());
	}

	/**
	 *
	 * @see PDFAbstractGObject#paint(PDFGraphics)
	 */
    public void paint(PDFGraphics g) throws PDFException	{
		// Operand layout per case: TEXTSHOWING and MOVETONEXTLINEANDSHOWTEXT read a string at
		// index 0, SHOWTEXTWITHGLYPHPOSITIONING passes the whole array of strings and numbers, and
		// MOVETONEXTLINEANDSHOWTEXTWITHNEWSPACING reads numbers at 0 and 1 and the string at 2. An
		// element of another type fails with a ClassCastException.
		switch	(discriminator)	{
			case	TEXTSHOWING:
				g.showText((PDFString )content.get(0));
				break;
			case	SHOWTEXTWITHGLYPHPOSITIONING:
				g.showTextWithGlyphPositioning( content );
				break;
			case	MOVETONEXTLINEANDSHOWTEXT:
				g.moveToNextLineAndShowText((PDFString )content.get(0));
				break;
			case	MOVETONEXTLINEANDSHOWTEXTWITHNEWSPACING:
				g.moveToNextLineAndShowTextWithNewSpacing((PDFNumber )content.get(0), (PDFNumber )content.get(1), (PDFString )content.get(2));
				break;
			default:
				throw	new PDFException("Unknown Text Type");
		}
		// The end of the text object is emitted only after the text itself, so it closes the block
		// this text belongs to.
		if	(endText)	{
			g.endText();
		}
	}

	/**
	 *
	 * @return content decoded with the current font.
	 */
    public String contentAsString()	{
        // Non-string elements, such as the positioning numbers of an array operand, are skipped;
        // each string is decoded on its own with the current font and the pieces are joined in
        // array order.
        ACStringBuilder result = new ACStringBuilder();
		for	(int	i=0;i < content.size();i++)	{
			if	(content.get(i) instanceof PDFString)	{
                try
				{
					byte[] bytes = ((PDFString )content.get(i)).getBytes();
					result.append( FontUtility.bytesToString(getFont(), bytes) );
				}
				catch(Throwable e)
				{
					// Any failure, including a missing font, is rethrown unchecked with only the
					// message kept, so toString also throws when no font is set.
					e.printStackTrace();
					throw new RuntimeException(e.getMessage());
				}
			}
		}
		return	result.toString();
	}

	/**
	 *
	 * @return actual content in logical order.
	 */
    public byte[] contentAsByteArray()	{
        // Unlike contentAsString this does not decode with the font: the raw strings of all
        // PDFString elements are concatenated and converted to bytes once at the end, the form
        // getBoundingBox hands to the font.
        ACStringBuilder result = new ACStringBuilder();
		for	(int	i=0;i < content.size();i++)	{
			if	(content.get(i) instanceof PDFString)	{
				String subString = ((PDFString )content.get(i)).getString();
				result.append( subString );
			}
		}
		return	StringConvert.toByteArray(result.toString());
	}

	// ////////////////////////////////////////////////////////////////////////

    public void setEndText(boolean endText_)	{
		endText = endText_;
	}

	// ////////////////////////////////////////////////////////////////////////

    public boolean isEndText()	{
		return	endText;
	}

	// ////////////////////////////////////////////////////////////////////////

    public String toString()	{
        return	"Text: " + contentAsString();
	}

	// ////////////////////////////////////////////////////////////////////////
	// PDFText specific

    public PDFFont getFont() throws PDFException	{
        // Throws instead of returning null, so getBoundingBox, contentAsString and getFontType
        // fail with a clear message.
        PDFFont result = getGState().getFont();
        if	(result == null)	{
        	throw	new PDFException("Font has not been set");
        }
		return	result;
	}

	// ////////////////////////////////////////////////////////////////////////

    public PDFFontType getFontType() throws PDFException	{
		return	getFont().getSubtype();
	}

	// ////////////////////////////////////////////////////////////////////////

    public double getFontSize() throws PDFException	{
        // The size is kept in the graphics state as a PDF object and must be present;
        // TypeCheck.asDouble turns it into a double.
        PDFObject fontSize = getGState().getFontSize();
        if	(fontSize == null)	{
            throw	new PDFException("Fontsize undefined");
        }
		return	TypeCheck.asDouble(fontSize);
	}

	// ////////////////////////////////////////////////////////////////////////

    public double getTransformedFontSize() throws PDFException	{
		// Measures the font size as it ends up on the device: the vector (0, size) goes through
		// the CTM concatenated with the text matrix, and its length is returned. For example size
		// 10 under a CTM scaling both axes by 2 and an identity text matrix gives (0, 20), so 20.
		double fontSizeIs = getFontSize();
        PDFPoint vector = new PDFPoint(0.0, fontSizeIs);
		// A copy is built so the concatenation leaves the object's own CTM unchanged.
		PDFMatrix matrix = new CTM(getCTM());
		PDFMatrix textMatrix = getTextMatrix();
		matrix.concat(textMatrix);
		vector = matrix.dtransform(vector);
		double x = vector.getX().getDouble();
		double y = vector.getY().getDouble();
		fontSizeIs = Math.sqrt(x * x + y * y);
		return	fontSizeIs;
	}

	// ////////////////////////////////////////////////////////////////////////

    public void setFont(PDFFont font, double size)	{
    	// Font and size are stored together through one call, with the size wrapped as a
    	// PDFNumber.
    	setGStateAttribute(font, PDFNumber.get(size));
        setChanged();
        notifyObservers(changeEvent);
	}

	// ////////////////////////////////////////////////////////////////////////
	// Color stuff

    public PDFColor getFillColor() {
        // Reads the FillColor attribute of the graphics state; the color-space and value getters
        // below dereference it directly.
        return	( PDFColor )getGState().fetchAttribute("FillColor");
    }

	// ////////////////////////////////////////////////////////////////////////

    public PDFColorSpace getFillColorSpace() {
		return	getFillColor().getColorSpace();
	}

	// ////////////////////////////////////////////////////////////////////////

    public PDFArray getFillColorValue() {
		return	getFillColor().getColorValue();
	}

	// ////////////////////////////////////////////////////////////////////////

    public void setFillColor(PDFColor color)	{
        setGStateAttribute("FillColor", color);
        setChanged();
        notifyObservers(changeEvent);
	}
    
    // ////////////////////////////////////////////////////////////////////////

    public void setFillColorValue(PDFArray colorValue) throws PDFException	{
		// Keeps the current fill color space and replaces only the components; setFillColor then
		// stores the color and notifies observers.
		PDFColor color = new PDFColor(getFillColorSpace(), colorValue);
		setFillColor(color);
    }

	// ////////////////////////////////////////////////////////////////////////

    public void setFillColorSpace(PDFColorSpace cs) throws PDFException	{
		// The new color is built from the color space alone, so its components are whatever
		// PDFColor gives for that space.
		PDFColor color = new PDFColor(cs);
		setFillColor(color);
	}
    
    // ////////////////////////////////////////////////////////////////////////

    public PDFColor getStrokeColor()
	{
        // Stroking counterpart of getFillColor, read from the StrokeColor attribute.
        return	( PDFColor )getGState().fetchAttribute("StrokeColor");
	}

	// ////////////////////////////////////////////////////////////////////////

    public PDFColorSpace getStrokeColorSpace()
	{
		return	getStrokeColor().getColorSpace();
	}

	// ////////////////////////////////////////////////////////////////////////

    public PDFArray getStrokeColorValue()
	{
		return	getStrokeColor().getColorValue();
	}

	// ////////////////////////////////////////////////////////////////////////

    public void setStrokeColor(PDFColor color)	{
        setGStateAttribute("StrokeColor", color);
        setChanged();
        notifyObservers(changeEvent);
	}

	// ////////////////////////////////////////////////////////////////////////

    public void setStrokeColorValue(PDFArray colorValue) throws PDFException	{
		// Same as setFillColorValue for stroking: the current stroke color space is kept and only
		// the components change.
		PDFColor color = new PDFColor(getStrokeColorSpace(), colorValue);
		setStrokeColor(color);
	}

	// ////////////////////////////////////////////////////////////////////////

    public void setStrokeColorSpace(PDFColorSpace cs) throws PDFException	{
		PDFColor color = new PDFColor(cs);
		setStrokeColor(color);
	}

	// ////////////////////////////////////////////////////////////////////////
	// Standard GState Parameter

    public PDFInteger getOverPrintMode() throws PDFInvalidObjectException	{
		return	getGState().getOverPrintMode();
	}

	// ////////////////////////////////////////////////////////////////////////

    public void setOverPrintMode(PDFInteger mode)	{
        // OPM holds the overprint mode; OP below governs stroking and lowercase op filling, so the
        // two keys must not be swapped.
        setGStateAttribute("OPM", mode);
        setChanged();
        notifyObservers(changeEvent);
	}
    
	// ////////////////////////////////////////////////////////////////////////

    public PDFBoolean getOverPrintStroking() throws PDFInvalidObjectException	{
		return	getGState().getOverPrintStroking();
	}

	// ////////////////////////////////////////////////////////////////////////

    public void setOverPrintStroking(PDFBoolean OP)	{
        setGStateAttribute("OP", OP);
        setChanged();
        notifyObservers(changeEvent);
	}

	// ////////////////////////////////////////////////////////////////////////

    public PDFBoolean getOverPrintFilling() throws PDFInvalidObjectException	{
		return	getGState().getOverPrintFilling();
	}

	// ////////////////////////////////////////////////////////////////////////

    public void setOverPrintFilling(PDFBoolean op)	{
        setGStateAttribute("op", op);
        setChanged();
        notifyObservers(changeEvent);
	}

	// ////////////////////////////////////////////////////////////////////////
	// Text Mode & Line

    public TextRenderingMode getTextRenderingMode()	{
		return	getGState().getTextRenderingMode();
	}

	// ////////////////////////////////////////////////////////////////////////

    public void setTextRenderingMode(TextRenderingMode textRenderingMode)	{
        setGStateAttribute("textRenderingMode", textRenderingMode);
        setChanged();
        notifyObservers(changeEvent);
	}

	// ////////////////////////////////////////////////////////////////////////

    public void setLineWidth(PDFNumber lineWidth)	{
        setGStateAttribute("lineWidth", lineWidth);
        setChanged();
        notifyObservers(changeEvent);
	}

	// ////////////////////////////////////////////////////////////////////////
	// transformation matrixes

    public CTM getTextMatrix()	{
		// Returns the matrix as stored, which setTextMatrix derives from its argument and the CTM,
		// so it need not equal the last matrix passed in.
		return	getGState().getTextMatrix();
	}

	// ////////////////////////////////////////////////////////////////////////

    public void setTextMatrix(CTM newTextMatrix)	{
		// A copy of the current CTM is inverted and then concatenated with the new matrix, and
		// that product is stored; working on a copy leaves the object's CTM unchanged. With an
		// identity CTM the stored matrix equals the argument.
		CTM tm = new CTM(getCTM());
		tm.invert();
		tm.concat(newTextMatrix);
        setGStateAttribute("textMatrix", tm);
        setChanged();
        notifyObservers(changeEvent);
	}

	// ////////////////////////////////////////////////////////////////////////

    public boolean isStroke()	{
        // Rendering modes 1, 2, 5 and 6 include stroking; modes 0, 3, 4 and 7 do not.
        int mode = ( int )getTextRenderingMode().getInt();
        if  (mode == 1||mode == 2||mode == 5||mode == 6)	{
			return true;
		}
		return false;
	}

	// ////////////////////////////////////////////////////////////////////////

    public boolean isFill()	{
        // Modes 0, 2, 4 and 6 include filling; for example mode 1, stroke only, returns false.
        int mode = ( int )getTextRenderingMode().getInt();
        if	(mode == 0||mode == 2||mode == 4||mode == 6)	{
			return true;
		}
		return false;
	}

	// ////////////////////////////////////////////////////////////////////////

    public boolean isClip()	{
        // Modes 4 to 7 add the glyphs to the clipping path; modes 0 to 3 do not.
        int mode = ( int )getTextRenderingMode().getInt();
        if	(mode >= 4&&mode <= 7)	{
			return true;
		}
		return false;
	}

    // ////////////////////////////////////////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////
    // Text States
    // ////////////////////////////////////////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////

    public double getCharacterSpacing() throws PDFException	{
        // The attribute is fetched by name and converted by TypeCheck.asDouble; the other three
        // spacing getters follow the same path, and all four feed getBoundingBox.
        return	TypeCheck.asDouble(( PDFObject )getGState().fetchAttribute("characterSpacing"));
    }

    // ////////////////////////////////////////////////////////////////////////

    public void setCharacterSpacing(double characterSpacing)	{
        // Stored as a PDFNumber under the key the getter reads, then observers are notified; the
        // other spacing setters work the same way.
        setGStateAttribute("characterSpacing", PDFNumber.get(characterSpacing));
        setChanged();
        notifyObservers(changeEvent);
     }

    // ////////////////////////////////////////////////////////////////////////

    public double getWordSpacing() throws PDFException	{
        return	TypeCheck.asDouble(( PDFObject )getGState().fetchAttribute("wordSpacing"));
    }

    // ////////////////////////////////////////////////////////////////////////

    public void setWordSpacing(double wordSpacing)	{
        setGStateAttribute("wordSpacing", PDFNumber.get(wordSpacing));
        setChanged();
        notifyObservers(changeEvent);
    }

    // ////////////////////////////////////////////////////////////////////////

    public double getHorizontalTextScaling() throws PDFException	{
        return	TypeCheck.asDouble(( PDFObject )getGState().fetchAttribute("horizontalTextScaling"));
    }

    // ////////////////////////////////////////////////////////////////////////

    public void setHorizontalTextScaling(double horizontalTextScaling)	{
         setGStateAttribute("horizontalTextScaling", PDFNumber.get(horizontalTextScaling));
         setChanged();
         notifyObservers(changeEvent);
    }

    // ////////////////////////////////////////////////////////////////////////

    public double getTextRise() throws PDFException	{
        return	TypeCheck.asDouble(( PDFObject )getGState().fetchAttribute("textRise"));
    }

    // ////////////////////////////////////////////////////////////////////////

    public void setTextRise(double textRise)	{
        setGStateAttribute("textRise", PDFNumber.get(textRise));
        setChanged();
        notifyObservers(changeEvent);
    }
	// ////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////
}
