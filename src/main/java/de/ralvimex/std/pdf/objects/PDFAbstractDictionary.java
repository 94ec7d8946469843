package de.ralvimex.std.pdf.objects;

import java.util.Enumeration;

/**
 * The interface <code>PDFAbstractDictionary</code> lets the different dictionary objects be handled the same way.
 */

public interface PDFAbstractDictionary extends PDFCompositeObject {


    public PDFObject remove(PDFName key);

    public void put(PDFName key, PDFObject value);

    public PDFObject get(PDFName key);

    /**
     * This is named like PDFArray.getImediate, which returns the stored element without resolving
     * references.
     */
    public PDFObject getImediate(PDFName field);

    public Enumeration keys();

    public boolean containsKey(PDFName key);
    public boolean known(PDFName key);
}
