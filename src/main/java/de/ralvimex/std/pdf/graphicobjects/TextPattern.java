/*
 * Fills a rectangle with the message repeated as an uncolored tiling pattern. paintContent first
 * writes one copy of the message into the pattern's own content stream and measures its width,
 * then sizes the pattern cell to one copy so copies abut in rows, and rotates the cell grid by
 * angle through the pattern matrix. The pattern is registered with a Pattern color space over
 * DeviceGray, and boundingBox is filled with it in the gray level shade. The setters only replace
 * fields, so changes take effect on the next paintContent.
 */
package de.ralvimex.std.pdf.graphicobjects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFUncoloredPatternColorSpace;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFMatrix;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.objects.PatternPaintType;
import de.ralvimex.std.pdf.objects.PatternTilingType;
import de.ralvimex.std.pdf.objects.TilingPatternDict;
import de.ralvimex.std.pdf.utilities.PDFLibConfig;

public class TextPattern extends CustomGObject	{

	/**
	 * 
	 * TextPattern creates a tiled pattern that writes the same information again and again.
	 * 
	 */
	
    public TextPattern() {
        super(null);
    }
	
	private PDFString message;
	
    private PDFRectangle boundingBox;
    private PDFNumber fontSize;
    private PDFNumber angle;
	private PDFNumber shade;
	
	{
		message = new PDFString("Python is Evil");
        boundingBox = PDFLibConfig.getDefaultPaperFormat();
		fontSize = PDFInteger.getInstance(12L);
        angle = PDFInteger.getInstance(45L);
        shade = new PDFReal(.80);
	}

    /**
     *
     * @param boundingBox_
     */
    public void setBoundingBox(PDFRectangle boundingBox_)	{
        this.boundingBox = boundingBox_;
    }

    /**
     *
     * @see PDFAbstractGObject#getBoundingBox()
     */
    public PDFRectangle getBoundingBox() {
        return	this.boundingBox;
    }

    /**
     *
     * @param message_
     */
    public void setMessage(PDFString message_)	{
        message = message_;
    }

    /**
     *
     * @return message
     */
    public PDFString getMessage()	{
        return	message;
    }

    /**
     *
     * @param fontSize_
     */
    public void setFontSize(PDFNumber fontSize_)	{
        fontSize = fontSize_;
    }

    /**
     *
     * @param angle_
     */
    public void setAngle(PDFNumber angle_)	{
        angle = angle_;
    }

    /**
     *
     * @param shade_
     */
    public void setShade(PDFNumber shade_)	{
        shade = shade_;
    }

    public PDFNumber getFontSize()	{
        return	fontSize;
    }

    public PDFNumber getAngle()	{
        return	angle;
    }

    public PDFNumber getShade()	{
        return	shade;
    }

    public String toString()	{
        return	"Pattern: " + message.getString();
    }

    /**
     *
     * @see CustomGObject#paintContent(ContentGenerator)
     */
    public void paintContent(ContentGenerator g) throws PDFException	{

		PDFMatrix pm = new PDFMatrix();
        // The rotation goes into the pattern matrix, so it turns the tile grid relative to the
        // filled area.
        pm.rotate(angle.getDouble());

		// The 100 by 100 box and steps given here are overwritten below once the text width is
		// known.
		TilingPatternDict pattern = new TilingPatternDict( PatternPaintType.UncoloredTilingPattern
                                      , PatternTilingType.ConstantSpacing 
                                      , new PDFRectangle(0.0, 0.0, 100.0, 100.0) 
                                      , PDFInteger.ONEHUNDRED
                                      , PDFInteger.ONEHUNDRED
                                      , new PDFResources());

        pattern.setMatrix(pm);
        // pg writes into the pattern's content, resolving names against the pattern's resources
        // and the page's.
        ContentGenerator pg = new ContentGenerator( pattern, pattern.getResources(), pageResources);
        pg.gSave();
        pg.beginText();
        pg.setFont(fontSize.getDouble(), new PDFStandardFont( PDFStandardFontName.Times_Italic));
        pg.setTextPosition(0.0, 0.0);
        pg.showText(message);
        // Measured while the font is still set; this width defines the cell.
        double width = pg.textWidth(message.getString());
        pg.endText();
        pg.gRestore();
        // The pattern content is closed before its box and steps are set and before it is stored
        // as a resource.
        pg.close();
		// The cell box runs from 3 units below the baseline up to fontSize; steps of width by
		// fontSize place copies side by side and rows one font size apart, so a message 80 wide at
		// size 12 repeats every 80 across and 12 up.
		pattern.setBBox( new PDFRectangle(0.0, -3.0, width, fontSize.getDouble()));
        pattern.setXStep( PDFNumber.get( width));
        pattern.setYStep(fontSize);

		PDFResources myResources = new PDFResources();
		// An uncolored pattern takes its color from an underlying space, here DeviceGray, written
		// as [/Pattern /DeviceGray].
		PDFArray devGray = new PDFArray(2);
		devGray.put(PDFName.PATTERN);
		devGray.put(PDFName.DEVICEGRAY);
        // putResource returns the name each entry was stored under; the fill operators below
        // reference those names, not the objects.
        PDFName patternCS = myResources.putResource(PDFName.COLORSPACE, new PDFUncoloredPatternColorSpace(devGray), true);
        PDFName patternName = myResources.putResource( PDFName.PATTERN, pattern, true);

        g.gSave();
		g.setFillingColorSpace(myResources, patternCS);
        // Operands are the gray component followed by the pattern name; the default shade 0.8
        // gives light gray, since 0 is black and 1 white in DeviceGray.
        PDFArray fillingColor = new PDFArray(2);
		fillingColor.put(shade);
		fillingColor.put(patternName);
        g.setSpecialFillingColor(myResources, fillingColor);
        // The rectangle is filled inside a save/restore so the pattern color space and fill color
        // do not carry over to later drawing on g.
        g.rectangle(boundingBox);
        g.fill();
        g.gRestore();
    }

}
