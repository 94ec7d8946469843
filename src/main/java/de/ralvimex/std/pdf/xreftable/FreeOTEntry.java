package de.ralvimex.std.pdf.xreftable;

/*
 *
 *
 * A free entry must make it able accessing the next entry
 * in the freed list.
 *
 */
public interface FreeOTEntry {

    /*
     * Accsess to the next freed entry.
     */

    /**
     * Returns the object number of the next free entry(-ies).
     *
     * @return Returns the object number of the next free entry(-ies).
     */
    public int getNextFree();

    /**
     * Sets the object number of the next free entry(-ies).
     *
     * @param nextFree   Next free object number.
     */
    public void setNextFree(int nextFree);

    /**
     * Returns the generation number of an xreftable entry.
     * @return The generation number of an xreftable entry.
     */
    public int getGenerationNumber();

    /**
     * Sets the generation number of an xreftable entry.
     *
     * @param generationNumber Generation number.
     */
    public void setGenerationNumber(int generationNumber);
}
