/*
 * Looks up a glyph width for a CID by scanning the W array of a CID font. getGlyphWidth walks the
 * array from its start on every call. It tells the two entry forms apart by whether the item after
 * the first CID is an array, and returns the width from the first matching entry, or null when no
 * entry covers the CID.
 */
package de.ralvimex.std.pdf.fonts;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.utilities.TypeCheck;

/** 
 * This class can determine the Width of a CID in a CIDFont.
 */
public class CIDWidthArray {
    
    /**
     * The W Array of the CIDFont
     */
    private PDFArray wEntry;
    
    /**
     * Creates a new CIDWidthArray from der W Array of a CIDFont
     * 
     * @param wEntry The W Array of a CIDFont
     */
    public CIDWidthArray(PDFArray wEntry) {
        // The array is kept as given and read afresh on every lookup; nothing is cached.
        this.wEntry = wEntry;
    }
    
    /**
     * Determine the width of a given CID (character idetifier)
     * 
     * @param cID The CID
     * @return Returns the Glyph width or null, if the Glyph ist not in the W Array
     */
    public Integer getGlyphWidth(int cID) throws PDFException {
        // Iterate over all W entries
        // Each entry has one of two forms:
        // - cIDFirst [w1 w2 ...]: an array of widths for consecutive glyphs starting at cIDFirst
        // - cIDFirst cIDLast width: one width for all glyphs from cIDFirst to cIDLast
        int index = 0;
        while (index < wEntry.size()) {
            int cIDFirst = TypeCheck.asInt(wEntry.get(index));
            // The type of the second item alone chooses the form, and with it whether the scan
            // advances by two or by three items.
            if (wEntry.get(index + 1) instanceof PDFArray) {
                // In this entry we check the given cID agains cIDFirst and the length of the given array.
                PDFArray widths = TypeCheck.asPDFArray(wEntry.get(index + 1));
                // An entry 10 [500 600 700] covers CIDs 10 to 12; CID 11 reads index 1 of the
                // array and yields 600.
                if ((cIDFirst <= cID) && (cID < cIDFirst +  widths.size())) {
                    return TypeCheck.asInt(widths.get(cID - cIDFirst));
                } else {
                    // Next entry
                    index = index + 2;
                }
            } else {
                // In this entry we check the gicen cID agains cIDFirst and cIDLast
                int cIDLast = TypeCheck.asInt(wEntry.get(index + 1));
                int width = TypeCheck.asInt(wEntry.get(index + 2));
                // Both ends are inclusive: the entry 20 30 1000 gives CID 20, CID 25 and CID 30
                // the width 1000.
                if ((cIDFirst <= cID) && (cID <= cIDLast)) {
                   return width;
                } else {
                    // Next entry
                    index = index + 3;
                }
            }
        }
        
        // Glyph (cID) not found
        return null;
    }
    
}
