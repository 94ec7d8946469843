/*
 * Holds the current filling and stroking colour-space objects for the content-stream mapper.
 * copyGState provides the snapshot used by graphics-state save and restore, so a q ... Q pair
 * undoes colour-space changes made inside it.
 */
package de.ralvimex.std.pdf.colormap;

import de.ralvimex.std.pdf.interpreter.AbstractGState;
import de.ralvimex.std.pdf.objects.PDFObject;

/**
 * Grafikzustand mit den aktuellen Farbräumen für Füllen und Konturen.
 * copyGState() liefert die Kopie, zu der bei GRestore zurückgesprungen wird.
 */
public class ColorSpaceState extends AbstractGState
{
    PDFObject fillingColorSpace;
    PDFObject strokingColorSpace;

    public ColorSpaceState(PDFObject fillingColorSpace, PDFObject strokingColorSpace)
    {
        this.fillingColorSpace = fillingColorSpace;
        this.strokingColorSpace = strokingColorSpace;
    }

    /**
     * Copies only the two references. The shown operators replace these objects rather than change
     * them, so the snapshot stays intact.
     */
    public AbstractGState copyGState()
    {
        return new ColorSpaceState(fillingColorSpace, strokingColorSpace);
    }

    public PDFObject getFillingColorSpace()
    {
        return fillingColorSpace;
    }

    public void setFillingColorSpace(PDFObject fillingColorSpace)
    {
        this.fillingColorSpace = fillingColorSpace;
    }

    public PDFObject getStrokingColorSpace()
    {
        return strokingColorSpace;
    }

    public void setStrokingColorSpace(PDFObject strokingColorSpace)
    {
        this.strokingColorSpace = strokingColorSpace;
    }

}
