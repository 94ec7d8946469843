package de.ralvimex.std.pdf.xreftable;

import de.ralvimex.std.pdf.PDFFormatException;

/**
 * A small helper class to keep state while parsing objects.
 * 
 */
public class PDFParserState {

    protected long _offset = 0; // offset of data array in file

    protected byte[] _data = null; // the actual data buffer

    protected int _pos = 0; // position in _data

    protected String _token = null; // a token to read

    
    /**
     * c'tor.
     * @param data Data buffer
     * @param offset Offset of the data buffer in the file
     */
    public PDFParserState(byte[] data, long offset) {
        _data = data;
        _pos = 0;
        _offset = offset;
    }

    /**
     * Convenience method for getting a PDFFormatException with the correct
     * position.
     * 
     * @param msg
     *            Error message
     * 
     * @return PDF format exception
     */
    public PDFFormatException err(String msg) {
        // Reported positions are file positions: _pos counts within _data, which starts at
        // _offset. For example, _offset 1000 and _pos 25 give 1025.
        return new PDFFormatException(msg, _pos + _offset);
    }

}
