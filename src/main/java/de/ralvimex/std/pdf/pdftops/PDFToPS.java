/*
 * A command-line converter from PDF to PostScript. parseOptions reads the options and resolves the
 * output page size. It then opens the target stream, configures a PSOutputGraphics and starts the
 * document. getPageActions hands the inherited page loop three actions, for begin page, interpret
 * content and end page, and all three share that one PSOutputGraphics, so each page is written in
 * that order. EndPageAction closes the output in its finish step.
 */
package de.ralvimex.std.pdf.pdftops;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.commandlineapps.PageActionApp;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.pageaction.InterpreterAction;
import de.ralvimex.std.pdf.utilities.PDFLibConfig;
import de.ralvimex.std.pdf.utilities.PaperFormat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Converts a PDF file to a PostScript file.
 */

public class PDFToPS extends PageActionApp {
    private String outputFileName;
    private int languageLevel;
    /**
     * The one PostScript writer shared by all page actions; it is created in parseOptions, so
     * parseOptions must run before getPageActions.
     */
    private PSOutputGraphics psGraphics;
    private String ppdDevice;
    private String ppdSetting;
    private PDFRectangle outputPageSize;

    /**
     *     Constructor.
     */
    public PDFToPS(String[] args) {
        super(args);
    } // constructor

    /**
     *     Creates the CommandLineParser with the options this application accepts.
     */
    protected CommandLineParser createCommandLineParser() {
        CommandLineParser clp = super.createCommandLineParser();

        clp.put("languageLevel", "The language level of the target device",
                Integer.class, Integer.valueOf(3));
        // The default file name is the base name of the input with ".ps" added; the special name
        // pipe.dev sends the output to standard output.
        clp.put("output", "The PostScript file to print to or pipe.dev for stdout",
                String.class, getBaseName() + ".ps");
        clp.put("ppdDevice", "The target device created with the PPDReader",
                String.class, "");
        clp.put("ppdSetting", "The setting of the target device created with the PPDReader",
                String.class, "");
        clp.put("binary", "Produce binary postscript, which is more compact");
        clp.put("helpFormats", "Print a list of available formats",
        		Boolean.class);
        // Takes either a named paper format or a rectangle written as a PDF array, such as "[0 0
        // 595 842]".
        clp.put("outputFormat", "Format of the output page, see -helpFormats, or a rectangle in PDF notation " +
        		"This option is ignored if a pagesize is set in the ppd setting",
        		String.class, PDFLibConfig.getDefaultPaperFormat().getName());
        clp.put("center", "Center the output on the media",
        		Boolean.class);
        return clp;
    } // createCommandLineParser

    /**
     *     Interprets the options that the user gave on the command line.
     *
     * @param clp The CommandLineParser
     * @param args The array of command line options
     */
    protected void parseOptions(CommandLineParser clp, String[] args)
            throws CommandLineParserException, PDFException {

        super.parseOptions(clp, args);

        // When the format list is asked for, helpFormats ends the program, so no output file is
        // created.
        if ((Boolean) clp.get("helpFormats", Boolean.FALSE)) {
        	helpFormats();
        }

        outputFileName = (String) clp.get("output");
        ppdDevice = (String) clp.get("ppdDevice");
        ppdSetting = (String) clp.get("ppdSetting");
        languageLevel = ((Integer) clp.get("languageLevel")).intValue();
        boolean binary = ((Boolean) clp.get("binary", Boolean.FALSE)).booleanValue();
        boolean center = ((Boolean) clp.get("center", Boolean.FALSE)).booleanValue();

        String outputFormatAsString = (String) clp.get("outputFormat");
        // A named format is looked up first, with no fault tolerance. Only if no name matches is
        // the text parsed as a PDF object, and anything that is not a rectangle fails with an
        // exception naming the text.
        outputPageSize = PaperFormat.getFormat(outputFormatAsString, false); // Non fault tolerant
        if (outputPageSize==null) {
        	PDFObject outputPageSizeAsObject =  PDF.parseObject(outputFormatAsString);
        	if (!PDFRectangle.isInstance(outputPageSizeAsObject)) {
        		throw new PDFException ("Unknown output format: "+outputFormatAsString);
        	}
        	outputPageSize = PDFRectangle.getInstance(outputPageSizeAsObject);
        }
        OutputStream os;
        try {
            if (outputFileName.equals("pipe.dev")) {
                os = System.out;
            } else {
                os = new FileOutputStream(outputFileName);
            }
            // Every setting is applied before beginDocument, which starts the document output on
            // the chosen stream.
            psGraphics = new PSOutputGraphics(os, languageLevel);
            psGraphics.setDefaultPageSize(outputPageSize);
            psGraphics.setPPD(ppdDevice, ppdSetting);
            psGraphics.setBinary(binary);
            psGraphics.setCenter(center);
            psGraphics.beginDocument();
        } catch (IOException ioe) {
            // A file that cannot be opened is rethrown as a PDF I/O exception with the original
            // cause kept.
            throw new PDFIOException("Can not create PSOutput", ioe);
        }
    } // parseOptions

    Vector pageActions = null;
    /**
     * This method returns the enumeration of pageActions. This enumeration is used by the mainPageLoop.
     *
     * @return An enumeration of PDFPageAction objects.
     */

    protected Enumeration getPageActions() {
        // The actions are built on the first call only, so every page reuses the same three
        // instances; each call returns a new enumeration over them, in begin, interpret, end
        // order.
        if (pageActions == null) {
            pageActions = new Vector();
            pageActions.addElement(new BeginPageAction(psGraphics));
            pageActions.addElement(new InterpreterAction(psGraphics));
            pageActions.addElement(new EndPageAction(psGraphics));
        }
        return pageActions.elements(); // Restart enumeration by creating a new one
    } // getPageActions

	/**
	 * Prints all format names to standard error, separated by commas, then exits with status 1.
	 */
	private static void helpFormats() {
		Enumeration enumeration = PaperFormat.getFormats();
		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();
			System.err.print(key);
			if (enumeration.hasMoreElements()) {
				System.err.print(", ");
			}
		}
		System.err.println();
		System.exit(1);
	}

    public static void main(String[] args) {
        // Constructing the application with its arguments is all that main does.
        new PDFToPS(args);
    } // main
} // PDFToPS
