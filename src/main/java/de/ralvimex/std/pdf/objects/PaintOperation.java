/*
 * Two numbered PDF paint operations, Fill as 0 and Stroke as 1, registered in a shared list by the
 * private constructor for membership tests, lookup and enumeration.
 */
package de.ralvimex.std.pdf.objects;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Type definition according to PDF-Reference
 */
public class PaintOperation extends PDFNumberEnum {
    private static Vector vector = new Vector();
    public final static PaintOperation Fill = new PaintOperation(0, "Fill");
    public final static PaintOperation Stroke = new PaintOperation(1, "Stroke");

    private PaintOperation(int value, String name) {
        super(value, name);
        vector.addElement(this);
    }

    public static boolean isInstance(PDFObject object) {
        if(object == null) {
            return false;
        }
        return vector.contains(object);
    }

    public static PaintOperation getInstance(PDFObject object) {
        return (PaintOperation)vector.elementAt(vector.indexOf(object));
    }

    /**
     * Enumerates the constants in declaration order, Fill then Stroke.
     */
    public static Enumeration elements() {
        return vector.elements();
    }
}
