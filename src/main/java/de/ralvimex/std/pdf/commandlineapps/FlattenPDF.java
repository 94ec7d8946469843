/*
 * Command-line app that runs a single flattening page action over the input and writes the result
 * as a new PDF instead of a text report. The inherited parser is extended with an output file name
 * and a force flag; the file name defaults to the base name plus ".pdf". Both options must be
 * parsed before getPageInfoActions first runs, because the action receives their values when it is
 * created.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.pageaction.FlattenFormXObjectsAction;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This task produces an output pdf with flattened XObjects.
 */
public class FlattenPDF extends PageInfoActionApp {
    Boolean force = Boolean.valueOf(false);
    private String outputName;

    public FlattenPDF(String[] args) {
        super(args);
    }

    protected CommandLineParser createCommandLineParser() {
        CommandLineParser clp = super.createCommandLineParser();
        clp.put("output", "Name of the flattened output",
            String.class, getBaseName() + ".pdf");
        clp.put("force", "Flatten all xobject, even if transparency may be destroyed. Be careful when using this flag.");
        return clp;
    }

    protected void parseOptions(CommandLineParser clp, String[] args)
            throws CommandLineParserException, PDFException {
        super.parseOptions(clp, args);
        outputName = (String) clp.get("output");
        force = (Boolean) clp.get("force");
    }

    Vector pageActions = null;

    protected Enumeration getPageInfoActions() {
        // The action list is built once and reused. A setForce call after this point does not
        // reach the action already created, which keeps the immutable Boolean it was given.
        if (pageActions == null) {
            pageActions = new Vector();
            pageActions.addElement(new FlattenFormXObjectsAction(outputName, force));
        }
        return pageActions.elements();
    }

    protected void writeInfo() {
        // This task produces only a pdf, no text.
    }

    public Boolean getForce() {
        return force;
    }

    public void setForce(Boolean flag) {
        force = flag;
    }

    public static void main(String[] args) {
        new FlattenPDF(args);
    }
}
