package de.ralvimex.std.ps.filter;

import de.ralvimex.std.ps.PSBool;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSInt;
import de.ralvimex.std.ps.PSName;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A filter class which invokes the Jaws binary.
 */

public class JawsCCITTFaxDecodeFilter extends JawsDecodeFilter
{
    /**
     * Constructor.
     * 
     * @param in the inputstream.
     * @param parms the /DecodeParms.
     * @exception FileNotFoundException if the parameters do not make sense.
     * @exception IOException if Jaws couldn't be invoked.
     */
    public JawsCCITTFaxDecodeFilter(InputStream in, PSDict parms)
        throws FileNotFoundException, IOException
    {
        // parms is handed on as it is, with the filter name as a PostScript name literal.
        super(in, "/CCITTFaxDecode", parms);
    }


    /**
     * Constructor.
     * 
     * @param in the inputstream.
     * @param k the /K value.
     * @param endOfLine the /EndOfLine value.
     * @param encodedByteAlign the /EncodedByteAlign value.
     * @param columns the /Columns value.
     * @param rows the /Rows value.
     * @param endOfBlock1 the /EndOfBlock value.
     * @param blackIs1 the /BlackIs1 value.
     * @param damagedRowsBeforeError the /DamagedRowsBeforeError value.
     * @exception FileNotFoundException if the parameters do not make sense.
     * @exception IOException if Jaws couldn't be invoked.
     */
    public JawsCCITTFaxDecodeFilter(InputStream in, int k, boolean endOfLine, boolean encodedByteAlign, int columns, int rows, boolean endOfBlock1, boolean blackIs1, int damagedRowsBeforeError)
        throws FileNotFoundException, IOException
    {
        // psDict runs before the superclass constructor, so the eight values are packed into a
        // dictionary first.
        super(in, "/CCITTFaxDecode", psDict(k, endOfLine, encodedByteAlign, columns, rows, endOfBlock1, blackIs1, damagedRowsBeforeError));
    }


    /**
     * Convert the 8 (boolean and int) values into a PSDict object.
     * 
     * @return a newly allocated PSDict object.
     */
    static public PSDict psDict(int k, boolean endOfLine, boolean encodedByteAlign, int columns, int rows, boolean endOfBlock1, boolean blackIs1, int damagedRowsBeforeError)
    {
        // The capacity of 8 matches the eight entries put below.
        PSDict dict = new PSDict(8);
        // Keys are names without a slash; the flags are stored as booleans, the numbers as PSInt.
        dict.put(new PSName("K"), new PSInt(k));
        dict.put(new PSName("EndOfLine"), PSBool.getConstant(endOfLine));
        dict.put(new PSName("EncodedByteAlign"), PSBool.getConstant(encodedByteAlign));
        // Columns and Rows are stored as given, with no range check.
        dict.put(new PSName("Columns"), new PSInt(columns));
        dict.put(new PSName("Rows"), new PSInt(rows));
        dict.put(new PSName("EndOfBlock"), PSBool.getConstant(endOfBlock1));
        dict.put(new PSName("BlackIs1"), PSBool.getConstant(blackIs1));
        dict.put(new PSName("DamagedRowsBeforeError"), new PSInt(damagedRowsBeforeError));
        return dict;
    }
}
