/*
 * Copies an input stream and an error stream byte by byte to System.out and System.err, stopping
 * at end of stream or once a nonzero error code is set, and returns that code.
 */
package de.ralvimex.std.ps;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * The JawsWrapperOutputParser parses the output of the Jawswrapper utility
 * The default implementation simply prints the input/error stram to 
 * stdout/stderr.
 */
public class JawsWrapperOutputParser {
    private PrintStream outStream_m = System.out;
    private PrintStream errStream_m = System.err;
    /**
     * Zero means no error; a nonzero value stops both parse loops before their next read.
     */
    private int         error_m     = 0;
    
    public void setOutputStream(PrintStream out) {
        outStream_m = out;
    }
    
    public PrintStream getOutputStream() {
        return outStream_m;
    }

    public void setErrorStream(PrintStream err) {
        errStream_m = err;
    }

    public PrintStream getErrorStream() {
        return errStream_m;
    }

    public int parseInputStream(InputStream in) throws IOException {
        int c;
        while ((getError() == 0) && ((c = in.read()) != -1)) {
            // Each byte is cast straight to a char, so multi-byte characters are not decoded.
            System.out.print((char)c);
        }
        return getError();
    }
    
    public int parseErrorStream(InputStream err) throws IOException {
        int c;
        while ((getError() == 0) && ((c = err.read()) != -1)) {
            System.err.print((char)c);
        }
        return getError();
    }
    
    public void setError(int error) {
        error_m = error;
    }
    
    public int getError() {
        return error_m;
    }
}
