/*
 * Fixed set of PDF page-layout name values, each constant registering itself in a shared list on
 * construction so the static methods can test membership, look up the registered constant and
 * enumerate all values.
 */
package de.ralvimex.std.pdf.objects;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Type definition according to PDF-Reference
 */
public class PageLayout extends PDFNameEnum {
    /**
     * Declared before the constants because static fields initialise in textual order and the
     * constructors add to this list.
     */
    private static Vector vector = new Vector();
    public final static PageLayout SinglePage = new PageLayout("SinglePage");
    public final static PageLayout OneColumn = new PageLayout("OneColumn");
    public final static PageLayout TwoColumnLeft = new PageLayout("TwoColumnLeft");
    public final static PageLayout TwoColumnRight = new PageLayout("TwoColumnRight");

    private PageLayout(String value) {
        super(value);
        vector.addElement(this);
    }

    public static boolean isInstance(PDFObject object) {
        if(object == null) {
            return false;
        }
        return vector.contains(object);
    }

    public static PageLayout getInstance(PDFObject object) {
        return (PageLayout)vector.elementAt(vector.indexOf(object));
    }

    public static Enumeration elements() {
        return vector.elements();
    }
}
