/*
 * Runs the inherited page-info command-line application with one page action, a
 * CopyInterpreterPageAction, and with its info output turned off. The parser and option hooks only
 * pass through to the superclass, so the options are the inherited ones.
 */
package de.ralvimex.std.pdf.tests;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.commandlineapps.PageInfoActionApp;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Testapplikation, um die Arbeit des PDFCopyInterpreters zu begutachten.
 *
 * @see CopyInterpreterPageAction
 */
public class CopyInterpreterTest extends PageInfoActionApp {
    /** 
     * Erzeugt eine neue Applikationsinstanz.
     */
    public CopyInterpreterTest(String[] args) {
	super(args);
    }

    protected CommandLineParser createCommandLineParser() {
	return super.createCommandLineParser();
    }


    protected void parseOptions(CommandLineParser clp, String[] args)
					     throws CommandLineParserException,
							PDFException
    {
	super.parseOptions(clp, args);
    }


    /**
     * Left empty so this application prints no page information of its own.
     */
    protected void writeInfo() {
	// DO NOTHING;
    }


    Vector pageActions = null;

    protected Enumeration getPageInfoActions() {
	// The vector is built on the first call only; later calls enumerate the same one-element
	// vector.
	if (pageActions == null) {
	    pageActions = new Vector();

	    pageActions.addElement(new CopyInterpreterPageAction());
	}
	return pageActions.elements();
    }

    public static void main(String[] args) {
	new CopyInterpreterTest(args);
    }
}
