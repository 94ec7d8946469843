/*
 * Holds a fixed set of numbered shading-type constants. Each constant is registered in a shared
 * static list when it is built, so callers can test whether a PDF object matches one, look it up,
 * or enumerate all of them in declaration order.
 */
package de.ralvimex.std.pdf.objects;

import java.util.Enumeration;
import java.util.Vector;

public class ShadingType extends PDFNumberEnum {
    /**
     * This must stay declared above the constants, because static initializers run top to bottom
     * and the constructor adds to it.
     */
    private static Vector vector = new Vector();

    public static final ShadingType FunctionBased = new ShadingType(1, "FunctionBased");   // 1
    public static final ShadingType Axial = new ShadingType(2, "Axial");                   // 2
    public static final ShadingType Radial = new ShadingType(3, "Radial");                 // 3
    public static final ShadingType FreeGouraud = new ShadingType(4, "FreeGouraud");       // 4
    public static final ShadingType LatticeGouraud = new ShadingType(5, "LatticeGouraud"); // 5
    public static final ShadingType CoonsPatch = new ShadingType(6, "CoonsPatch");         // 6
    public static final ShadingType TensorProduct = new ShadingType(7, "TensorProduct");   // 7

    private ShadingType(int value, String name) {
        super(value, name);
        vector.addElement(this);
    }

    public static boolean isInstance(PDFObject object) {
        if (object == null)
            return false;
        return vector.contains(object);
    }

    public static ShadingType getInstance(PDFObject object) {
        return (ShadingType) vector.elementAt(vector.indexOf(object));
    }

    public static Enumeration elements() {
        return vector.elements();
    }

}
