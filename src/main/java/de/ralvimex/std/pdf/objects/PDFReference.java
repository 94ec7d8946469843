/*
 * Writes a PDF indirect reference as object number, generation number and "R", and normalization
 * replaces the reference with a direct clone of its resolved target. Dictionaries, and arrays
 * longer than the configured direct array length, stay as references, and an unresolvable target
 * becomes the PDF null object. Modification state always reads false.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.utilities.PDFLibConfig;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Superclass for different kinds of PDF objects references.
 */
public abstract class PDFReference extends PDFNormalObject  {
    
    public abstract PDFInteger getObjNumber ();
    
    public abstract PDFInteger getGenNumber ();
    
    @Override
    public long writeTo (OutputStream os) throws IOException {
		// For object 12, generation 0, this emits "12 0 R".
		long z = this.getObjNumber ().writeTo (os);
		z += write (os, " ");
		z += this.getGenNumber ().writeTo (os);
		z += write (os, " R");
		return z;
    }

    @Override
    public abstract boolean equals (Object other);

    @Override
    public int hashCode () {
        // Only the object number is hashed, so references differing only in generation collide.
        return this.getObjNumber ().hashCode ();
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public void setModified(boolean setmod) {
        return;
    }
    
    public abstract PDFObject resolve ();
    
    @Override
    public PDFObject normalizeIndirection (PDF pdf) throws PDFException {
        // retrieve referenced object
        PDFObject ref_obj = this.resolve ();
        if (ref_obj == null) return PDFNull.PDFNULL;
        
        if (ref_obj instanceof PDFAbstractDictionary) {
            // dictionaries are kept as references
            return this;
        } else if (ref_obj instanceof PDFArray) {
            // With a limit of 4, a five-element array stays indirect while a four-element array is
            // cloned.
            if (((PDFArray)ref_obj).size() > PDFLibConfig.getDirectArrayLength ()) {
                return this;
            }
            try {
                return (PDFObject) ref_obj.clone ();
            } catch (CloneNotSupportedException cnse) {
                throw ref_obj.err ("Can not clone object");
            }
        } else {
            try {
                return (PDFObject) ref_obj.clone ();
            } catch (CloneNotSupportedException cnse) {
                throw ref_obj.err ("Can not clone object");
            }
        }
    }
}
