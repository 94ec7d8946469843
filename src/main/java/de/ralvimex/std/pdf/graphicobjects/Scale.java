/*
 * Draws a millimetre ruler as PDF content: the range start to stop in millimetres becomes x
 * positions by multiplying with unit, the points per millimetre. A tick is stroked at each step,
 * every fifth one is longer and labelled, and a baseline runs along y 0. getBoundingBox derives
 * its box from the same numbers, so the setters change both drawing and box. The setters only
 * replace fields and notify no observers.
 */
package de.ralvimex.std.pdf.graphicobjects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFFont;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

public class Scale extends CustomGObject	{

	/*
	 *
	 * Draws a scale with millimeter division
	 *  - 0,00 point is centered
	 *  - every fifth millimeter is labelled with its count
	 *
	 */
	
	private static final Distance mm = new Distance( 1.0, DistanceUnit.MM);
	
	private PDFNumber unit;		// how many units per mm
	private PDFNumber start;	// start mm 
	private PDFNumber stop;		// stop mm
	private PDFNumber width;
	private PDFNumber lineWidth = new PDFReal(.1);

    Scale() {
        super(null);
        // The default unit is one millimetre in points, about 2.835 (72 / 25.4), so the default
        // range -30 to 30 spans about -85.0 to 85.0 points.
        unit = PDFNumber.get( mm.getValue( DistanceUnit.POINT));
        start = PDFInteger.getInstance(-30L);
        stop = PDFInteger.getInstance(30L);
        width = PDFInteger.THREE;
    }

    /**
     *
     * @see PDFAbstractGObject#getBoundingBox()
     */
    public PDFRectangle getBoundingBox() throws PDFException {
        // Height is width plus two units, because long ticks reach width + unit and labels are set
        // at font size 2 * unit. With the defaults x runs from about -85.0 to 85.0 and y from 0 to
        // about 8.67.
        return new PDFRectangle(new PDFObject[]{PDFNumber.get(start.getInt() * unit.getDouble()), PDFInteger.ZERO,
                PDFNumber.get(stop.getInt() * unit.getDouble()), PDFNumber.get(width.getDouble() + 2 * unit.getDouble())});
    }

    /**
     *
     * @param unit
     */
    public void setUnit(PDFNumber unit)	{
        this.unit = unit;
    }

    /**
     *
     * @param start
     */
    public void setStart(PDFNumber start)	{
        this.start = start;
    }

    /**
     *
     * @param stop
     */
    public void setStop(PDFNumber stop)	{
        this.stop = stop;
    }

    /**
     *
     * @param width
     */
    public void setWidth(PDFNumber width)	{
        this.width = width;
    }

    /**
     *
     * @param lineWidth
     */
    public void setLineWidth(PDFNumber lineWidth)	{
        this.lineWidth = lineWidth;
    }

    public PDFNumber getUnit()	{
        return	this.unit;
    }

    public PDFNumber getStart()	{
        return	this.start;
    }

    public PDFNumber getStop()	{
        return	this.stop;
    }

    public PDFNumber getWidth()	{
        return	this.width;
    }

    public PDFNumber getLineWidth()	{
        return	this.lineWidth;
    }

    /**
     *
     * @see CustomGObject#paintContent(ContentGenerator)
     */
    public void paintContent(ContentGenerator g) throws PDFException	{
        // The save/restore pair keeps the line width local to the ruler.
        g.gSave();
        g.setLineWidth(lineWidth);
        // stop is exclusive, so with the defaults ticks run from -30 to 29 and no tick is drawn at
        // stop, while the baseline below still reaches stop. Each tick is its own stroked subpath.
        for (long i = start.getInt(); i<stop.getInt(); i += 1)	{
            g.moveto(i * unit.getDouble(), 0);
            if	(i % 5 == 0)	{
                g.lineto(i * unit.getDouble(), width.getDouble() + unit.getDouble());
            }
            else {
                g.lineto(i * unit.getDouble(), width.getDouble());
            }
            g.stroke();
            // Java's % gives zero for negative multiples of five too, so -5, -10 and so on are
            // labelled; only 0 is skipped. Each label is a separate text object with its baseline
            // at height width.
            if	(i % 5 == 0 && i != 0)	{
                g.beginText();
                PDFFont font = new PDFStandardFont( PDFStandardFontName.Helvetica);				
                g.setFont(unit.getDouble() * 2, font);
                g.setTextPosition(i * unit.getDouble(), width.getDouble());
                g.showText(Long.toString(i));
                g.endText();			
            }
        }
        // The baseline is drawn last, over the full start to stop range.
        g.moveto(start.getInt() * unit.getDouble(), 0);
        g.lineto(stop.getInt() * unit.getDouble(), 0);
        g.stroke();
        g.gRestore();
    }

}
