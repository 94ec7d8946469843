package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.pdf.pageaction.RotatePageAction;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Rotates a page for a given degree 90 180 270 and saved the newly generated
 * pdf file.
 */
public class RotatePages extends PageActionApp {
    /**
     * The pagesactions required for this application. For ever page do this.
     * @serial
     */
    Vector pageActions;

    /**
     * construct a new application.
     * 
     * @param args the commandline arguments
     */
    public RotatePages(String[] args) {
        super(args);
    }

    /**
     * This method overwrites the superclass method and extendes it with the
     * possibliity to parse the amount of rotation the page needs to suffer.
     */
    protected de.ralvimex.std.clp.CommandLineParser createCommandLineParser() {
        de.ralvimex.std.clp.CommandLineParser clp = super.createCommandLineParser();
        // Defaults to 90.
        clp.put("rotate", "either 90, 180 or 270 [counterclockwise]", Integer.class, Integer.valueOf(90));
        return clp;
    }

    /**
     * Parse the option -rotate. It is checked if the value is valid.
     */
    protected void parseOptions(de.ralvimex.std.clp.CommandLineParser clp, String[] args)
            throws de.ralvimex.std.clp.CommandLineParserException, de.ralvimex.std.pdf.PDFException {
        super.parseOptions(clp, args);
        pageActions = new Vector();
        int rotate = ((Integer) clp.get("rotate")).intValue();
        // Degrees map to RotatePageAction arguments: 90 to 2, 180 to 3, 270 to 1. Any other value,
        // such as 0, 360 or a negative, throws before any page is touched.
        if (rotate == 90)
            pageActions.addElement(new RotatePageAction(2));
        else if (rotate == 180)
            pageActions.addElement(new RotatePageAction(3));
        else if (rotate == 270)
            pageActions.addElement(new RotatePageAction(1));
        else
            throw new de.ralvimex.std.clp.CommandLineParserWrongArgumentTypeException("Rotation must be either 90, 180 or 270");
    }

    /**
     * Return the elements of the pageActions.
     */
    protected Enumeration getPageActions() {
        // pageActions is only set in parseOptions, so calling this earlier fails on null.
        return pageActions.elements();
    }

    // --- MAIN ---

    /**
     * Create the application and let run.
     */
    public static void main(String[] args) {
        new RotatePages(args);
    }

}
