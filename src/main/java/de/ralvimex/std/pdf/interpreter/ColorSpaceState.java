/*
 * Tracks the fill and stroke color spaces and their current colors as a state that can be copied
 * onto a stack. It starts in DeviceGray with that space's default color. Changing a color space
 * resets the matching color to the new space's default, getColor pairs a space with its color as a
 * PDFColor, and setInGraphics pushes both pairs onto a PDFGraphics.
 */
package de.ralvimex.std.pdf.interpreter;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PaintOperation;

public class ColorSpaceState extends AbstractGState
{

    PDFColorSpace fillingColorSpace;
    PDFColorSpace strokingColorSpace;
    PDFArray fillingColor;
    PDFArray strokingColor;

    public ColorSpaceState()
    {
        try
        {
            // A single DeviceGray instance is shared by fill and stroke.
            PDFColorSpace cs=new PDFBaseColorSpace(PDFName.DEVICEGRAY);
            fillingColorSpace=cs;
            strokingColorSpace=cs;
            fillingColor=cs.getDefaultColor();
            strokingColor=cs.getDefaultColor();
        }
        catch(PDFInvalidObjectException ioe)
        { // should never happen
            // Rethrown unchecked so that the no-argument constructor declares no exception.
            throw new RuntimeException("Can not crate DeviceGrayColorSpace");
        }
    }

    public ColorSpaceState(PDFColorSpace fillingcolorspace, PDFColorSpace strokingcolorspace, PDFArray fillingColor, PDFArray strokingColor)
    {
        this.fillingColorSpace=fillingcolorspace;
        this.strokingColorSpace=strokingcolorspace;
        this.fillingColor=fillingColor;
        this.strokingColor=strokingColor;
    }


    public AbstractGState copyGState()
    {
        // The copy shares the same color space and color objects with this state; only the holder
        // is new.
        return new ColorSpaceState(fillingColorSpace, strokingColorSpace, fillingColor, strokingColor);
    }

    public PDFColorSpace getFillingColorSpace()
    {
        return fillingColorSpace;
    }

    public void setFillingColorSpace(PDFColorSpace v) throws PDFInvalidObjectException
    {
        fillingColorSpace=v;
        // Selecting a space also discards the old color, in line with the PDF rule that cs and CS
        // set the initial color of the new space.
        fillingColor=v.getDefaultColor();
    }

    public PDFColorSpace getStrokingColorSpace()
    {
        return strokingColorSpace;
    }

    public void setStrokingColorSpace(PDFColorSpace v) throws PDFInvalidObjectException
    {
        // Same reset as for filling: the stroking color becomes the new space's default.
        strokingColorSpace=v;
        strokingColor=v.getDefaultColor();
    }

    public PDFArray getFillingColor()
    {
        return fillingColor;
    }

    public void setFillingColor(PDFArray v)
    {
        fillingColor=v;
    }

    public PDFArray getStrokingColor()
    {
        return strokingColor;
    }

    public void setStrokingColor(PDFArray v)
    {
        this.strokingColor=v;
    }


    public PDFColor getColor(PaintOperation op)
    {
        try
        {
            // Only Fill selects the filling pair; any other PaintOperation, Stroke included,
            // yields the stroking space and color.
            if(op==PaintOperation.Fill)
            {
                return new PDFColor(fillingColorSpace, fillingColor);
            }
            else
            {
                return new PDFColor(strokingColorSpace, strokingColor);
            }
        }
        catch(PDFInvalidObjectException ioe)
        { // should never happen
            throw new RuntimeException("Color in ColorState corrupt" + ioe);
        }
    }


    public void setInGraphics(PDFGraphics g)
    throws PDFException
    {
        // Fill is pushed before stroke, each through the PDFColor built for its operation.
        getColor(PaintOperation.Fill).set(g, PaintOperation.Fill);
        getColor(PaintOperation.Stroke).set(g, PaintOperation.Stroke);
    }
}
