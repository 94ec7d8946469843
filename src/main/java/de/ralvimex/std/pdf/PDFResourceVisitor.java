/*
 * Visitor that points every color space of the first resource dictionary it reaches at one given
 * color model. onKey acts only when the visited dictionary is a PDFResources, then returns STOP;
 * arrays stop the walk at once.
 */
package de.ralvimex.std.pdf;

import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFResources;

import java.util.Enumeration;

public class PDFResourceVisitor extends PDFBaseVisitor {

    private PDFObject _colorModel;

    public PDFResourceVisitor(PDF pdf,PDFObject colorModel) {
        super(pdf);
        _colorModel = colorModel;
    }

    public int onIndex(int idx,PDFArray item) throws PDFException {
        return STOP;
    }

    public int onKey(PDFName key,PDFDictionary item) throws PDFException {
        if ( item instanceof PDFResources ) {
            PDFDictionary colorSpace = (PDFDictionary) item.get(PDFName.COLORSPACE);
            if ( colorSpace != null ) {
                setColorSpace(colorSpace);
            } else {
                // A resource dictionary without a ColorSpace entry gets a new one, so the extra
                // entry is still added.
                colorSpace = new PDFDictionary();
                setColorSpace(colorSpace);
                item.put(PDFName.COLORSPACE,colorSpace);
            }
            return STOP;
        }
        return CONTINUE;
    }

    private void setColorSpace(PDFDictionary colorSpace) throws PDFException {
        for ( Enumeration e = colorSpace.keys() ; e.hasMoreElements() ;) {
            PDFName key = (PDFName) e.nextElement();
            colorSpace.put(key, _colorModel);
        }
        // Added after the loop, so the key set is not changed while it is being enumerated; in an
        // empty dictionary this becomes the only entry.
        colorSpace.put(new PDFName("ArtComStartCS"), _colorModel);
    }



}
