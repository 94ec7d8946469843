/*
 * Wraps an InputStream so that each read checks available() first and, when nothing is ready,
 * waits once for 10 ms before using the wrapped stream's own blocking read. All three read methods
 * take the same path. They read what available() reports, capped by the caller's room, or else
 * sleep. After the sleep they either loop back because data arrived or block for a single byte.
 * The only state is the wrapped stream held in in.
 */
package de.ralvimex.std.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * polls the stream for input, using available and thread sleep.
 */
public class PollingFilter extends FilterInputStream {
    public PollingFilter(InputStream in) {
        super(in);
    }

    /**
     * reads the next byte of data from the input stream. the value byte is
     * returned as an int in the range 0 to 255. If no byte is available
     * because the end of the stream has been reached, the value -1 is returned.
     */
    public int read() throws IOException {
        // A second pass of the loop happens only when data arrived during the sleep, so at most
        // one 10 ms wait comes before any read.
        try {
            for (;;) {
                if (in.available() != 0) {
                    return in.read();
                }

                Thread.sleep(10);

                // still nothing available: fall back to a blocking read
                if (in.available() == 0) {
                    final int c = in.read();
                    return (c == -1 ? -1 : c);
                }
            }
        } catch (InterruptedException e) {
            // An interrupted sleep restarts the whole read from the top rather than returning
            // early.
            return read();
        }
    }

    /**
     * reads up to byte.length bytes of data from the input stream into an array
     * of bytes.
     */
    public int read(byte b[]) throws IOException {
        try {
            for (;;) {
                if (in.available() != 0) {
                    // Caps the request at what is buffered, e.g. 300 bytes available into a
                    // 128-byte array reads 128, so the call does not block.
                    final int bytesToRead = Math.min(in.available(), b.length);
                    return in.read(b, 0, bytesToRead);
                }

                Thread.sleep(10);

                // still nothing available: fall back to a blocking read
                if (in.available() == 0) {
                    // The fallback blocks for just one byte, so this path always returns 1 or -1.
                    final int c = in.read();
                    if (c == -1) {
                        return -1;
                    } else {
                        b[0] = (byte) c;
                        return 1;
                    }
                }
            }
        } catch (InterruptedException ex) {
        }

        // Reached only when the sleep is interrupted, and the caller then gets 0 bytes instead of
        // a retry.
        return 0;
    }

    /**
     * reads up to len bytes of data from the input stream into an array of
     * bytes.
     */
    public int read(byte b[], int off, int len) throws IOException {
        try {
            for (;;) {
                if (in.available() != 0) {
                    final int bytesToRead = Math.min(in.available(), len);
                    return in.read(b, off, bytesToRead);
                }

                Thread.sleep(10);

                // still nothing available: fall back to a blocking read
                if (in.available() == 0) {
                    final int c = in.read();
                    if (c == -1) {
                        return -1;
                    } else {
                        b[off] = (byte) c;
                        return 1;
                    }
                }
            }
        } catch (InterruptedException e) {
        }
        return 0;
    }
}
