/*
 * Wraps an output stream in the GhostscriptEncodeFilter superclass under /CCITTFaxEncode, passing
 * inputLength through; the second constructor builds its parameters with
 * GhostscriptCCITTFaxDecodeFilter.psDict, so encoding and decoding use identical dictionary keys.
 */
package de.ralvimex.std.ps.filter;

import de.ralvimex.std.ps.PSDict;

import java.io.IOException;
import java.io.OutputStream;

public class GhostscriptCCITTFaxEncodeFilter extends GhostscriptEncodeFilter {
    public GhostscriptCCITTFaxEncodeFilter(OutputStream os, PSDict parms, int inputLength) throws IOException {
	super(os, "/CCITTFaxEncode", parms, inputLength);
    }

    public GhostscriptCCITTFaxEncodeFilter(OutputStream os, int k, boolean endOfLine, boolean encodedByteAlign, int columns, int rows, boolean endOfBlock1, boolean blackIs1, int damagedRowsBeforeError, int inputLength) throws IOException {
	super(os, "/CCITTFaxEncode", GhostscriptCCITTFaxDecodeFilter.psDict(k, endOfLine, encodedByteAlign, columns, rows, endOfBlock1, blackIs1, damagedRowsBeforeError), inputLength);
    }
}
