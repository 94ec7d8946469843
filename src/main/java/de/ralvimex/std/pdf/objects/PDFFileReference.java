package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.xreftable.PDFObjectLoader;

/**
 * A reference whose object is resolved through a PDFObjectLoader.
 */
public class PDFFileReference extends PDFReference {
    /**
     * The object number used.
     */
    private PDFInteger objectNumber;
    /**
     * The generation number used.
     */
    private PDFInteger generationNumber;
    /**
     * The source the object comes from.
     */
    private PDFObjectLoader source;

    /**
     * Constructs a PDFFileReference.
     * 
     * @param objNumber object number.
     * @param genNumber generation number.
     * @param src loader the object is read from.
     */
    public PDFFileReference(final PDFInteger objNumber, final PDFInteger genNumber, final PDFObjectLoader src) {
        objectNumber = objNumber;
        generationNumber = genNumber;
        source = src;
    }

    /**
     * {@inheritDoc}
     *  
     * @see de.ralvimex.std.pdf.objects.PDFReference#getObjNumber()
     */
    public PDFInteger getObjNumber() {
        return objectNumber;
    }

    /**
     * {@inheritDoc}
     * 
     * @see de.ralvimex.std.pdf.objects.PDFReference#getGenNumber()
     */
    public PDFInteger getGenNumber() {
        return generationNumber;
    }

    /**
     * {@inheritDoc}
     * 
     * @see de.ralvimex.std.pdf.objects.PDFReference#equals(java.lang.Object)
     */
    public boolean equals(final Object obj) {
        if (obj instanceof PDFFileReference) {
            final PDFFileReference other = (PDFFileReference) obj;
            // Equal only when the loader matches as well as both numbers. The same numbers from
            // different sources are different references.
            return objectNumber.equals(other.objectNumber) && generationNumber.equals(other.generationNumber)
                        && source.equals(other.source);
        }
        return false;
    }

    /**
     * {@inheritDoc}
     * 
     * @see de.ralvimex.std.pdf.objects.PDFReference#hashCode()
     */
    public int hashCode() {
        // Leaves out the generation number, which stays consistent with equals. The long product
        // is truncated to int, so overflow only wraps the hash.
        return (int) (source.hashCode() * objectNumber.getInt());
    }

    /**
     * {@inheritDoc}
     * 
     * @see de.ralvimex.std.pdf.objects.PDFObject#resolve()
     */
    public PDFObject resolve() {
        PDFObject result;
        try {
            // The object is looked up by object number alone. The generation number is not passed
            // to the loader.
            result = source.getObject((int) objectNumber.getInt());
        } catch (PDFException e) {
            // A loader failure yields Java null, which is kept distinct from PDFNULL for an object
            // the loader does not have.
            e.printStackTrace();
            return null;
        }

        if (result == null) {
            // A reference to an object the loader does not return resolves to the PDF null object.
            return PDFNull.PDFNULL;
        }
        if (result instanceof PDFReference) {
            // A chain of references is followed through the nested resolve until a direct object
            // is reached.
            result = ((PDFReference) result).resolve();
        }
        if (result instanceof PDFMantleObject) {
            // A mantle wrapper is unwrapped so callers always receive its constant object.
            result = ((PDFMantleObject) result).getConstantObject();
        }
        return result;
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException {
        // The clone shares the same number objects and loader as this reference.
        return new PDFFileReference(objectNumber, generationNumber, source);
    }

}
