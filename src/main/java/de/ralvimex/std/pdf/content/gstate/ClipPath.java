/*
 * A path that acts as a clip, together with its winding rule. Painting replays the path on the
 * generic graphics and then applies the even-odd or nonzero clip operator. Transforming replaces
 * the element list with transformed copies, and rotation or mirroring turns rectangles into lines
 * first.
 */
package de.ralvimex.std.pdf.content.gstate;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.output.OutputContext;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.interpreter.PDFGenericGraphics;
import de.ralvimex.std.pdf.objects.PDFObject;

import java.util.Enumeration;
import java.util.Vector;

public class ClipPath extends Path implements ClipObject
{
    private int fillMode;

    /**
     * Adds the source path's element objects by reference; transform copies each element before
     * changing it, so shared elements are not altered.
     */
    public ClipPath(Path path, int fillMode)
    {
        super(path.size());
        Enumeration elements = path.pathElements.elements();
        while (elements.hasMoreElements())
        {
            PathElement element = (PathElement) elements.nextElement();
            addElement(element);
        }
        this.fillMode = fillMode;
    }

    public void paint(OutputContext oc) throws PDFException
    {
    	PDFGenericGraphics g = oc.getGg();
        super.paint(g);
        if (fillMode == ContentObject.WIND_EVEN_ODD)
        {
            g.callOperator("setEOClip", new PDFObject[0]);
        }
        else
        {
            g.callOperator("setClip", new PDFObject[0]);
        }
        // newPath ends the path without painting it, so the clip outline is not drawn.
        g.callOperator("newPath", new PDFObject[0]);
    }

    /**
     * Fill mode is compared first; the path elements are then compared by the superclass.
     */
    public boolean equals(Object obj)
    {
        if (!(obj instanceof ClipPath))
        {
            return false;
        }
        ClipPath other = (ClipPath) obj;
        if (this.fillMode != other.fillMode)
        {
            return false;
        }
        return super.equals(obj);
    }

    public Path copy()
    {
        return new ClipPath(this, fillMode);
    }

    /**
     * Entries 0 and 3 are taken as the scale terms and 1 and 2 as the shear terms. A negative
     * scale or any shear counts as rotation or mirroring, and rectangles are then turned into
     * lines before transforming.
     */
    public void transform(CTM ctm)
    {
        if (!ctm.isIdentity())
        {
            // if the ctm rotates or mirrors, all rects have to become lines
            // (this is not accurate but at least the shape will be kept)  
            if ((ctm.get(0) < 0) || (ctm.get(1) != 0) || (ctm.get(2) != 0) || (ctm.get(3) < 0))
            {
                convertRectsToLines();
            }
            
            int size = pathElements.size();
            Vector transformedPathElements = new Vector(size);
            for (int i = 0; i < size; i++)
            {
                PathElement element = (PathElement) pathElements.elementAt(i);
                element = element.copy();
     
                element.transform(ctm);
                transformedPathElements.add(element);
            }
            pathElements = transformedPathElements;
        }
    }

    /**
     * @return Returns the fillMode.
     */
    public int getFillMode()
    {
        return fillMode;
    }
    /**
     * @param fillMode The fillMode to set.
     */
    public void setFillMode(int fillMode)
    {
        this.fillMode = fillMode;
    }
}
