/*
 * A PDFObjectLoader that refuses every request with a RuntimeException, so any attempt to load an
 * object or read a stream through it fails at once.
 */
package de.ralvimex.std.pdf.xreftable;

import de.ralvimex.std.pdf.PDFFormatException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.objects.PDFNormalObject;

import java.io.InputStream;

public class DummyObjectLoader implements PDFObjectLoader {

    public PDFNormalObject getObject(int objectNumber)
        throws PDFFormatException, PDFIOException {
        // Prints the object number and call stack to standard error before failing, showing which
        // reference was met.
        System.err.println(objectNumber);
        Thread.dumpStack();
        throw new RuntimeException("References not allowed in the string");
    }

    public byte[] readStream(long offset, int length) throws PDFIOException {
        throw new RuntimeException("streams are not allowed in the string");
    }

    public InputStream getStream(long offset) throws PDFIOException {
        throw new RuntimeException("streams are not allowed in the string");
    }
}
