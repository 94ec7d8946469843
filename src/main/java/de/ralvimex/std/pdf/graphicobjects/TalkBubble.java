/*
 * Draws a speech bubble with its message fitted inside a given rectangle. The outline is described
 * in a unit square and scaled to the rectangle, filled white and stroked black; the scale is then
 * removed and the text is set at a font size chosen so the message spans most of the bubble width.
 * All of it sits inside a save/restore pair around a translation to the rectangle's lower-left
 * corner.
 */
package de.ralvimex.std.pdf.graphicobjects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;
import de.ralvimex.std.pdf.objects.PDFString;

/** 
 * This GObject shows up a talk bubble with some text inside.
 */
public class TalkBubble extends CustomGObject	{

    private PDFRectangle boundingBox;
	private PDFString message;

    private static final double zero = 0.0;
    private static final double half = 0.5;
    private static final double one = 1.0;
	private static final double bit = 0.2;
	
    public TalkBubble() {
        super(null);
        boundingBox = new PDFRectangle(100.0, 100.0, 200.0, 200.0);
        message = new PDFString("Bang");
    }

    public TalkBubble(PDFRectangle boundingBox_, PDFString message_) {
        super(null);
        boundingBox = boundingBox_;
        message = message_;
    }

    /**
     *
     * @param boundingBox_
     */
    public void setBoundingBox(PDFRectangle boundingBox_)	{
        this.boundingBox = boundingBox_;
        // Marks the object changed; no observers are notified here.
        super.setChanged();
    }

    /**
     *
     * @param message
     */
    public void setMessage(PDFString message)	{
        this.message = message;
        super.setChanged();
    }

    /**
     *
     * @see PDFAbstractGObject#getBoundingBox()
     */
    public PDFRectangle getBoundingBox() {
        return	this.boundingBox;
    }

    public PDFString getMessage()	{
        return	this.message;
    }

    public void paintContent(ContentGenerator cg) throws PDFException	{
        // We're translating to the correct Position Destination
        cg.gSave();
        cg.translate(boundingBox.getLowerLeftX().getDouble(), boundingBox.getLowerLeftY().getDouble());

		// we draw the bubble outline in a unit square scaled to the bounding box

        cg.gSave();
	
        // From here the path uses unit coordinates, so line width 0.05 becomes 5 points on a
        // 100-point-wide box.
        cg.scale(boundingBox.getWidth(), boundingBox.getHeight());
        cg.setLineWidth(new PDFReal(.05));
        cg.setLineJoin(PDFInteger.ONE);
        cg.setStrokingGray(new PDFResources(), PDFInteger.ZERO);
        cg.setFillingGray(new PDFResources(), PDFInteger.ONE);
        // Outline: from top middle (0.5, 1) round the upper right to (1, 0.5), down to (0.5, bit),
        // a straight tail out to the corner (0, 0) and back to (bit, bit), then up the left side
        // back to the start; both control points of each curve sit at the same spot.
        cg.moveto(half, one);
        cg.curveto(one, one, one, one, one, half);
        cg.curveto(one, bit, one, bit, half, bit);
        cg.lineto(zero, zero);
        cg.lineto(bit, bit);
        cg.curveto(zero, bit, zero, bit, zero, half);
        cg.curveto(zero, one, zero, one, half, one);
        cg.closePath();
        cg.fillAndStroke();
        // Restoring here drops the scale before text is drawn, so glyphs are not stretched by the
        // box's aspect ratio; the outer translation remains.
        cg.gRestore();
		
		// show the text inside of the bubble.
		// the scaling depends on the bounding Box
		
        double bitw = boundingBox.getWidth() / 10.0;
        double bith = boundingBox.getHeight() / 10.0;

		double width;
	
        cg.beginText();

        // The width measured at font size 1 scales linearly, so dividing the target width by it
        // gives the size. Example: a 100-wide box leaves 100 - 2 * 10 = 80; a message 2.0 wide at
        // size 1 gets size 40.
        cg.setFont(one, new PDFStandardFont( PDFStandardFontName.Times_Italic));
        width = cg.textWidth(message.getString());
		
        cg.setFont((boundingBox.getWidth() - bitw * 2) / width, new PDFStandardFont( PDFStandardFontName.Times_Italic));
        // The white fill set for the outline was restored away, so the text fill is set to black
        // explicitly.
        cg.setFillingGray(new PDFResources(), PDFInteger.ZERO);

        // Text starts one tenth of the width from the left edge, with its baseline at half the box
        // height.
        cg.setTextPosition(bitw, boundingBox.getHeight() / 2);		
		
        cg.showText(message);
	
        cg.endText();

		// We're restoring the translation
        cg.gRestore();
    }
}
