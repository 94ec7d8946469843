/*
 * Replaces every image with a placeholder drawing and passes the rest of the content through.
 * Image XObjects and inline images are drawn as a filled, outlined unit square with both
 * diagonals. Form XObjects are rewritten recursively into a copy whose content gets the same
 * treatment, and that copy is then invoked from a one-entry resource dictionary. Other XObjects go
 * through untouched.
 */
package de.ralvimex.std.pdf.interpreter;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.ArtComPDFName;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFFormXObject;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFString;

public class ImageRemoveFilter extends PDFFilterGraphics
{
    public ImageRemoveFilter(PDFGraphics g, final PDFResources pageResources)
    {
        super(g, pageResources);
    }


    public void doXObject(PDFResources resources, PDFName xobject)
    throws PDFException
    {

        PDFObject xobj=resources.getResource(PDFName.XOBJECT, xobject);

        if(PDFImageXObject.isInstance(xobj))
        {
            // Image space maps the unit square onto the image's area, so the placeholder covers
            // the area where the image would have been drawn.
            writeReplacement(g, resources);
        }
        else if(PDFFormXObject.isInstance(xobj))
        {
            PDFFormXObject form=new PDFFormXObject((PDFStream)xobj);

            // Diagnostics only: the file name and the page number are printed to standard error
            // when present with the expected types, and they do not affect the output.
            if(form.known(ArtComPDFName.RealFileName))
            {
                PDFObject o=form.get(ArtComPDFName.RealFileName);
                if(o instanceof PDFString)
                {
                    System.err.println("File: " + ((PDFString)o).getString());
                }
            }

            PDFName PAGENUMBER=new PDFName("PTEX.PageNumber");
            if(form.known(PAGENUMBER))
            {
                PDFObject o=form.get(PAGENUMBER);
                if(o instanceof PDFInteger)
                {
                    System.err.println("Page: " + ((PDFInteger)o).getInt());
                }
            }

            PDFFormXObject copy=new PDFFormXObject(form);
            PDFResources copyResources=new PDFResources();
            // The rewritten content of the form goes into copy through cg; copyResources starts
            // empty and becomes the copy's resource dictionary after close.
            PDFCopyGraphics cg=new PDFCopyGraphics(copy, copyResources, pageResources);
            // A fresh ImageRemoveFilter sits between the interpreter and cg, so images inside
            // nested forms are replaced at every depth.
            PDFCopyInterpreter interpreter=new PDFCopyInterpreter(form.getResources(), pageResources, new ImageRemoveFilter(cg, pageResources));
            try
            {
                PDFStream decoded=form.decode(true);
                interpreter.exec(decoded);
                if(decoded!=form)
                {
                    decoded.free();
                }
            }
            catch(Exception e)
            {
                throw form.err("Error inside Form XObject : " + e.getMessage());
            }
            // cg is closed before its resources are attached and the copy is drawn.
            cg.close();
            copy.setResources(copyResources);
            PDFResources dummyResources=new PDFResources();
            // The name only has to be unique within the new single-entry dictionary, so a fixed
            // name is enough.
            PDFName copyName=new PDFName("X");
            dummyResources.setResource(PDFName.XOBJECT, copyName, copy);
            g.doXObject(dummyResources, copyName);
        }
        else
        {
            g.doXObject(resources, xobject);
        }
    }

    /**
     * This method is empty, as is endInlineImage, so the inline image's header and data are
     * dropped; the placeholder is drawn once at beginInlineImageData.
     */
    public void beginInlineImage() throws PDFException
    {
    }


    public void beginInlineImageData(PDFResources resources, PDFArray imageoperands) throws PDFException
    {
        writeReplacement(g, resources);
    }

    public void endInlineImage(String imageData) throws PDFException
    {
    }


    // draws a filled unit square with both diagonals as image placeholder
    private void writeReplacement(PDFGraphics g, PDFResources resources) throws PDFException
    {
        // The save and restore around the drawing keep the colors and line width set here from
        // leaking into the content that follows.
        g.gSave();
        // The fill uses the RGB components 1, 0.7 and 0.7 and the stroke uses gray 0. The line
        // width is in the same unit-square space, so 0.05 is one twentieth of the square's side.
        g.setFillingRGBColor(new PDFResources(), PDFInteger.ONE, new PDFReal(0.7d), new PDFReal(0.7d));
        g.setStrokingGray(resources, PDFInteger.ZERO);
        g.setLineWidth(new PDFReal(0.05d));
        g.appendRectangle(PDFInteger.ZERO, PDFInteger.ZERO, PDFInteger.ONE, PDFInteger.ONE);
        g.fillAndStroke();
        // After the square is painted, the two diagonals form a new path that is stroked only.
        g.moveto(PDFInteger.ZERO, PDFInteger.ZERO);
        g.lineto(PDFInteger.ONE, PDFInteger.ONE);
        g.moveto(PDFInteger.ZERO, PDFInteger.ONE);
        g.lineto(PDFInteger.ONE, PDFInteger.ZERO);
        g.stroke();
        g.gRestore();
    }
}
