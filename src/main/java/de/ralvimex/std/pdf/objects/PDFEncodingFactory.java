/*
 * Turns a PDF object into a PDFEncoding: null becomes StandardEncoding, an existing PDFEncoding is
 * returned unchanged, a name picks a predefined encoding and a dictionary goes to
 * PDFEncodingDictionary; isInstance tests the same cases.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFInvalidObjectException;

public class PDFEncodingFactory {

    public static boolean isInstance(PDFObject object) {
        // Null is accepted because getInstance substitutes StandardEncoding for it.
        if (object == null)
            return true;
        if (object instanceof PDFEncoding)
            return true;
        if (object instanceof PDFName)
            try {
                PDFPredefinedEncoding.createEncoding((PDFName) object);
                return true;
            } catch (Throwable t) {
                return false;
            }
        if (object instanceof PDFDictionary)
            return PDFEncodingDictionary.isInstance(object);
        return false;
    }

    public static PDFEncoding getInstance(PDFObject object) throws PDFInvalidObjectException {
        if (object == null)
            return PDFPredefinedEncoding.createEncoding(new PDFName("StandardEncoding"));
        if (object instanceof PDFEncoding)
            return (PDFEncoding) object;
        if (object instanceof PDFName)
            return PDFPredefinedEncoding.createEncoding((PDFName) object);
        if (object instanceof PDFDictionary)
            return PDFEncodingDictionary.getInstance(object);
        throw object.err("not a PDFEncoding");
    }

}
