package de.ralvimex.std.ps.filter;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.io.NativePipe;
import de.ralvimex.std.ps.PSDict;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * External PostScript decoder base class for decoding
 * PostScript filters with an external PostScript interpreter.
 *
 */
public abstract class ExternalPSDecodeFilter extends FilterInputStream {
    protected File tmpFile = null;
    protected FileOutputStream tmpStream = null;
    protected NativePipe pipe = null;

    /**
     * Constructor.
     * Create a Filter Input Stream that decodes the given
     * filter and optionally arguments using the PostScript
     * interpreter.
     *
     * @param in The encoded InputStream to be decoded.
     * @param psCode The PostScript code to use to decode the data.
     */
    public ExternalPSDecodeFilter(InputStream in, String psCode)
            throws FileNotFoundException, IOException {
        super(in);
        CreateTmpFile(psCode);
    }

    /**
     * Constructor.
     * Create a Filter Input Stream that decodes the given
     * filter and optionally arguments using the PostScript
     * interpreter.
     *
     * @param in The encoded InputStream to be decoded.
     * @param filter The name of the filter.
     * @param decodeParms The optional arguments of the filter.
     */
    public ExternalPSDecodeFilter(InputStream in, String filter, PSDict decodeParms)
            throws FileNotFoundException, IOException {
        super(in);
        String parms = "";
        if (decodeParms != null) {
            parms = decodeParms.toString() + "\n";
        }
        // Reads currentfile through the named filter and copies the decoded bytes to stdout in
        // 16384-byte chunks. When readstring reports the end, the last partial chunk is written
        // and stdout is closed. parms comes right before the filter name, so the dictionary is the
        // filter's operand. The encoded data has to follow this program in the same file.
        String ps = "{ 2 dict begin\n"
                + "    /outfile (%stdout) (w) file def\n"
                + "    /buffer 16384 string def\n"
                + "    currentfile\n"
                + parms
                + "    " + filter + " filter\n"
                + "    { dup buffer readstring\n"
                + "      { outfile exch writestring }\n"
                + "      { outfile exch writestring outfile closefile exit }\n"
                + "      ifelse\n"
                + "    } loop\n"
                + "  end\n"
                + "} exec\n";
        CreateTmpFile(ps);
    }

    /**
     * Creates the temporary file and writes the PostScript code to it,
     * replacing each "(%s)" by the name of that file.
     */
    private void CreateTmpFile(String psCode)
            throws FileNotFoundException, IOException {
        tmpFile = ArtCom.getTempFile(".stream", this, false);
        tmpStream = new FileOutputStream(tmpFile.toString());
        int index = 0;
        do {
            index = psCode.indexOf("(%s)", index);
            // "(%stdout)" never matches the placeholder.
            if (index >= 0) {
                psCode = psCode.substring(0, index) + "(" + tmpFile.toString()
                        + ")" + psCode.substring(index + 4, psCode.length());
            }
        } while (index >= 0);
        // The stream stays open so the encoded data can be appended after the code. getBytes uses
        // the platform default charset.
        tmpStream.write(psCode.getBytes());
    }

    /**
     * Read one decoded byte from this FilterInputStream.
     *
     * @return The byte.
     * @throws IOException
     */
    public int read()
            throws IOException {
        byte[] buffer = new byte[1];
        int result = read(buffer, 0, 1);
        if (result < 1) {
            return -1;
        } else {
            // Masks to 0..255 so -1 only ever means end of stream.
            return (0xff & (int) buffer[0]);
        }
    }

    /**
     * Skip len decoded bytes of this FilterInputStream.
     *
     * @param len The count of bytes to read and skip.
     * @return The number of bytes skipped.
     * @throws IOException
     */
    public long skip(long len)
            throws IOException {
        // Uses a single read call, so fewer than len bytes may be skipped. At end of stream 0 is
        // returned.
        if (len <= 0) {
            return 0;
        }
        int size = (int) Math.min(len, 16384);
        byte buffer[] = new byte[size];
        int count = read(buffer, 0, size);
        return (count >= 0) ? count : 0;
    }

    /**
     * Return 0, because we are unable to predict
     * the length of our decoded bytes.
     *
     * @return 0
     * @throws IOException
     */
    public int available()
            throws IOException {
        return 0;
    }

    /**
     * Mark is not supported by this InputStream.
     *
     * @return Allways false.
     */
    public boolean markSupported() {
        return false;
    }

    /**
     * Helper function to cleanup any resources which
     * where used to temporarily store data.
     *
     * @throws IOException
     */
    public void cleanup() throws IOException {
        // The stream is closed before its file is deleted. Each field is nulled, so calling
        // cleanup again does nothing for it.
        if (tmpStream != null) {
            tmpStream.close();
            tmpStream = null;
        }
        if (tmpFile != null) {
            tmpFile.delete();
            tmpFile = null;
        }
        if (pipe != null) {
            pipe.close();
            pipe = null;
        }
    }

    /**
     * Calls {@link #cleanup} and {@link FilterInputStream#close}.
     *
     * @throws IOException
     */
    public void close() throws IOException {
        cleanup();
        super.close();
    }

    /**
     * Helper method to test the second part of the test case.
     *
     * @param decoder The decoder filter.
     * @throws IOException
     */
    public static void testPart2(FilterInputStream decoder) throws IOException {
        System.err.println();
        System.err.println("The decoded encoded data:");
        System.err.println("-------------------------");
        byte decoded[] = new byte[1000];
        int result = 0;
        byte[] data;
        // Reads until read returns a negative count. A short read is copied so only the filled
        // bytes are printed.
        while (result >= 0) {
            result = decoder.read(decoded);
            if (result > 0) {
                data = decoded;
                if (result != decoded.length) {
                    data = new byte[result];
                    System.arraycopy(decoded, 0, data, 0, result);
                }
                System.err.write(data);
            }
        }
        System.err.println();
        System.err.println("-------------------------");
    }
}
