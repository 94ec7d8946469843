package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFInvalidObjectException;

/**
 * 
 * This class represents the Encoding Dictionary
 * 
 */
public class PDFEncodingDictionary extends PDFDictionary implements PDFEncoding {

    /**
     * Constructor
     * 
     * @param dict Dictionary which represents this dictionary
     * @throws PDFInvalidObjectException pdf java exception
     */
    public PDFEncodingDictionary(final PDFDictionary dict) throws PDFInvalidObjectException {
        super(dict);
        // The code vector is built eagerly, so a wrong BaseEncoding or Differences type makes
        // construction fail.
        createVector();
    }

    /**
     * Constructor
     * 
     * @throws PDFInvalidObjectException pdf java exception
     */
    public PDFEncodingDictionary() throws PDFInvalidObjectException {
        super();
        // Type is set before the vector is built. With no BaseEncoding and no Differences, every
        // code maps to .notdef.
        put(PDFName.TYPE, PDFName.ENCODING);
        createVector();
    }

    /**
     * Get the base encoding as PDFEncoding
     * 
     * @return base encoding
     * @throws PDFInvalidObjectException pdf java exception
     */
    public PDFEncoding getBaseEncoding() throws PDFInvalidObjectException {
        final PDFObject be = get(PDFName.BASEENCODING);
        // This test must stay before the PDFDictionary test. An encoding dictionary is both, and
        // an already wrapped one is returned as it is instead of being wrapped again.
        if (be instanceof PDFEncoding) {
            return (PDFEncoding) be;
        }
        if (be instanceof PDFName) {
            return PDFPredefinedEncoding.createEncoding((PDFName) be);
        }
        if (be instanceof PDFDictionary) {
            // A nested base dictionary builds its own vector, so base encodings resolve
            // recursively.
            return new PDFEncodingDictionary((PDFDictionary) be);

        }
        if (be == null) {
            // Without a BaseEncoding, every code starts as .notdef before Differences are applied.
            return new EmptyEncoding();
        }
        throw err("BaseEncoding has the wrong type: " + be.getClass());
    }

    /**
     * Set the base encoding
     * 
     * @param name base encoding
     * @throws PDFInvalidObjectException pdf java exception
     */
    public void setBaseEncoding(final PDFName name) throws PDFInvalidObjectException {
        put(PDFName.BASEENCODING, name);
        // The vector is rebuilt so that getCode reflects the new base. A change made through plain
        // put would not rebuild it.
        createVector();
    }

    /**
     * Set the differences
     * 
     * @param differences differences
     * @throws PDFInvalidObjectException pdf java exception
     */
    public void setDifferences(final PDFArray differences) throws PDFInvalidObjectException {
        put(PDFName.DIFFERENCES, differences);
        // Rebuilt for the same reason as setBaseEncoding.
        createVector();
    }

    /**
     * Get the differences
     * 
     * @return differences
     * @throws PDFInvalidObjectException pdf java exception
     */
    public PDFArray getDifferences() throws PDFInvalidObjectException {
        final PDFObject differences = get(PDFName.DIFFERENCES);
        if (differences == null) {
            return null;
        }
        if (differences instanceof PDFArray) {
            return (PDFArray) differences;
        }
        throw err("Differences has the wrong type");
    }

    private PDFArray vector;

    private void createVector() throws PDFInvalidObjectException {
        // One entry per single-byte code, 0 to 255.
        vector = new PDFArray(256);
        final PDFEncoding base = getBaseEncoding();
        for (int i = 0; i < 256; i++) {
            vector.put(base.getCode(i));
        }

        final PDFArray differences = getDifferences();
        if (differences == null) {
            return;
        }

        // In Differences, a number sets the next code and each following entry fills consecutive
        // codes. For example, [32 /space /exclam 65 /A] sets 32, 33 and 65.
        int position = 0;
        for (int i = 0; i < differences.size(); i++) {
            if (differences.get(i) instanceof PDFNumber) {
                position = (int) ((PDFNumber) differences.get(i)).getInt();
            } else {
                // Codes outside 0..255 are skipped, but the position still advances for the
                // entries that follow.
                if (position >= 0 && position < vector.size()) {
                    vector.replace(position, differences.get(i));
                }
                position++;
            }
        }
    }

    /**
     * 
     * {@inheritDoc}
     */
    public PDFName getCode(final int code) {
        // Valid only for codes 0..255, the size of the vector.
        return (PDFName) vector.get(code);
    }

    /**
     * Tells the caller, if the object provided can be used as an encoding dictionary.
     * 
     * @param object PDF object which is tested.
     * @return <code>true</code> if the object is a dictionary without Type or with Type Encoding
     */
    public static boolean isInstance(final PDFObject object) {
        if (object instanceof PDFDictionary) {
            // Type is optional, so a dictionary without it is accepted.
            if (!((PDFDictionary) object).known(PDFName.TYPE)) {
                return true;
            }
            if (((PDFDictionary) object).get(PDFName.TYPE).equals(PDFName.ENCODING)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates an encoding dictionary from the given object.
     * 
     * @param object dictionary to wrap
     * @return encoding dictionary
     * @throws PDFInvalidObjectException pdf java exception
     */
    public static PDFEncodingDictionary getInstance(final PDFObject object) throws PDFInvalidObjectException {
        return new PDFEncodingDictionary((PDFDictionary) object);
    }

    /**
     * A non-static inner class, so it can only be created through an enclosing encoding
     * dictionary.
     */
    public class EmptyEncoding implements PDFEncoding {

        public PDFName getCode(final int i) {
            return PDFEncodingDictionary.notdef;
        }

    }

    /**
     * Shared by every EmptyEncoding and returned for every code.
     */
    private final static PDFName notdef = new PDFName(".notdef");
}
