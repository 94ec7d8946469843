/*
 * Wraps an I/O failure as a PDF exception and keeps the causing IOException, which getIOException
 * returns.
 */
package de.ralvimex.std.pdf;

import java.io.IOException;

/**
 * An I/O error occurred during access
 */
public class PDFIOException extends PDFException {

    private IOException ioexception;

    public PDFIOException( String s, IOException ioe ) {
        super( s );
        ioexception = ioe;
        addOriginalException(ioe);
    }
    
    public PDFIOException( String s ) {
        super( s );
        // A placeholder is stored here so getIOException never yields null after this constructor.
        ioexception = new IOException("No further information");
    }


    public IOException getIOException() {
        return ioexception;
    }


}
