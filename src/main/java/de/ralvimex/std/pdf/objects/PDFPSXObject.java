package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.utilities.TypeCheck;

/**
 * PDFPSXObject represents a PDFXObject of subtype PS.
 * It can be identified by the Subtype key which ranks at PS.
 * It may contain level1 and level2 information.
 */
public class PDFPSXObject
        extends PDFXObject {
    public static final PDFName KEY_PS = new PDFName("PS");
    public static final PDFName KEY_Level1 = new PDFName("Level1");

    public PDFPSXObject(PDFStream content) {
        super(content);
    }

    /**
     * Tests whether the given PDFObject is a PDFPSXObject.
     * <P>
     * Note that isInstance tests if the given PDFObject is
     * <b>logically</b> a PDFPSXObject, from this record on.
     * @param object object to be tested
     * @return true if object is an instance of PDFPSXObject,
     *         false otherwise
     */
    public static boolean isInstance(PDFObject object) {
        // Only streams qualify, and their Subtype must equal the name PS. A PDFException from
        // TypeCheck counts as not an instance.
        if (!(object instanceof PDFStream)) {
            return false;
        }

        PDFStream stream = (PDFStream) object;
        PDFName subType;

        try {
            subType =
                    TypeCheck.asPDFName
                    (stream.get(PDFXObject.KEY_SubType));

            return subType.equals(KEY_PS);
        } catch (PDFException pdfe) {
            return false;
        }
    }

    /**
     * Returns a PDFPSXObject for the given PDFObject.
     * A PDFPSXObject object can be obtained only if
     * isInstance() applied to the same argument would return true.
     * @param object object to be interpreted as PDFPSXObject
     * @return PDFPSXObject instance of object
     */
    public static PDFPSXObject getInstance(PDFObject object) {
        if (object instanceof PDFPSXObject) {
            return (PDFPSXObject) object;
        }

        // There is no check here: a non-stream argument throws ClassCastException, so test with
        // isInstance first.
        return new PDFPSXObject((PDFStream) object);
    }

    /**
     * Get the Level 1 information of this PDFPSXObject.
     */
    public PDFStream getLevel1()
            throws PDFInvalidObjectException {
        return TypeCheck.asPDFStream(get(KEY_Level1));
    }

    /**
     * Set the Level 1 information of this PDFPSXObject.
     */
    public void setLevel1(PDFStream level1) {
        put(KEY_Level1, level1);
    }
}
