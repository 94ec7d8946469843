package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.pageaction.SavePageAction;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This application saves the pages in the specified filenames from 1 to n (or s
 * , if s is specified in the command line options.)
 */
public class SplitPages extends PageActionApp {
    /**
     * the list of active PageActions.
     * @serial
     */
    Vector pageActions;

    /**
     * Create a new {@link SplitPages} application.
     */
    public SplitPages(String[] args) {
        super(args);
    }

    /**
     * Add the options -omitpagenumber, -output and -startpagenum.
     */
    protected de.ralvimex.std.clp.CommandLineParser createCommandLineParser() {
        de.ralvimex.std.clp.CommandLineParser clp = super.createCommandLineParser();

        // Defaults to false; the help text limits it to single-page input.
        clp.put("omitpagenumber", "if input pdf has only one page, generate the output filename without page number",
                Boolean.class, Boolean.FALSE);
        // Defaults to the input's base name.
        clp.put("output", "basename of the outputfiles", String.class, getBaseName());
        // Defaults to 1, the number used in the first output file name.
        clp.put("startpagenum", "page number of the first filename", Integer.class, Integer.valueOf(1));
        return clp;
    }

    /**
     * Parse the options -omitpagenumber, -output and -startpagenum.
     */
    protected void parseOptions(de.ralvimex.std.clp.CommandLineParser clp, String[] args)
            throws de.ralvimex.std.clp.CommandLineParserException, PDFException {
        super.parseOptions(clp, args);
        pageActions = new Vector();
        String baseName = (String) clp.get("output");
        Boolean ignorepagenumber = (Boolean) clp.get("omitpagenumber");

        Integer startPageNum = (Integer) clp.get("startpagenum");
        // One SavePageAction handles every page. Its creator string is the base name followed by
        // the revision tag.
        pageActions.addElement(new SavePageAction(baseName, startPageNum.intValue(), getBaseName() + " " + "$Revision: 1.7 $", ignorepagenumber
                .booleanValue()));
    }

    /**
     * Return the elements of the pageActions.
     */
    protected Enumeration getPageActions() {
        // pageActions is only set in parseOptions, so calling this earlier fails on null.
        return pageActions.elements();
    }

    /**
     * Create and start this application
     */
    public static void main(String[] args) {
        new SplitPages(args);
    }
}
