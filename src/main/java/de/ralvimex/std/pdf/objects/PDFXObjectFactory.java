/*
 * Turns a generic PDF object into a typed XObject by running the image, form and PostScript checks
 * in that order. The first check that matches builds the result, and an object that matches none
 * raises an invalid-object error.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFInvalidObjectException;

public class PDFXObjectFactory {
    public static PDFXObject getInstance(PDFObject xObject) throws PDFInvalidObjectException {
        PDFXObject result;
        if(PDFImageXObject.isInstance(xObject))
            result=PDFImageXObject.getInstance(xObject);
        else if (PDFFormXObject.isInstance(xObject))
            result=PDFFormXObject.getInstance(xObject);
        else if (PDFPSXObject.isInstance(xObject))
            result=PDFPSXObject.getInstance(xObject);
        else throw xObject.err("XObject of this type not supported, is neither Form nor Image nor PSObject");
        return result;
    }
    
    /**
     * Runs the same three checks in the same order as getInstance, so a true result means
     * getInstance does not reach its unsupported-type branch.
     */
    public static boolean isInstance(PDFObject xObject) {
        if (PDFImageXObject.isInstance(xObject))
            return true;
        if (PDFFormXObject.isInstance(xObject))
            return true;
        if (PDFPSXObject.isInstance(xObject))
            return true;
        return false;
    }
}
