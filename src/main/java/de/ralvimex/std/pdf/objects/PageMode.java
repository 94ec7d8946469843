/*
 * Closed set of PDF page-mode name values; the private constructor adds each constant to the
 * shared list, which backs membership tests, lookup and enumeration.
 */
package de.ralvimex.std.pdf.objects;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Type definition according to PDF-Reference
 */
public class PageMode extends PDFNameEnum {
    private static Vector vector = new Vector();
    public final static PageMode UseNone = new PageMode("UseNone");
    public final static PageMode UseOutlines = new PageMode("UseOutlines");
    public final static PageMode UseThumbs = new PageMode("UseThumbs");
    public final static PageMode FullScreen = new PageMode("FullScreen");

    private PageMode(String value) {
        super(value);
        vector.addElement(this);
    }

    public static boolean isInstance(PDFObject object) {
        if(object == null) {
            return false;
        }
        return vector.contains(object);
    }

    /**
     * Returns the registered constant equal to the argument; an unregistered or null argument
     * gives index -1, which makes elementAt throw, so check isInstance first.
     */
    public static PageMode getInstance(PDFObject object) {
        return (PageMode)vector.elementAt(vector.indexOf(object));
    }

    public static Enumeration elements() {
        return vector.elements();
    }
}
