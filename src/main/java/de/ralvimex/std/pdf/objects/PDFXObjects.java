/*
 * Dictionary of XObject resources whose entries are upgraded lazily. The first get of a raw stream
 * wraps it as a form or image XObject and writes the wrapper back, so later lookups return the
 * wrapper directly.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFInvalidObjectException;

public class PDFXObjects extends PDFDictionary {

    public PDFXObjects(PDFDictionary dict) {
        super(dict);
    }

    @Override
    public PDFObject get(PDFName key) {
        PDFObject value = super.get(key);
        if(!(value instanceof PDFFormXObject) && PDFFormXObject.isInstance((PDFStream)value)) {
            value = new PDFFormXObject((PDFStream)value);
            put(key, value);
        } else if(!(value instanceof PDFImageXObject) && PDFImageXObject.isInstance((PDFStream)value))
            try {
                value = new PDFImageXObject((PDFStream)value);
                put(key, value);
            } catch (PDFInvalidObjectException pioex) {
                ;
            }

        return value;
    }

}
