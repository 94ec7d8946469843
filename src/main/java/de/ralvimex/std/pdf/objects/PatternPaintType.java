/*
 * Paint types of a tiling pattern, numbered 1 for coloured and 2 for uncoloured; each constant
 * joins a shared list that supports membership tests, lookup of the equal constant and
 * enumeration.
 */
package de.ralvimex.std.pdf.objects;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Type definition according to PDF-Reference
 */
public class PatternPaintType extends PDFNumberEnum {
    /**
     * Must stay above the constants so it exists when their constructors add to it.
     */
    private static Vector vector = new Vector();
    public final static PatternPaintType ColoredTilingPattern = new PatternPaintType(1, "ColoredTilingPattern");
    public final static PatternPaintType UncoloredTilingPattern = new PatternPaintType(2, "UncoloredTilingPattern");

    private PatternPaintType(int value, String name) {
        super(value, name);
        vector.addElement(this);
    }

    public static boolean isInstance(PDFObject object) {
        if(object == null) {
            return false;
        }
        return vector.contains(object);
    }

    public static PatternPaintType getInstance(PDFObject object) {
        return (PatternPaintType)vector.elementAt(vector.indexOf(object));
    }

    public static Enumeration elements() {
        return vector.elements();
    }
}
