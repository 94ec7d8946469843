package de.ralvimex.std.ps.filter;

import de.ralvimex.std.ps.PSDict;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A filter class which invokes the Jaws binary.
 */

public class JawsLZWDecodeFilter extends JawsDecodeFilter
{
    /**
     * Constructor.
     * 
     * @param in the inputstream.
     * @param decodeParms the /DecodeParms.
     * @exception FileNotFoundException if the parameters do not make sense.
     * @exception IOException if Jaws couldn't be invoked.
     */
    public JawsLZWDecodeFilter(InputStream in, PSDict decodeParms)
        throws FileNotFoundException, IOException
    {
        // decodeParms is handed on as it is, with the filter name as a PostScript name literal.
        super(in, "/LZWDecode", decodeParms);
    }


    /**
     * Constructor.
     * 
     * @param in the inputstream.
     * @param predictor the /Predictor value.
     * @param columns the /Columns value.
     * @param colors the /Colors value.
     * @param bitsPerComponent the /BitsPerComponent value.
     * @exception FileNotFoundException if the parameters do not make sense.
     * @exception IOException if Jaws couldn't be invoked.
     */
    public JawsLZWDecodeFilter(InputStream in, int predictor, int columns, int colors, int bitsPerComponent)
        throws FileNotFoundException, IOException
    {
        // LZW takes the same predictor keys as Flate, so the Flate helper builds the dictionary.
        super(in, "/LZWDecode", JawsFlateDecodeFilter.psDict(predictor, columns, colors, bitsPerComponent));
    }
}
