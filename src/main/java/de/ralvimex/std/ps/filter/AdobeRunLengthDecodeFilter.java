package de.ralvimex.std.ps.filter;

import de.ralvimex.std.io.HexDump;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implements an RunLengthDecode filter as defined in PostScript Language Reference Manual.
 */
public class AdobeRunLengthDecodeFilter extends FilterInputStream {

    /**
     * Constructs a new AdobeRunLengthDecodeFilter.
     */
    public AdobeRunLengthDecodeFilter(InputStream in) {
        super(in);
    }

    /**
     * runlength counts bytes left in the current record; bufferlength 0 marks a repeat record
     * whose byte is buffer[0].
     */
    public int read() throws IOException {
        if (eof) {
            return -1;
        }
        ensureRun();
        if (eof) {
            return -1;
        }
        runlength--;
        if (bufferlength != 0) {
            // After the decrement, bufferlength - runlength - 1 walks the literals from the front:
            // with 3 literals, indices 0, 1, 2. Shifting by 24 both ways yields 0..255.
            return buffer[bufferlength - runlength - 1] << 24 >>> 24;
        } else {
            return buffer[0] << 24 >>> 24;
        }
    }

    /**
     * Reads a whole run. At the end of stream the return value is null.
     * The returned Run-objects length is not necessarily the value that was provided with the run.
     */
    public Run readRun() throws IOException {
        // Literal bytes come back as runs of length 1; a repeat record comes back whole with its
        // remaining count.
        if (eof) {
            return null;
        }
        ensureRun();
        if (eof) {
            return null;
        }
        // This is not a real run, only length 1
        if (bufferlength != 0) {
            runlength--;
            return new Run(1, buffer[bufferlength - runlength - 1]);
        } else {
            Run r = new Run(runlength, buffer[0]);
            runlength = 0;
            return r;
        }
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (eof) {
            return -1;
        }
        int bytesread = 0;
        while (len > 0) {
            len--;
            int c = read();
            if (c == -1) break;
            b[off++] = (byte)c;
            bytesread++;
        }
        return bytesread;
    }

    public long skip(long len) throws IOException {
        int bytesread = 0;
        while (len > 0) {
            len--;
            if (read() == -1) break;
            bytesread++;
        }
        return bytesread;
    }

    public int available() throws IOException {
        // Counts only bytes left in the current record.
        return runlength;
    }

    public boolean markSupported() {
        return false;
    }

    /**
     * Reads a run from the stream.
     * Sets eof to true when reading the eod
     */
    private void ensureRun() throws IOException {
        // A length byte n of 0 to 127 is followed by n + 1 literal bytes; 129 to 255 repeat the
        // next byte 257 - n times, 2 to 128; 128 ends the data.
        if (runlength == 0) {
            int run = super.read();
            if (run == -1) {
                eof = true;
            }
            // literal bytes follow
            if (run <= 127) {
                // The literal count is the number of bytes delivered before the record or the stream ended.
                bufferlength = 0;
                while (bufferlength < run + 1) {
                    int n = super.read(buffer, bufferlength, run + 1 - bufferlength);
                    if (n == -1) {
                        if (bufferlength == 0) {
                            eof = true;
                        }
                        break;
                    }
                    bufferlength += n;
                }
                runlength = bufferlength;
            // end of data reached
            } else if (run == 128) {
                eof = true;
            } else {
                bufferlength = 0;
                runlength = 257 - run;
                int r = super.read();
                if (r == -1) {
                    eof = true;
                }
                buffer[0] = (byte)r;
            }
        }
    }

    private boolean eof = false;

    private int runlength    = 0;
    private int bufferlength = 0;
    /**
     * 128 is the largest literal record.
     */
    private byte[] buffer    = new byte[128];

    public static void main(String[] args) {
        AdobeRunLengthDecodeFilter rle = new AdobeRunLengthDecodeFilter(System.in);
        byte[] out = new byte[1024];
        try {
            HexDump hd = new HexDump(rle);
            hd.dump(System.out);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
