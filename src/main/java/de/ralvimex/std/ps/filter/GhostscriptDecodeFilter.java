package de.ralvimex.std.ps.filter;

import de.ralvimex.std.io.NativePipe;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.util.StreamUtils;
import de.ralvimex.tools.Ghostscript;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * External PostScript decoder class using Ghostscript for decoding
 * PostScript filters.
 *
 */
public class GhostscriptDecodeFilter extends ExternalPSDecodeFilter {

    /**
     * Constructor.
     * Create a Filter Input Stream that decodes the given
     * filter and optionally arguments using the PostScript
     * interpreter.
     *
     * @param in The encoded InputStream to be decoded.
     * @param psCode The PostScript code to use to decode the data.
     */
    public GhostscriptDecodeFilter(InputStream in, String psCode)
            throws FileNotFoundException, IOException {
        super(in, psCode);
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
    public GhostscriptDecodeFilter(InputStream in, String filter, PSDict decodeParms)
            throws FileNotFoundException, IOException {
        super(in, filter, decodeParms);
    }

    public int read(byte buffer[], int offset, int length) throws IOException {
        int result;

        // Only the upper bound is checked. An overrun is reported as an IOException carrying the
        // sizes.
        if (offset + length > buffer.length) {
            throw new IOException("Buffer to small: buffer size is "
                    + buffer.length + ", offset is "
                    + offset + ", length is "
                    + length);
        }

        // On the first call, start Ghostscript on the temporary file.
        if (pipe == null) {

            // Append the encoded data to the PostScript program in the
            // temporary file, where it is read as 'currentfile'.
            StreamUtils.copy(in, tmpStream);
            // The whole input is copied before the first decoded byte is returned. The file must
            // be complete and closed before Ghostscript reads it, and nulling tmpStream keeps
            // cleanup from closing it again.
            tmpStream.close();
            tmpStream = null;

            // -q suppresses startup messages and -dBATCH exits after the file, so stdout carries
            // only what the program writes to %stdout. The nullpage device discards page output.
            String cmd = "gs -sDEVICE=nullpage -q -dBATCH "
                    + tmpFile.toString();
            pipe = new NativePipe(cmd, NativePipe.READ);
            if (pipe == null) {
                throw new IOException("Execution of Ghostscript failed.");
            }
            result = pipe.read(buffer, offset, length);
            // Deleted after Ghostscript has started and the first read has returned. Nulling the
            // field keeps cleanup from deleting it again.
            tmpFile.delete();
            tmpFile = null;
        } else {
            result = pipe.read(buffer, offset, length);
        }

        // A zero count from the pipe is taken as end of stream and reported as -1, as InputStream
        // callers expect.
        if (result == 0) {
            result = -1;
        }

        return result;
    }

    public static boolean isAvailable() {
        return Ghostscript.isAvailable();
    }

    public static void testPart1(ByteArrayOutputStream bos, FilterOutputStream encoder)
            throws IOException {
        // The test continues without Ghostscript, so the failure shows up in the later steps.
        if (isAvailable()) {
            System.err.println("Ghostscript is available and this class may"
                    + " be used.\n");
        } else {
            System.err.println("Ghostscript is not available. So this class"
                    + " can't be used.");
            System.err.println("We continue with the test to get some more"
                    + " sophisticated");
            System.err.println("error information.\n");
        }
        ExternalPSEncodeFilter.testPart1(bos, encoder);
    }

    public static void main(String[] cmdLine) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ASCIIHexEncodeFilter encoder =
                    new ASCIIHexEncodeFilter(bos);
            testPart1(bos, encoder);
            byte[] b = bos.toByteArray();

            // Decodes with a 10-byte buffer. (%stdout) is not the (%s) placeholder, so it stays as
            // written.
            String psCode = "{ 2 dict begin\n"
                    + "    /outfile (%stdout) (w) file def\n"
                    + "    /buffer 10 string def\n"
                    + "    currentfile /ASCIIHexDecode filter\n"
                    + "    { dup buffer readstring\n"
                    + "      { outfile exch writestring }\n"
                    + "      { outfile exch writestring outfile closefile exit }\n"
                    + "      ifelse\n"
                    + "    } loop\n"
                    + "  end\n"
                    + "} exec\n";
            ByteArrayInputStream bis = new ByteArrayInputStream(b);
            GhostscriptDecodeFilter decoder =
                    new GhostscriptDecodeFilter(bis, psCode);
            testPart2(decoder);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
