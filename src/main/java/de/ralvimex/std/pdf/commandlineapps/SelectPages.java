package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.pageaction.SaveRangeAction;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Select a range of pages. This application uses a {@link SaveRangeAction} and
 * works with any filenames and range strings.
 * 
 */
public class SelectPages extends PageActionApp {
    /**
     * list of {@link PageAction}s we apply on every page.
     * 
     * @serial
     */
    Vector pageActions;

    /**
     * Create a new SelectPages application.
     */
    public SelectPages(String[] args) {
        super(args);
    }

    /**
     * Add the option -output.
     */
    protected de.ralvimex.std.clp.CommandLineParser createCommandLineParser() {
        de.ralvimex.std.clp.CommandLineParser clp = super.createCommandLineParser();
        // The default is the fixed name "Output.pdf", whatever the input file is called.
        clp.put("output", "name of the outputfile", String.class, "Output.pdf");
        return clp;
    }

    /**
     * Parse the option -output.
     */
    protected void parseOptions(de.ralvimex.std.clp.CommandLineParser clp, String[] args)
            throws de.ralvimex.std.clp.CommandLineParserException, PDFException {

        super.parseOptions(clp, args);
        pageActions = new Vector();
        String output = (String) clp.get("output");
        // One SaveRangeAction serves the whole run. Its creator string is the base name followed
        // by the revision tag.
        pageActions.addElement(new SaveRangeAction(output, getBaseName() + " " + "$Revision: 1.4 $", false));
    }

    /**
     * Return the elements of the pageActions.
     * 
     * @return {@link #pageActions}.elements()
     */
    protected Enumeration getPageActions() {
        // pageActions is only set in parseOptions, so calling this earlier fails on null.
        return pageActions.elements();
    }

    /**
     * Create the application and let run.
     */
    public static void main(String[] args) {
        new SelectPages(args);
    }
}
