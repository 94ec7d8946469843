/*
 * A PDFException that carries an object number alongside its message.
 */
package de.ralvimex.std.pdf.xreftable;

import de.ralvimex.std.pdf.PDFException;

public class PDFIndexOutOfBoundsException extends PDFException {
    /**
     * Set once by the constructor and readable only within this package.
     */
    long objectNumber;

    public PDFIndexOutOfBoundsException(String message, long objectNumber) {
        super(message);
        this.objectNumber = objectNumber;
    }
}
