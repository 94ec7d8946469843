/*
 * Marks an object that is in the file but not loaded, by byte offset and generation number.
 * getObject parses the object at this offset and puts a loaded entry in its place; unloadObject
 * rebuilds one from an unmodified loaded entry.
 */
package de.ralvimex.std.pdf.xreftable;

import de.ralvimex.std.pdf.PDFConstants;
import de.ralvimex.std.util.ACStringBuilder;

/**
 * An ObjecttableEntry representing a not loaded object
 */

public class UsedOTEntry extends ObjectTableEntry
{
    private long offset;

    public UsedOTEntry(long offset, int generationNumber)
    {
        super(generationNumber);
        this.offset = offset;
    }

    public long getOffset()
    {
        return offset;
    }

    public void setOffset(long offset)
    {
        this.offset = offset;
    }

    public String toString()
    {
        ACStringBuilder sb = new ACStringBuilder(PDFConstants.XREF_ENTRY_SIZE);

        // The offset is passed width 10 and the generation width 5, followed by the "n" in-use
        // marker.
        sb.append(getFormatedNumber(getOffset(), 10));
        sb.append(' ');
        sb.append(getFormatedNumber(getGenerationNumber(), 5));
        sb.append(" n \n");

        return sb.toString();
    }
}
