package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.utilities.TypeCheck;

/**
 * The base class for all XObjects
 *
 * @see PDFImageXObject
 */
public abstract class PDFXObject extends PDFStream {

    public static final PDFName KEY_XObject = new PDFName("XObject");

    public static final PDFName KEY_Type = new PDFName("Type");

    public static final PDFName KEY_SubType = new PDFName("Subtype");

    public static final PDFName KEY_Name = new PDFName("Name");

    public static final PDFName KEY_OC = new PDFName("OC");

    /**
     * Creates a PDFXObject from a PDFStream
     *
     * @param content the content of the PDFXObject
     */

    public PDFXObject(PDFStream content) {
        // Type is always set to XObject, even when the source stream lacks it.
        super(content);
        put(KEY_Type, KEY_XObject);
    }

    /**
     * empty Constructor
     */

    public PDFXObject() {
        super();
        put(KEY_Type, KEY_XObject);
    }

    /**
     * Returns the Subtype of the PDFXObject
     *
     * @return the Subtype
     */

    public PDFName getSubtype() throws PDFInvalidObjectException {
        return TypeCheck.asPDFName(get(KEY_SubType));
    }

    /**
     * Sets the Subtype of the PDFXObject
     *
     * @param subtype the Subtype to set
     */

    public void setSubtype(PDFName subtype) {
        put(KEY_SubType, subtype);
    }

    public PDFName getName() throws PDFInvalidObjectException {
        return TypeCheck.asPDFName(get(KEY_Name));
    }

    public void setName(PDFName name) {
        put(PDFName.NAME, name);
    }
}
