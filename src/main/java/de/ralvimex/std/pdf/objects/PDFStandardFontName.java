/*
 * Holds the fourteen standard font names as constants, and each constant adds itself to a shared
 * static list when it is built. The static methods use that list to test membership, return the
 * matching constant, or list all constants.
 */
package de.ralvimex.std.pdf.objects;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A PDFNameEnumeration for StandardFont names
 */
public class PDFStandardFontName extends PDFNameEnum {

    /**
     * This must be declared before the constants. Static fields initialize in textual order, so
     * otherwise each constructor would add to a null list.
     */
    private static Vector vector = new Vector();

    private PDFStandardFontName(String value) {
        super(value);
        vector.addElement(this);
    }

    public static final PDFStandardFontName Courier = new PDFStandardFontName("Courier");

    public static final PDFStandardFontName Courier_Bold = new PDFStandardFontName("Courier-Bold");

    public static final PDFStandardFontName Courier_Oblique = new PDFStandardFontName("Courier-Oblique");

    public static final PDFStandardFontName Courier_BoldOblique = new PDFStandardFontName("Courier-BoldOblique");

    public static final PDFStandardFontName Helvetica = new PDFStandardFontName("Helvetica");

    public static final PDFStandardFontName Helvetica_Bold = new PDFStandardFontName("Helvetica-Bold");

    public static final PDFStandardFontName Helvetica_Oblique = new PDFStandardFontName("Helvetica-Oblique");

    public static final PDFStandardFontName Helvetica_BoldOblique = new PDFStandardFontName("Helvetica-BoldOblique");

    public static final PDFStandardFontName Times_Roman = new PDFStandardFontName("Times-Roman");

    public static final PDFStandardFontName Times_Bold = new PDFStandardFontName("Times-Bold");

    public static final PDFStandardFontName Times_Italic = new PDFStandardFontName("Times-Italic");

    public static final PDFStandardFontName Times_BoldItalic = new PDFStandardFontName("Times-BoldItalic");

    public static final PDFStandardFontName Symbol = new PDFStandardFontName("Symbol");

    public static final PDFStandardFontName ZapfDingbats = new PDFStandardFontName("ZapfDingbats");

    /**
     * Determines if a given object is a member of the enumeration
     */

    public static boolean isInstance(PDFObject object) {
        if (object == null) {
            return false;
        }
        // Vector.contains compares using equals, so the result depends on how the superclass
        // defines equality.
        return vector.contains(object);
    }

    public static PDFStandardFontName getInstance(PDFObject object) {
        // For a non-member, indexOf returns -1 and elementAt then throws
        // ArrayIndexOutOfBoundsException. Call isInstance first.
        return (PDFStandardFontName)vector.elementAt(vector.indexOf(object));
    }

    /**
     * returns Elements in this Enumeration as an Enumeration
     *
     * @return a java.util.Enumeration of PDFObjects containing the elements
     *         of this enumeration
     */

    public static Enumeration elements() {
        // The constants come back in declaration order, starting with Courier, because each was
        // appended when it was created.
        return vector.elements();
    }
}
