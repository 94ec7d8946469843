/*
 * Defines a closed set of five page box names as PDFName subclasses, each added to a shared static
 * Vector when it is constructed. isInstance and getInstance look objects up in that Vector through
 * contains and indexOf, which compare with equals. A plain PDFName therefore matches a constant
 * only if the name classes' equals compares by name. The main method runs a self-test of that
 * equality in both directions and of isInstance.
 */
package de.ralvimex.std.pdf.objects;

import java.util.Enumeration;
import java.util.Vector;

public class PDFPageBoxEnum extends PDFNameEnum {
    /**
     * Must stay above the constants, because static initializers run in textual order; placed
     * after them, it would still be null when the constructors call addElement.
     */
    private static Vector vector = new Vector();

    public static final PDFPageBoxEnum MediaBox =
            new PDFPageBoxEnum("MediaBox");
    public static final PDFPageBoxEnum CropBox =
            new PDFPageBoxEnum("CropBox");
    public static final PDFPageBoxEnum ArtBox =
            new PDFPageBoxEnum("ArtBox");
    public static final PDFPageBoxEnum BleedBox =
            new PDFPageBoxEnum("BleedBox");
    public static final PDFPageBoxEnum TrimBox =
            new PDFPageBoxEnum("TrimBox");

    /**
     * Private, so the five constants below are the only members of the set.
     */
    private PDFPageBoxEnum(String name) {
        super(name);

        vector.addElement(this);
    }

    public static boolean isInstance(PDFObject object) {
        if (object == null) {
            return false;
        }

        return vector.contains(object);
    }

    public static PDFPageBoxEnum getInstance(PDFObject object) {
        // Returns the registered constant, not the argument. For an object outside the set,
        // indexOf gives -1 and elementAt throws ArrayIndexOutOfBoundsException, so check
        // isInstance first.
        return (PDFPageBoxEnum) vector.elementAt(vector.indexOf(object));
    }

    public static Enumeration elements() {
        // Yields the constants in declaration order: MediaBox, CropBox, ArtBox, BleedBox, TrimBox.
        return vector.elements();
    }


    /**
     * Prints each check and its result to standard error and keeps going after a failure, so one
     * run reports every check; returns false if any check failed.
     */
    private static boolean test() {
        boolean success = true;

        System.err.println("Test PDFName.MEDIABOX.equals(MediaBox);");

        if (PDFName.MEDIABOX.equals(MediaBox)) {
            System.err.println("   success");
        } else {
            System.err.println("   failure");
            success = false;
        }

        System.err.println("Test MediaBox.equals(PDFName.MEDIABOX);");

        if (MediaBox.equals(PDFName.MEDIABOX)) {
            System.err.println("   success");
        } else {
            System.err.println("   failure");
            success = false;
        }

        System.err.println("Test !MediaBox.equals(PDFName.CROPBOX);");

        if (!MediaBox.equals(PDFName.CROPBOX)) {
            System.err.println("   success");
        } else {
            System.err.println("   failure");
            success = false;
        }

        System.err.println("Test PDFPageBoxEnum.isInstance(PDFName.CROPBOX);");

        if (isInstance(PDFName.CROPBOX)) {
            System.err.println("   success");
        } else {
            System.err.println("   failure");
            success = false;
        }

        System.err.println("Test PDFPageBoxEnum.isInstance(PDFName.MEDIABOX);");

        if (isInstance(PDFName.MEDIABOX)) {
            System.err.println("   success");
        } else {
            System.err.println("   failure");
            success = false;
        }

        System.err.println("Test !PDFPageBoxEnum.isInstance(PDFName.COLORSPACE);");

        if (!isInstance(PDFName.COLORSPACE)) {
            System.err.println("   success");
        } else {
            System.err.println("   failure");
            success = false;
        }

        System.err.println("Test !PDFPageBoxEnum.isInstance(null);");

        if (!isInstance(null)) {
            System.err.println("   success");
        } else {
            System.err.println("   failure");
            success = false;
        }

        return success;
    }

    /**
     * Exits with 0 when every check passes and 1 otherwise, so a script can tell the result from
     * the exit code.
     */
    public static void main(String[] args) {
        if (!test()) {
            System.exit(1);
        } else {
            System.exit(0);
        }
    }
}
