/*
 * Two numbered pattern kinds, 1 for tiling and 2 for shading, registered by the private
 * constructor in a shared list used for membership tests, lookup and enumeration.
 */
package de.ralvimex.std.pdf.objects;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Type definition according to PDF-Reference
 */
public class PatternType extends PDFNumberEnum {
    private static Vector vector = new Vector();
    public final static PatternType TilingPattern = new PatternType(1, "TilingPattern");
    public final static PatternType ShadingPattern = new PatternType(2, "ShadingPattern");

    private PatternType(int value, String name) {
        super(value, name);
        vector.addElement(this);
    }

    /**
     * Membership uses the list's equals-based search, so it follows how equality is defined for
     * these values.
     */
    public static boolean isInstance(PDFObject object) {
        if(object == null) {
            return false;
        }
        return vector.contains(object);
    }

    public static PatternType getInstance(PDFObject object) {
        return (PatternType)vector.elementAt(vector.indexOf(object));
    }

    public static Enumeration elements() {
        return vector.elements();
    }
}
