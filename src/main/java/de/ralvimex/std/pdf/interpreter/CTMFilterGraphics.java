/*
 * Passes graphics calls through to the wrapped PDFGraphics while mirroring q, Q and cm on its own
 * GStack, so the current transformation matrix can be read through getCTM at any point in the
 * content stream.
 */
package de.ralvimex.std.pdf.interpreter;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFMatrix;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFResources;

public class CTMFilterGraphics extends PDFFilterGraphics
{

    /**
     * Seeded with the initial state; any state handed to setGState must also be a
     * CTMGraphicsState, or curGS fails with a ClassCastException.
     */
    protected GStack gstack;

    public CTMFilterGraphics(PDFGraphics g, final PDFResources pageResources) throws PDFException
    {
        this(g, new CTMGraphicsState(), pageResources);
    }

    public CTMFilterGraphics(PDFGraphics g, CTMGraphicsState init, final PDFResources pageResources) throws PDFException
    {
        super(g, pageResources);
        gstack = new GStack(init);
    }

    public AbstractGState getGState()
    {
        return gstack.getGStateCopy();
    }

    public void setGState(AbstractGState gs)
    {
        gstack.replaceGState(gs);
    }


    public void gSave() throws PDFException
    {
        gstack.saveGState();
        g.gSave();
    }

    public void gRestore() throws PDFException
    {
        // The tracked stack is popped first; if that pop throws, the wrapped graphics is not
        // restored.
        gstack.restoreGState();
        g.gRestore();
    }

    public void concat(PDFNumber a, PDFNumber b, PDFNumber c, PDFNumber d, PDFNumber x, PDFNumber y) throws PDFException
    {
        super.concat(a, b, c, d, x, y);
        PDFMatrix m = new PDFMatrix(a, b, c, d, x, y);
        // The result of concat is not kept, so this relies on changing the state's own matrix
        // object, which getMatrix returns directly.
        curGS().getMatrix().concat(m);
    }

    private CTMGraphicsState curGS()
    {
        return (CTMGraphicsState)gstack.currentGState();
    }

    public PDFMatrix getCTM()
    {
        // Returns the live matrix rather than a copy, so changing it changes the tracked CTM.
        return curGS().getMatrix();
    }

}
