/*
 * Wraps a PDF dictionary as a tree node with Kids, Names and Limits array entries. Each getter
 * returns null when its key is absent and throws through err when the value is not a PDFArray, and
 * each paired AsPDFArray method does the same put or get. isInstance accepts any dictionary and
 * getInstance wraps without checking, so a node's shape is only discovered as its entries are
 * read.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFInvalidObjectException;

public class TreeNodeDictionary extends PDFDictionary {
    public static final PDFName KEY_Kids = new PDFName("Kids");
    public static final PDFName KEY_Names = new PDFName("Names");
    public static final PDFName KEY_Limits = new PDFName("Limits");

    /**
     * Wraps an existing dictionary as it is; none of its keys are checked.
     */
    public TreeNodeDictionary(PDFDictionary aBase) {
        super(aBase);
    }

    /**
     * Creates an empty node without any of the three keys, so every getter returns null until a
     * setter runs.
     */
    public TreeNodeDictionary() {
        super();
    }

    public void setKidsAsPDFArray(PDFArray Kids) {
        put(KEY_Kids, Kids);
    }

    public PDFArray getKidsAsPDFArray() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_Kids);
        if (obj == null)
            return null;
        if (!(obj instanceof PDFArray))
            throw err("Kids must be  of type PDFArray");
        return (PDFArray) obj;
    }

    public void setKids(PDFArray Kids) {
        put(KEY_Kids, Kids);
    }

    public PDFArray getKids() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_Kids);
        if (obj == null)
            return null;
        if (!(obj instanceof PDFArray))
            throw err("Kids must be  of type PDFArray");
        return (PDFArray) obj;
    }

    public void setNamesAsPDFArray(PDFArray Names) {
        put(KEY_Names, Names);
    }

    public PDFArray getNamesAsPDFArray() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_Names);
        if (obj == null)
            return null;
        if (!(obj instanceof PDFArray))
            throw err("Names must be  of type PDFArray");
        return (PDFArray) obj;
    }

    public void setNames(PDFArray Names) {
        put(KEY_Names, Names);
    }

    public PDFArray getNames() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_Names);
        if (obj == null)
            return null;
        if (!(obj instanceof PDFArray))
            throw err("Names must be  of type PDFArray");
        return (PDFArray) obj;
    }

    public void setLimitsAsPDFArray(PDFArray Limits) {
        put(KEY_Limits, Limits);
    }

    public PDFArray getLimitsAsPDFArray() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_Limits);
        if (obj == null)
            return null;
        if (!(obj instanceof PDFArray))
            throw err("Limits must be  of type PDFArray");
        return (PDFArray) obj;
    }

    public void setLimits(PDFArray Limits) {
        put(KEY_Limits, Limits);
    }

    public PDFArray getLimits() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_Limits);
        if (obj == null)
            return null;
        if (!(obj instanceof PDFArray))
            throw err("Limits must be  of type PDFArray");
        return (PDFArray) obj;
    }

    /**
     * Accepts every PDFDictionary, including one with none of Kids, Names or Limits; the
     * instanceof test turns away non-dictionaries and null.
     */
    public static boolean isInstance(PDFObject object) {
        if (!(object instanceof PDFDictionary))
            return false;
        PDFDictionary d = (PDFDictionary) object;
        return true;
    }

    /**
     * Returns an existing wrapper as it is; anything else is cast to PDFDictionary, so a
     * non-dictionary throws ClassCastException.
     */
    public static TreeNodeDictionary getInstance(Object object) {
        if (object instanceof TreeNodeDictionary)
            return (TreeNodeDictionary) object;

        return new TreeNodeDictionary((PDFDictionary) object);
    }
}
