package de.ralvimex.std.pdf.objects;

/**
 * Maps a character code to the name of the glyph shown for it.
 */
public interface PDFEncoding {

    /**
     * Maps byte to code (position in encoding vector)
     * 
     * @param code
     *            Code to search for
     * @return Name of the character to be displayed
     */
    PDFName getCode(int code);

}
