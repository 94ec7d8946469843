package de.ralvimex.std.pdf.xreftable;

import de.ralvimex.std.pdf.PDFFormatException;
import de.ralvimex.std.util.ACStringBuilder;

import java.util.StringTokenizer;

public abstract class ObjectTableEntry {

    /*
     * Generatation number of an object table.
     */
    private int generationNumber;

    /**
     * Creates a new object table entry with the given generationNumber.
     *
     * @param generationNumber
     */
    public ObjectTableEntry(int generationNumber) {
        this.generationNumber = generationNumber;
    }

    /**
     * Parses a XReftable entry and returns an instance of an object table entry.
     * 
     * @param entry String parsed for an object table.
     * @throws PDFFormatException
     */
    public static ObjectTableEntry getInstance(String entry)
        throws PDFFormatException {
        // Parses "offset generation keyword". Example: "0000000017 00000 n" gives UsedOTEntry(17,
        // 0). Any keyword other than n gives a free entry with the offset as next free. Lines
        // ending in ObjectStream give an object stream entry built from the first number. Missing
        // tokens throw NoSuchElementException, not PDFFormatException.
        StringTokenizer st = new StringTokenizer(entry);
        long offset;
        int generationNumber;
        try {

            offset = Long.parseLong(st.nextToken(), 10);
            generationNumber = Integer.parseInt(st.nextToken(), 10);
        } catch (NumberFormatException nfe) {
            throw new PDFFormatException("Malformed XRefEntry " + entry, -1);
        }

        //parse for objects of an OjectStream
        if (entry.endsWith(ObjectStreamOTEntry.OBJECT_STREAM)) {
            return new ObjectStreamOTEntry((int) offset);
        }

        //parse for free entrys
        if (!st.nextToken().equals("n")) {
            return new FreeFiledOTEntry((int) offset, generationNumber);
        } else {
            return new UsedOTEntry(offset, generationNumber);
        }
    }

    /**
     * Left-pads with zeros to exactly digits characters. Example: (42, 5) gives "00042". Longer
     * numbers throw.
     */
    protected static String getFormatedNumber(long number, int digits) {
        String numberString = Long.toString(number);
        int zeros = digits - numberString.length();
        if (zeros < 0) {
            throw new RuntimeException("Number '"
                + numberString
                + "' has too many digits (allowed digits: "
                + digits
                + ").");
        } else if (zeros == 0) {
            return numberString;
        } else {
            ACStringBuilder sb = new ACStringBuilder(digits);
            do {
                sb.append('0');
            } while (--zeros > 0);
            sb.append(numberString);
            return sb.toString();

        }
    }

    /**
     * Gets the generation number of an object.
     *
     * @return Returns the generation number of an object.
     */
    public int getGenerationNumber() {
        return generationNumber;
    }

    /**
     * Sets the generation number of an object.
     *
     * @param generationNumber
     */
    public void setGenerationNumber(int generationNumber) {
        this.generationNumber = generationNumber;
    }
}
