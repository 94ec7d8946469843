package de.ralvimex.std.pdf.objects;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A PDFNameEnumeration for PageLabel Style
 */
public class PageLabelStyle extends PDFNameEnum {

    /**
     * Must stay above the constants, as static initializers run in order and the constructors add
     * to it.
     */
    private static Vector vector = new Vector();

    private PageLabelStyle(String value) {
        super(value);
        vector.addElement(this);
    }

    /**
     * The PDF page label styles: decimal, upper and lower roman, upper and lower letters. Case
     * matters, so R and r are separate members.
     */
    public static final PageLabelStyle D = new PageLabelStyle("D");

    public static final PageLabelStyle R = new PageLabelStyle("R");

    public static final PageLabelStyle r = new PageLabelStyle("r");

    public static final PageLabelStyle A = new PageLabelStyle("A");

    public static final PageLabelStyle a = new PageLabelStyle("a");

    /**
     * Determines if a given object is a member of the enumeration
     */

    public static boolean isInstance(PDFObject object) {
        if (object == null) {
            return false;
        }
        return vector.contains(object);
    }

    public static PageLabelStyle getInstance(PDFObject object) {
        // Precondition: isInstance(object) is true; otherwise indexOf gives -1 and elementAt
        // throws.
        return (PageLabelStyle)vector.elementAt(vector.indexOf(object));
    }

    /**
     * returns Elements in this Enumeration as an Enumeration
     *
     * @return a java.util.Enumeration of PDFObjects containing the elements
     *         of this enumeration
     */

    public static Enumeration elements() {
        return vector.elements();
    }
}
