/*
 * Defines the PDF destination-type names as singleton constants, each recorded in a shared static
 * list when built, so callers can test membership, map an equal object back to its constant, or
 * enumerate them.
 */
package de.ralvimex.std.pdf.objects;

import java.util.Enumeration;
import java.util.Vector;

public class DestinationType extends PDFNameEnum {
    // Every instance registers itself here on construction
    private static Vector vector = new Vector();
    public static final DestinationType XYZ = new DestinationType("XYZ");
    public static final DestinationType Fit = new DestinationType("Fit");
    public static final DestinationType FitH = new DestinationType("FitH");
    public static final DestinationType FitV = new DestinationType("FitV");
    public static final DestinationType FitR = new DestinationType("FitR");
    public static final DestinationType FitB = new DestinationType("FitB");
    public static final DestinationType FitBH = new DestinationType("FitBH");
    public static final DestinationType FitBV = new DestinationType("FitBV");

    /**
     * Private, so the eight constants are the only instances.
     */
    private DestinationType(String _name) {
        super(_name);
        vector.addElement(this);
    }

    public static boolean isInstance(PDFObject _obj) {
        if (_obj == null) {
            return false;
        }

        // contains compares with the given object's equals, not by identity.
        return vector.contains(_obj);
    }

    // Returns the registered instance equal to the given object
    public static DestinationType getInstance(PDFObject _obj) {
        // When nothing matches, indexOf gives -1 and elementAt throws, so check isInstance first.
        return (DestinationType) vector.elementAt(vector.indexOf(_obj));
    }

    public static Enumeration elements() {
        return vector.elements();
    }
}
