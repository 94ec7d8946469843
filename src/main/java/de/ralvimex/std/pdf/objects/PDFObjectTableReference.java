package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.xreftable.ObjectTable;

/**
 * This class directly wraps an object table.
 */
public class PDFObjectTableReference extends PDFReference
{
    private int objectNumber;
    private ObjectTable objectTable;
    
    /**
     * Creates a new indirect reference using the given object table and object number.
     */
    public PDFObjectTableReference(ObjectTable objectTable, int objectNumber) {
        this.objectTable = objectTable;
        this.objectNumber = objectNumber;
    }
    
    /**
     * This method resolves this indirect reference. The resulting object is as described in PDFReference.resolve().
     */
    public PDFObject resolve()
    {
        try {
            // An object number absent from the table comes back as null and is reported as
            // PDFNULL.
            PDFObject result = objectTable.getObject(objectNumber);
            if (result == null) {
                return PDFNull.PDFNULL;
            } 
            if (result instanceof PDFReference) {
                // Follows a chain of references until the result is no longer a reference.
                result = ((PDFReference)result).resolve();
            }
            if (result instanceof PDFMantleObject) {
                // Mantle wrappers are unwrapped, so callers always get the underlying constant
                // object.
                result = ((PDFMantleObject) result).getConstantObject();
            }
            return result;
        } catch (PDFException e) {
            // A table failure yields null, unlike a missing object, which yields PDFNULL. Callers
            // must handle both.
            e.printStackTrace();
            return null;
        }
    }
    
    /** @return always the number of the referenced indirect object */
    public PDFInteger getObjNumber() {
        return PDFInteger.getInstance(objectNumber);
    }
 
    /** @return always the generation number of the referenced indirect object */
    public PDFInteger getGenNumber() {
        try {
            long genNum = objectTable.getGenerationNumber(objectNumber);
            // The generation number is narrowed from long to int.
            return PDFInteger.getInstance((int)genNum);
        } catch (PDFException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Returns the object table that this reference is using.
     */
    public ObjectTable getObjectTable() {
        return objectTable;
    }
    
    /**
     * Returns a hash code value for this reference.
     */
    public int hashCode() {
        // The object number alone is consistent with equals. References with the same number in
        // different tables share a hash bucket.
        return objectNumber; 
    }
    
    /**
     * Two indirect references are equal if their object numbers and their tables are the same.
     */
    public boolean equals(Object obj) {
        if (obj instanceof PDFObjectTableReference) {
            // Tables are compared by identity, so equal but separate tables do not make references
            // equal.
            return objectNumber == ((PDFObjectTableReference)obj).objectNumber 
                && objectTable == ((PDFObjectTableReference)obj).objectTable;
        } else {
            return false;
        }
    }

    /**
     * Returns a copy of this object. A new instance that is equal to the original is created. 
     */
    public Object clone() throws CloneNotSupportedException {
        return new PDFObjectTableReference(objectTable, objectNumber);
    }
    
    /** 
     * Returns always an indirect reference to the new object table with same object number.
     */
    public PDFObject copy(ObjectTable ot) {
        // Only the number carries over, so ot must hold the intended object under that same
        // number.
        return new PDFObjectTableReference(ot, objectNumber);
    }

 
}
