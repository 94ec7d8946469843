/*
 * Holds a free object-table entry: the number of the next free object and a generation number. The
 * table's getObject returns null for it, and update adds its number to the new xref section.
 */
package de.ralvimex.std.pdf.xreftable;

import de.ralvimex.std.pdf.PDFConstants;
import de.ralvimex.std.util.ACStringBuilder;

public class ReleasedOTEntry extends ObjectTableEntry implements FreeOTEntry
{
    private int nextFree;

    public ReleasedOTEntry(int nextFree, int generationNumber)
    {
        super(generationNumber);
        this.nextFree = nextFree;
    }

    public int getNextFree()
    {
        return nextFree;
    }

    public void setNextFree(int nextFree)
    {
        this.nextFree = nextFree;
    }

    public String toString()
    {
        ACStringBuilder sb = new ACStringBuilder(PDFConstants.XREF_ENTRY_SIZE);

        // The next-free number is passed width 10 and the generation width 5, followed by the "f"
        // free marker.
        sb.append(getFormatedNumber(getNextFree(), 10));
        sb.append(' ');
        sb.append(getFormatedNumber(getGenerationNumber(), 5));
        sb.append(" f \n");

        return sb.toString();
    }
}
