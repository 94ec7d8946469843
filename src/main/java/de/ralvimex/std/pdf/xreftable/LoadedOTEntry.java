package de.ralvimex.std.pdf.xreftable;

import de.ralvimex.std.pdf.PDFConstants;
import de.ralvimex.std.pdf.objects.PDFNormalObject;
import de.ralvimex.std.util.ACStringBuilder;

/**
 * Resident entry that also keeps the file offset the object was loaded from, so it can be written
 * as an in-use xref line.
 */
public class LoadedOTEntry
    extends ResidentOTEntry {

    /**
     * Creates a new instance of an loaded xref table entry.
     *
     * @param object The PDF object.
     * @param offset Offset within the PDF file.
     * @param generationNumber Generation number of the object.
     */
    public LoadedOTEntry(
        PDFNormalObject object,
        long offset,
        int generationNumber) {
        super(object, generationNumber);
        this.offset = offset;
    }

    /*
     * Offset of the object, object must be loaded when initializing the table.
     */
    private long offset;

    /**
     * Returns the offset of the resident PDF object.
     * @return Offset of the resident PDF object.
     */
    public long getOffset() {
        return offset;
    }

    /**
     * Sets the offset of the resident PDF object.
     * @param offset Offset of the resident PDF object.
     */
    public void setOffset(long offset) {
        this.offset = offset;
    }

    /*
     * String representation of the XRef table entry.
     */

    /**
     * Returns a string representation of an xreftable entry.
     *
     * @return Returns a string representation of an xreftable entry.
     */
    public String toString() {
        // Same 20-character layout as free entries but ending in " n \n". An offset over 10 digits
        // or a generation over 5 digits makes getFormatedNumber throw. Example: offset 1234 and
        // generation 0 give "0000001234 00000 n \n".
        ACStringBuilder sb = new ACStringBuilder(PDFConstants.XREF_ENTRY_SIZE);
        //First field: Offset 10 digits.
        sb.append(getFormatedNumber(getOffset(), 10));
        sb.append(' ');
        
        //Second field: Generation number 5 digits.
        sb.append(getFormatedNumber(getGenerationNumber(), 5));
        
        //Third field: n for in use.
        sb.append(" n \n");

        return sb.toString();
    }
}
