/*
 * Three numbered tiling types, 1 to 3, kept as registered constants; the private constructor
 * appends each to a shared list, so lookups can only return one of these three.
 */
package de.ralvimex.std.pdf.objects;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Type definition according to PDF-Reference
 */
public class PatternTilingType extends PDFNumberEnum {
    private static Vector vector = new Vector();
    public final static PatternTilingType ConstantSpacing = new PatternTilingType(1, "ConstantSpacing");
    public final static PatternTilingType NoDistortion = new PatternTilingType(2, "NoDistortion");
    public final static PatternTilingType ConstantSpacingAndFasterTiling = new PatternTilingType(3, "ConstantSpacingAndFasterTiling");

    private PatternTilingType(int value, String name) {
        super(value, name);
        vector.addElement(this);
    }

    public static boolean isInstance(PDFObject object) {
        if(object == null) {
            return false;
        }
        return vector.contains(object);
    }

    /**
     * Example: an object equal to NoDistortion yields index 1 and that constant; one matching
     * nothing yields -1 and elementAt throws.
     */
    public static PatternTilingType getInstance(PDFObject object) {
        return (PatternTilingType)vector.elementAt(vector.indexOf(object));
    }

    public static Enumeration elements() {
        return vector.elements();
    }
}
