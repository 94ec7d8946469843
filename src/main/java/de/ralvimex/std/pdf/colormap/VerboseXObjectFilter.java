/*
 * Graphics filter that, before drawing each form XObject, prints to stderr the file name and page
 * number stored in that form's dictionary, if present. It then passes the call on to the wrapped
 * graphics unchanged.
 */
package de.ralvimex.std.pdf.colormap;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.interpreter.PDFFilterGraphics;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.ArtComPDFName;
import de.ralvimex.std.pdf.objects.PDFFormXObject;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.objects.TexPDFName;

/**
 * Prints the file name and page number of form XObjects to stderr
 * before drawing them.
 */
public class VerboseXObjectFilter extends PDFFilterGraphics {


    public VerboseXObjectFilter(PDFGraphics g, PDFResources pageResources) {
        super(g,pageResources);
    }

    /**
     * Dictionary key read from form XObjects alongside RealFileName.
     */
    private static final TexPDFName pageNumber = new TexPDFName( "PageNumber");

    public void doXObject(PDFResources res, PDFName xObjName)
        throws PDFException {

        // Resolves the XObject name against the given resources, not the page resources passed to
        // the constructor.
        PDFObject obj = res.getResource(PDFName.XOBJECT,xObjName);

        // Only form XObjects carry the keys read here; other XObjects print nothing.
        if (PDFFormXObject.isInstance(obj)) {
            PDFFormXObject form = PDFFormXObject.getInstance(obj);
            if (form.known(ArtComPDFName.RealFileName)) {
                obj = form.get(ArtComPDFName.RealFileName);
                // A value of another type is skipped silently; the same holds for the page number
                // below.
                if (obj instanceof PDFString)
                    System.err.println("File: "+((PDFString)obj).getString());
            }
            if (form.known(pageNumber)) {
                obj = form.get(pageNumber);
                if (obj instanceof PDFNumber)
                    System.err.println("Page: "+((PDFNumber)obj).toString());
            }
        }

        // Called in every case, so the drawing result is identical with or without this filter.
        super.doXObject(res,xObjName);
    }

}
