/*
 * Keeps a registry of named page rectangles. Each constant is built from a width and height in
 * millimetres or inches, converted to points, and put into one shared Hashtable under its name by
 * the private constructor. Lookups by name, the name enumeration and the name array all read that
 * table. PDFLibConfig takes the name array as the allowed values for its default paper format and
 * resolves the configured name with getFormat. Landscape lookups build a rotated copy and register
 * it as well, so the table grows as callers request them.
 */
package de.ralvimex.std.pdf.utilities;

import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class to store paperformat definitions.
 * The default format, that is used with new, if no format is specified can
 * be found in the configuration file.
 * 
 */
public class PaperFormat extends PDFRectangle{

    /**
     * This is declared before every constant because static initialisers run in textual order and
     * each constant's constructor puts itself into this table; below them it would still be null
     * during those calls. Hashtable keys are unique, so a second format with an existing name
     * replaces the earlier entry, and a null name makes put throw.
     */
    private static Hashtable formats = new Hashtable();

    /**
     * The DIN A sizes are given in millimetres, and each width is the next larger size's height
     * halved: DinA4 is 297.3 high, so DinA5 is 148.65 wide.
     */
    public static final PaperFormat DINA0 = new PaperFormat("DinA0",
            new Distance(840.9, DistanceUnit.MM),
            new Distance(1189.21, DistanceUnit.MM));
    public static final PaperFormat DINA1 = new PaperFormat("DinA1",
            new Distance(594.6, DistanceUnit.MM),
            new Distance(840.9, DistanceUnit.MM));
    public static final PaperFormat DINA2 = new PaperFormat("DinA2",
            new Distance(420.45, DistanceUnit.MM),
            new Distance(594.6, DistanceUnit.MM));
    public static final PaperFormat DINA3 = new PaperFormat("DinA3",
            new Distance(297.3, DistanceUnit.MM),
            new Distance(420.45, DistanceUnit.MM));
    public static final PaperFormat DINA4 = new PaperFormat("DinA4",
            new Distance(210.22, DistanceUnit.MM),
            new Distance(297.3, DistanceUnit.MM));
    public static final PaperFormat DINA5 = new PaperFormat("DinA5",
            new Distance(148.65, DistanceUnit.MM),
            new Distance(210.22, DistanceUnit.MM));
    public static final PaperFormat DINA6 = new PaperFormat("DinA6",
            new Distance(105.11, DistanceUnit.MM),
            new Distance(148.65, DistanceUnit.MM));
    public static final PaperFormat DINA7 = new PaperFormat("DinA7",
            new Distance(74.33, DistanceUnit.MM),
            new Distance(105.11, DistanceUnit.MM));
    public static final PaperFormat DINA8 = new PaperFormat("DinA8",
            new Distance(52.56, DistanceUnit.MM),
            new Distance(74.33, DistanceUnit.MM));
    public static final PaperFormat DINA9 = new PaperFormat("DinA9",
            new Distance(37.16, DistanceUnit.MM),
            new Distance(52.56, DistanceUnit.MM));
    public static final PaperFormat DINA10 = new PaperFormat("DinA10",
            new Distance(26.28, DistanceUnit.MM),
            new Distance(37.16, DistanceUnit.MM));

    /**
     * The remaining formats are given in inches. Halfletter and Statement share the same 5.5 by
     * 8.5 size, and Ledger is Tabloid with width and height exchanged.
     */
    public static final PaperFormat MONARCH = new PaperFormat("Monarch",
            new Distance(3.875, DistanceUnit.INCH),
            new Distance(7.5, DistanceUnit.INCH));
    public static final PaperFormat BUSINESS = new PaperFormat("Business",
            new Distance(4.125, DistanceUnit.INCH),
            new Distance(9.5, DistanceUnit.INCH));
    public static final PaperFormat HALFLETTER = new PaperFormat("Halfletter",
            new Distance(5.5, DistanceUnit.INCH),
            new Distance(8.5, DistanceUnit.INCH));
    public static final PaperFormat STATEMENT = new PaperFormat("Statement",
            new Distance(5.5, DistanceUnit.INCH),
            new Distance(8.5, DistanceUnit.INCH));
    public static final PaperFormat EXECUTIVE = new PaperFormat("Executive",
            new Distance(7.25, DistanceUnit.INCH),
            new Distance(10.5, DistanceUnit.INCH));
    public static final PaperFormat NOTE = new PaperFormat("Note",
            new Distance(7.5, DistanceUnit.INCH),
            new Distance(10.0, DistanceUnit.INCH));
    public static final PaperFormat COMMERCIAL = new PaperFormat("Commercial",
            new Distance(8.0, DistanceUnit.INCH),
            new Distance(10.625, DistanceUnit.INCH));
    public static final PaperFormat LETTER = new PaperFormat("Letter",
            new Distance(8.5, DistanceUnit.INCH),
            new Distance(11.0, DistanceUnit.INCH));
    public static final PaperFormat FOOLSCAP = new PaperFormat("Foolscap",
            new Distance(8.5, DistanceUnit.INCH),
            new Distance(12.0, DistanceUnit.INCH));
    public static final PaperFormat LEGAL = new PaperFormat("Legal",
            new Distance(8.5, DistanceUnit.INCH),
            new Distance(14.0, DistanceUnit.INCH));
    public static final PaperFormat TABLOID = new PaperFormat("Tabloid",
            new Distance(11.0, DistanceUnit.INCH),
            new Distance(17.0, DistanceUnit.INCH));
    public static final PaperFormat LEDGER = new PaperFormat("Ledger",
            new Distance(17.0, DistanceUnit.INCH),
            new Distance(11.0, DistanceUnit.INCH));

    private String name;

    /**
     * Every instance, including landscape variants, is created here, so creating a PaperFormat
     * always registers it. The rectangle starts at 0.0, 0.0 and takes both sides converted to
     * points.
     */
    private PaperFormat(String name, Distance width, Distance height) {
        super(
                0.0,
                0.0,
                width.getValue(DistanceUnit.POINT),
                height.getValue(DistanceUnit.POINT));
        this.name = name;
        formats.put(name, this);
    }

    /**
     * Method to create a new PaperFormat from an existing one. If landscape is
     * true the format will be defined as a the format, but will have width and
     * height exchanged. The new formatname will be name + "Landscape".
     * @param name name
     * @param landscape landscape
     * @return PaperFormat a PaperFormat
     */
    public static PaperFormat getFormat(String name, boolean landscape) {
        // An unknown name yields null, and the landscape step is then skipped, so null is returned
        // whatever the flag.
        PaperFormat format = PaperFormat.getFormat(name);
        if (landscape && format != null) {
            // The stored sides are already in points, so they are wrapped as POINT distances and
            // swapped. The result is registered as name plus "Landscape", e.g. LetterLandscape,
            // and every such call builds a fresh object that replaces the previous entry of that
            // name.
            format = new PaperFormat(
                    name + "Landscape",
                    new Distance(format.getHeight(), DistanceUnit.POINT),
                    new Distance(format.getWidth(), DistanceUnit.POINT));
        }
        return format;
    }

    /**
     * @param name name
     * @return a PaperFormat
     */
    public static PaperFormat getFormat(String name) {
        // Hashtable.get throws NullPointerException for a null name. A name that is not
        // registered, including a landscape name not yet requested, gives null.
        return (PaperFormat) formats.get(name);
    }

    /**
     * @return Enumeration of the names of all defined formats
     */
    public static Enumeration getFormats() {
        return formats.keys();
    }

    /**
     * This provides the names of all formats defined , useful for generated
     * list of formats for a GUI.
     * @return Array of strings with names
     */
    public static String[] getFormatNames() {

        // The array is sized from the table before its keys are walked, and the names come in
        // Hashtable enumeration order, not in declaration order.
        String[] result = new String[formats.size()];

        int i = 0;
        for (Enumeration enumeration = formats.keys();
            enumeration.hasMoreElements();
            ) {
            result[i++] = (String) enumeration.nextElement();
        }

        return result;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

}
