/*
 * Holds a fixed set of named blend-mode constants. Each one is registered in a shared static list
 * as it is built, so a PDF object can be checked against the set, mapped to its constant, or all
 * modes listed in declaration order.
 */
package de.ralvimex.std.pdf.objects;

import java.util.Enumeration;
import java.util.Vector;

public class StandardSeparableBlendMode extends PDFNameEnum {
    /**
     * This must be declared before the constants, or it would still be null when their
     * constructors append to it.
     */
    private static Vector vector = new Vector();

    public static final StandardSeparableBlendMode Normal = new StandardSeparableBlendMode("Normal");           // 1
    public static final StandardSeparableBlendMode Multiply = new StandardSeparableBlendMode("Multiply");       // 2
    public static final StandardSeparableBlendMode Screen = new StandardSeparableBlendMode("Screen");           // 3
    public static final StandardSeparableBlendMode Overlay = new StandardSeparableBlendMode("Overlay");         // 4
    public static final StandardSeparableBlendMode Darken = new StandardSeparableBlendMode("Darken");           // 5
    public static final StandardSeparableBlendMode Lighten = new StandardSeparableBlendMode("Lighten");         // 6
    public static final StandardSeparableBlendMode ColorDodge = new StandardSeparableBlendMode("ColorDodge");   // 7
    public static final StandardSeparableBlendMode ColorBurn = new StandardSeparableBlendMode("ColorBurn");     // 8
    public static final StandardSeparableBlendMode HardLight = new StandardSeparableBlendMode("HardLight");     // 9
    public static final StandardSeparableBlendMode SoftLight = new StandardSeparableBlendMode("SoftLight");     // 10
    public static final StandardSeparableBlendMode Difference = new StandardSeparableBlendMode("Difference");   // 11
    public static final StandardSeparableBlendMode Exclusion = new StandardSeparableBlendMode("Exclusion");     // 12

    private StandardSeparableBlendMode(String name) {
        super(name);
        // Only the twelve constants above reach this private constructor, so the list holds
        // exactly those, in declaration order.
        vector.addElement(this);
    }

    public static boolean isInstance(PDFObject object) {
        if (object == null)
            return false;
        // Vector.contains compares by equals, not identity, so a match follows the equals
        // inherited from the superclass chain.
        return vector.contains(object);
    }

    public static StandardSeparableBlendMode getInstance(PDFObject object) {
        // For a non-member, indexOf gives -1 and elementAt(-1) throws
        // ArrayIndexOutOfBoundsException, so check isInstance first.
        return (StandardSeparableBlendMode) vector.elementAt(vector.indexOf(object));
    }

    public static Enumeration elements() {
        return vector.elements();
    }

}
