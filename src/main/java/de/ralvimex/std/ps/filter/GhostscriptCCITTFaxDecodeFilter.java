/*
 * Wraps an input stream in the GhostscriptDecodeFilter superclass under the filter name
 * /CCITTFaxDecode, with a parameter dictionary that is either passed in ready-made or built by
 * psDict from separate values.
 */
package de.ralvimex.std.ps.filter;

import de.ralvimex.std.ps.PSBool;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSInt;
import de.ralvimex.std.ps.PSName;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class GhostscriptCCITTFaxDecodeFilter extends GhostscriptDecodeFilter {
    public GhostscriptCCITTFaxDecodeFilter(InputStream in, PSDict parms) throws FileNotFoundException, IOException {
	super(in, "/CCITTFaxDecode", parms);
    }

    public GhostscriptCCITTFaxDecodeFilter(InputStream in, int k, boolean endOfLine, boolean encodedByteAlign, int columns, int rows, boolean endOfBlock1, boolean blackIs1, int damagedRowsBeforeError) throws FileNotFoundException, IOException {
	super(in, "/CCITTFaxDecode", psDict(k, endOfLine, encodedByteAlign, columns, rows, endOfBlock1, blackIs1, damagedRowsBeforeError));
    }

    /**
     * Builds the CCITT parameter dictionary from separate values, one entry per argument, with
     * booleans taken from shared PSBool constants and ints wrapped in new PSInt objects; it is
     * public static so the encode filter can build the same keys.
     */
    public static PSDict psDict(int k, boolean endOfLine, boolean encodedByteAlign, int columns, int rows, boolean endOfBlock1, boolean blackIs1, int damagedRowsBeforeError) {
	// Initial capacity 8 matches the eight entries put below.
	PSDict dict = new PSDict(8);
	dict.put(new PSName("K"), new PSInt(k));
	dict.put(new PSName("EndOfLine"), PSBool.getConstant(endOfLine));
	dict.put(new PSName("EncodedByteAlign"), PSBool.getConstant(encodedByteAlign));
	dict.put(new PSName("Columns"), new PSInt(columns));
	dict.put(new PSName("Rows"), new PSInt(rows));
	// The argument endOfBlock1 is stored under the key EndOfBlock.
	dict.put(new PSName("EndOfBlock"), PSBool.getConstant(endOfBlock1));
	dict.put(new PSName("BlackIs1"), PSBool.getConstant(blackIs1));
	dict.put(new PSName("DamagedRowsBeforeError"), new PSInt(damagedRowsBeforeError));
	return dict;
    }
}
