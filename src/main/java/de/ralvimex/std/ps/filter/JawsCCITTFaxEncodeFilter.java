package de.ralvimex.std.ps.filter;

import de.ralvimex.std.ps.PSDict;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A filter class which invokes the Jaws binary.
 */

public class JawsCCITTFaxEncodeFilter extends JawsEncodeFilter
{

    /**
     * Constructor.
     * 
     * @param os the OutputStream where data is written onto.
     * @param parms the /DecodeParms.
     * @param inputLength the length of the input without EOD marker,
     *              or -1 if unknown.
     * @exception IOException if the parameters do not make sense.
     */
    public JawsCCITTFaxEncodeFilter(OutputStream os, PSDict parms, int inputLength)
        throws IOException
    {
        // parms is handed on as it is, together with the filter name as a PostScript name literal.
        super(os, "/CCITTFaxEncode", parms, inputLength);
    }


    /**
     * Constructor.
     * 
     * @param os the OutputStream where data is written onto.
     * @param k the /K value.
     * @param endOfLine the /EndOfLine value.
     * @param encodedByteAlign the /EncodedByteAlign value.
     * @param columns the /Columns value.
     * @param rows the /Rows value.
     * @param endOfBlock1 the /EndOfBlock value.
     * @param blackIs1 the /BlackIs1 value.
     * @param damagedRowsBeforeError the /DamagedRowsBeforeError value.
     * @param inputLength the length of the input without EOD marker,
     *              or -1 if unknown.
     * @exception IOException if the parameters do not make sense.
     */
    public JawsCCITTFaxEncodeFilter(OutputStream os, int k, boolean endOfLine, boolean encodedByteAlign, int columns, int rows, boolean endOfBlock1, boolean blackIs1, int damagedRowsBeforeError, int inputLength)
        throws IOException
    {
        // The dictionary is built by JawsCCITTFaxDecodeFilter.psDict, so encoder and decoder send
        // the same keys.
        super(os, "/CCITTFaxEncode", JawsCCITTFaxDecodeFilter.psDict(k, endOfLine, encodedByteAlign, columns, rows, endOfBlock1, blackIs1, damagedRowsBeforeError), inputLength);
    }
}
