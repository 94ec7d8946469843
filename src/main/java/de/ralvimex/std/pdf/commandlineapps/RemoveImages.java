package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.pdf.pageaction.RemoveImageAction;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Removes all use of image XObjects.
 */
public class RemoveImages extends PageInfoActionApp {
    /**
     * @serial
     */
    private String outputName;

    /**
     * Create a new application for {@link RemoveImages}
     * 
     * @param args the commandline arguments
     */
    public RemoveImages(String[] args) {
        super(args);
    }

    /**
     * Add the option -output.
     */
    protected de.ralvimex.std.clp.CommandLineParser createCommandLineParser() {
        de.ralvimex.std.clp.CommandLineParser clp = super.createCommandLineParser();
        // The default output name is the base name plus ".pdf".
        clp.put("output", "Name of the output file without images", String.class, this.getBaseName() + ".pdf");
        return clp;
    }

    /**
     * Parse the option -output.
     */
    protected void parseOptions(de.ralvimex.std.clp.CommandLineParser clp, String[] args)
            throws de.ralvimex.std.clp.CommandLineParserException, de.ralvimex.std.pdf.PDFException {

        super.parseOptions(clp, args);
        outputName = (String) clp.get("output");
    }

    /**
     * Local field to cache the pageactions. Only needed as long as
     * {@link #getPageInfoActions()} does not create a new instance every time.
     */
    Vector pageActions = null;

    /**
     * Create the PageAction.
     */
    protected Enumeration getPageInfoActions() {
        // Cached because processPDF calls this once per page and again for finish(); all calls
        // must see the same RemoveImageAction. It is built lazily and reads outputName, so it must
        // not run before parseOptions.
        if (pageActions == null) {
            pageActions = new Vector();
            pageActions.addElement(new RemoveImageAction(pdf, outputName));
        }
        return pageActions.elements();
    }

    /**
     * Left empty so the result dictionary is not printed.
     */
    protected void writeInfo() {
    }

    // --- MAIN ---

    /**
     * Create the application and let run
     */
    public static void main(String[] args) {
        new RemoveImages(args);
    }
}
