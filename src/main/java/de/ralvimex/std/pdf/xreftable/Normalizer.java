/*
 * Walks the arrays and dictionaries of a PDF object tree and rewrites their values in place, so
 * that objects belonging to another document are copied into pdf and indirection is normalized
 * against pdf. visitObject and normObject call each other recursively. alienmap is shared across
 * all calls, so each alien object already in it is not copied again.
 */
package de.ralvimex.std.pdf.xreftable;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFAbstractDictionary;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNormalObject;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFReference;

import java.util.Enumeration;
import java.util.Hashtable;

public class Normalizer {

    PDF pdf;

    //maps alien objects to their copies in this pdf
    Hashtable alienmap;

    public Normalizer(PDF pdf) {
        this.pdf = pdf;

        alienmap = new Hashtable();
    }

    /**
     * Returns the replacement value, or null when val needs no change. The children of val are
     * normalized first, and a changed result is visited again so its own children are handled too.
     */
    public PDFObject normObject(PDFObject val) throws PDFException {
        visitObject(val);
        PDFObject norm = checkAlien(val);
        norm = norm.normalizeIndirection(pdf);
        if (!norm.equals(val)) {
            visitObject(norm);
            return norm;
        } else
            return null;
    }

    //copy the alien object to this pdf
    private PDFObject checkAlien(PDFObject alien) throws PDFException {
        if (pdf.isAlien(alien)) {
            if (alienmap.containsKey(alien))
                return (PDFObject) alienmap.get(alien);

            PDFReference ref = null;
            if (alien instanceof PDFReference) {
                ref = (PDFReference) alien;
                alien = ref.resolve();
                // A reference that resolves to nothing is kept as it is.
                if (alien == null)
                    return ref;
            } else if (alien.isIndirect())
                ref = ((PDFNormalObject) alien).getReference();

            // Copies through alienmap so that nested alien values reuse existing copies. An
            // indirect copy gets a new reference in pdf, which is recorded under the original
            // reference and then visited so that its children are normalized.
            PDFObject clone = alien.copy(alienmap);
            if (clone instanceof PDFNormalObject) {
                PDFReference newRef =
                    pdf.createNewReference((PDFNormalObject) clone);
                if (ref != null)
                    alienmap.put(ref, newRef);
                visitObject(clone);
                return newRef;
            } else
                return clone;
        } else
            return alien;
    }

    public void visitObject(PDFObject object) throws PDFException {
        if (object instanceof PDFArray) {
            PDFArray array = (PDFArray) object;
            for (int i = 0; i < array.size(); i++) {
                PDFObject val = array.getImediate(i);
                PDFObject norm = normObject(val);
                if (norm != null)
                    array.replace(i, norm);
            }
        } else if (object instanceof PDFAbstractDictionary) {
            PDFAbstractDictionary dict = (PDFAbstractDictionary) object;
            Enumeration e = dict.keys();
            while (e.hasMoreElements()) {
                PDFName key = (PDFName) e.nextElement();
                PDFObject val = dict.getImediate(key);
                PDFObject norm = normObject(val);
                if (norm != null)
                    dict.put(key, norm);
            }
        }
    }

}
