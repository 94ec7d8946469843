/*
 * Inlines form XObjects into the surrounding content instead of emitting a Do for them. The form's
 * content is interpreted again with this filter as the target, so nested forms are flattened as
 * well. Each inlined form is wrapped in q/Q, transformed by its Matrix and clipped to its BBox.
 * Forms that have a Group entry are passed to the wrapped graphics unchanged unless force is set,
 * and so is every XObject that is not a form.
 */
package de.ralvimex.std.pdf.interpreter;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFFormXObject;
import de.ralvimex.std.pdf.objects.PDFMatrix;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFXObject;

public class FlattenFormXObjFilter extends PDFFilterGraphics
{
    /**
     * When true, forms with a Group entry are inlined as well; the two-argument constructor leaves
     * it false.
     */
    boolean force;

    public FlattenFormXObjFilter(CTMFilterGraphics g, PDFResources pageResources, boolean force)
    {
        super(g, pageResources);
        this.ctmGraphics = g;
        this.force = force;
    }

    public FlattenFormXObjFilter(CTMFilterGraphics g, PDFResources pageResources)
    {
        super(g, pageResources);
        this.ctmGraphics = g;
    }


    /**
     * Holds the same object passed to the superclass, kept with its concrete type so that
     * doXObject can read the current CTM.
     */
    private CTMFilterGraphics ctmGraphics;

    // -- Operator --

    public void doXObject(PDFResources resources, PDFName xobject)
    throws PDFException
    {
        PDFXObject xobj=resources.getXObject(xobject);
        if(
                (xobj instanceof PDFFormXObject)
                && (force || !xobj.known(PDFFormXObject.KEY_Group))
        )
        {
            PDFFormXObject form=new PDFFormXObject(xobj);
            // recursively interpret the Form input

            // Wrap with q/Q
            g.gSave();

            // Apply form matrix, clip to BBox
            PDFMatrix matrix=form.getMatrix();
            g.concat(matrix.getPDFNumber(0), matrix.getPDFNumber(1), matrix.getPDFNumber(2), matrix.getPDFNumber(3), matrix.getPDFNumber(4), matrix.getPDFNumber(5));
            PDFRectangle bbox=form.getBBox();
            // The BBox becomes a clip path: re, then W, then n, so that the rectangle clips
            // without being painted.
            g.appendRectangle(bbox.getLowerLeftX(), bbox.getLowerLeftY(), new PDFReal(bbox.getWidth()), new PDFReal(bbox.getHeight()));
            g.setClip();
            g.newPath();

            // recursively interpret form
            PDFCopyInterpreter interpreter;

            PDFResources formResources=form.getResources();
            if(formResources!=null)
            {
                // pretransform patterns with the current CTM
                PDFResources correctedPattern=PageImposeFilter.correctPattern(formResources, ctmGraphics.getCTM());
                // The form matrix was concatenated through g above, so the CTM used to
                // pre-transform patterns already includes it.
                interpreter=new PDFCopyInterpreter(correctedPattern, pageResources, this);
            }
            else
            {
                // A form without its own Resources is interpreted against the resources of the
                // content that invoked it.
                interpreter=new PDFCopyInterpreter(resources, pageResources, this);
            }

            try
            {
                PDFStream decoded=form.decode(true);
                interpreter.exec(decoded);
                if(decoded!=form)
                {
                    // Only a separately decoded stream is freed; when decode returns the form
                    // itself, the form stays intact.
                    decoded.free();
                }
            }
            catch(Exception e)
            {
                // Any failure is rethrown as the form's error, and the gRestore below is then
                // skipped.
                throw form.err("could not interpret form: " + e.getMessage());
            }

            g.gRestore();
        }
        else
        {
            g.doXObject(resources, xobject);
        }
    }
}
