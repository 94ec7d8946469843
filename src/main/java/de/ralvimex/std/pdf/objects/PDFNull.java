package de.ralvimex.std.pdf.objects;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This is the PDF null object as specified by the PDF specification.
 * Use PDFNull.PDFNULL instead of creating instances.
 */
public class PDFNull extends PDFConstantObject {

    public static final PDFNull PDFNULL = new PDFNull();

    /**
     * constructor should be private.
     */
    private PDFNull() {
    }

    public long writeTo(OutputStream os) throws IOException {
        long z = 0;
        z += write(os, "null");
        return z;
    }

    public Object clone() {
        return new PDFNull();
    }

    public boolean equals(Object obj) {
        // Any PDFNull equals any other, so clones equal PDFNULL, and the constant hashCode of 0
        // agrees with that.
        return (obj instanceof PDFNull);
    }

    public int hashCode() {
        return 0;
    }

}
