package de.ralvimex.std.pdf.xreftable;

import de.ralvimex.std.pdf.PDFConstants;
import de.ralvimex.std.pdf.PDFFormatException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFNormalObject;

import java.io.InputStream;
import java.util.Vector;

public class NewObjectTable extends ObjectTable {

    /**
     * Creates a new Object Table. Only used for creating new PDF files.
     */
    public NewObjectTable() {
        super();
        // Object 0 heads the free list with generation 65535 and next free 0. getFirstEntry and
        // addObject rely on it, so it must be the first element.
        table = new Vector(1);
        table.addElement(new FreeFiledOTEntry(0, PDFConstants.MAX_GENERATION));
    }

    /**
     * Clears the modified flag on every resident entry so a freshly built table reports isModified
     * false. Released entries still count as modified afterwards.
     */
    public void declareNew() {
        for (int i = 0; i < table.size(); i++) {
            ObjectTableEntry entry =
                (ObjectTableEntry) table.elementAt(i);
            if (entry instanceof ResidentOTEntry) {
                ((ResidentOTEntry) entry).setModified(false);
            }
        }
    }

    /**
     * Get object entry.
     *
     * @param objectNumber
     * @throws PDFFormatException
     * @throws PDFIOException
     * @throws PDFIndexOutOfBoundsException
     */
    protected ObjectTableEntry getEntry(int objectNumber)
        throws PDFFormatException,
            PDFIOException,
            PDFIndexOutOfBoundsException {
        // Negative numbers and numbers past the end raise PDFIndexOutOfBoundsException instead of
        // the Vector's own exception.
        if (objectNumber >= table.size() || objectNumber < 0) {
            throw new PDFIndexOutOfBoundsException(
                "Object index out of bounds",
                objectNumber);
        }
        return (ObjectTableEntry) table.elementAt(objectNumber);
    }

    /**
     * Get object for a given object number.
     *
     * @param objectNumber Object number.
     * @return The PDF object.
     * @throws PDFFormatException
     * @throws PDFInvalidObjectException
     * @throws PDFIOException
     * @throws PDFIndexOutOfBoundsException
     */
    public PDFNormalObject getObject(int objectNumber)
        throws
        PDFFormatException,
        PDFInvalidObjectException,
        PDFIOException,
        PDFIndexOutOfBoundsException {
        ObjectTableEntry entry = getEntry(objectNumber);
        // Free entries yield null. copy relies on this to keep the free entry instead of writing
        // an object.
        if (entry instanceof FreeOTEntry) {
            return null;
        }
        if (entry instanceof ResidentOTEntry) {
            ResidentOTEntry mentry = (ResidentOTEntry) entry;
            return mentry.getObject();
        }
        // Only free and resident entries are handled here.
        throw new RuntimeException("Unknown type of Entry");
    }

    /**
     * This method is not implemented in the new object table class.
     *
     * @param offset
     * @param length
     * @throws PDFIOException
     */
    public byte[] readStream(long offset, int length) throws PDFIOException {
        throw new RuntimeException("Try to load a stream in a new File");
    }

    /**
     * This method is not implemented in the NewObjectTable class.
     * 
     * @throws PDFIOException
     */
    public InputStream getStream(long offset) throws PDFIOException {
        throw new RuntimeException("Try to get a stream in a new File");
    }
}
