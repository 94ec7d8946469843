package de.ralvimex.std.pdf.xreftable;

import de.ralvimex.std.pdf.PDFConstants;
import de.ralvimex.std.util.ACStringBuilder;

/*
 * Represents an Entry that is free.
 */
public class FreeFiledOTEntry
    extends ObjectTableEntry
    implements FreeOTEntry {

    /*
     * next object in the xref chain.
     */
    private int nextFree;

    /**
     * Creates a new free filed OT entry with the given generation number and next object
     * in the xref chain.
     *
     * @param nextFree
     * @param generationNumber
     */
    public FreeFiledOTEntry(int nextFree, int generationNumber) {
        super(generationNumber);
        this.nextFree = nextFree;
    }

    public int getNextFree() {
        return nextFree;
    }

    public void setNextFree(int nextFree) {
        this.nextFree = nextFree;
    }

    /*
     * String representation of an xref entry. Must be exatly 20 characters.
     */

    /**
     * Returns a string representation of an xreftable entry.
     *
     * @return Returns a string representation of an xreftable entry.
     */
    public String toString() {
        // Builds the 20-character xref line: next free number in 10 digits, a space, the
        // generation in 5 digits, then " f " and a newline. Example: nextFree 3 and generation 1
        // give "0000000003 00001 f \n".
        ACStringBuilder sb = new ACStringBuilder(PDFConstants.XREF_ENTRY_SIZE);
        //First field: Offset 10 digits.
        sb.append(getFormatedNumber(getNextFree(), 10));
        sb.append(' ');

        //Second field: Generation number 5 digits.
        sb.append(getFormatedNumber(getGenerationNumber(), 5));

        //Third field: f for free.
        sb.append(" f \n");

        return sb.toString();
    }
}
