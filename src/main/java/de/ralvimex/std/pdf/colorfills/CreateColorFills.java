/*
 * Builds a one-page PDF whose whole page is filled with one color, described by a color semantic
 * file and a list of levels given on the command line. handleOptions stores the parsed options in
 * static fields, and main then reads them, so it must run first. main loads the semantic and cuts
 * the level list down to the number of colorants. It then drops each negative level together with
 * its colorant, sets a 1 cm square page, fills it in a Separation or DeviceN space, sets info
 * entries, and writes to a file or stdout.
 */
package de.ralvimex.std.pdf.colorfills;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserMissingArgumentException;
import de.ralvimex.std.clp.CommandLineParserUnknownOptionException;
import de.ralvimex.std.clp.CommandLineParserWrongArgumentTypeException;
import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFACColorSemantic;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFExtGState;
import de.ralvimex.std.pdf.objects.PDFInfoDictionary;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFString;

import java.io.IOException;

/**
 * Take an ArtCom Color Space and a series of "color levels" and create a colorfill PDF.
 *
 */
class CreateColorFills
{
	/** RCS revision identifier */
	private static final String        rcsID = "$Header: /cvs/bits/java/de/ralvimex/std/pdf/colorfills/CreateColorFills.java,v 1.22 2017-08-04 10:04:44 dev Exp $";

	/**
	 * Set by option -d, with 0 when it is absent; compared against DEBUG_EXCEPTIONS.
	 */
	private static int debugLevel = 0;
	
	private static final int DEBUG_EXCEPTIONS = 3;
	
	private static void handleError ( Exception e )
	{
		// At debug level 3 or higher the exception itself is passed along, so its details are
		// shown as well.
		if (debugLevel >= DEBUG_EXCEPTIONS) ErrorManager.showError(getMessage(e.getMessage()), ErrorManager.FATAL_EXIT, e);
		else ErrorManager.showError(getMessage(e.getMessage()), ErrorManager.FATAL_EXIT);
		System.exit(1);
	}

	//-----------------------------------------------------------------------------
	// Message Handling
	//-----------------------------------------------------------------------------
	/** message catalogue (resource bundle) */
	private static MessageCatalogue msgCat = new MessageCatalogue("de.ralvimex.std.pdf.colorfills");

	/** get a message from the catalogue */
	protected static String getMessage ( String key )
	{
		// A throwaway instance supplies the class, and its name prefixes the key so that keys are
		// looked up per class in the shared catalogue.
		String     cname = ArtCom.getClassName(new CreateColorFills().getClass());
		key = cname + "." + key;
		return msgCat.getMessage(key);
	}

	/** get a message from the catalogue, formatted with the arguments supplied */
	protected static String getMessage ( String key, Object[] args )
	{

		String     cname = ArtCom.getClassName(new CreateColorFills().getClass());
		key = cname + "." + key;
		return msgCat.getMessage(key, args);
	}

	//-----------------------------------------------------------------------------
	// Command Line Parameter Handling
	//-----------------------------------------------------------------------------

	/** print usage hint and terminate */
	private static void usage()
	{
		// The revision string is passed as a format argument of the catalogue text.
		System.err.println(getMessage("UsageVersion", new Object[]
			{ "$Revision: 1.22 $" }));
		System.err.println(getMessage("UsageHead"));
		System.err.println(getMessage("UsageOptionA"));
		System.err.println(getMessage("UsageOptionD"));
		System.err.println(getMessage("UsageOptionL"));
		System.err.println(getMessage("UsageOptionO"));
		System.err.println(getMessage("UsageOptionV"));
		System.exit(1);
	}

	/** filename or null if stdout */
	private static String fileName = null;
	/**
	 * Path of the color semantic file from option -a; it is required.
	 */
	private static String acsFile = null;
	/**
	 * Levels parsed from option -l; required, and must parse as a PDF array.
	 */
	private static PDFArray colorLevels = null;

	/**
	 * Set by -v; the progress message at 160 is printed without a newline and completed at 242.
	 */
	private static boolean verbose = false;
	
	/** handle command line options and arguments */
	private static void handleOptions ( String[] args )
	{
		// Each option is registered with its usage text and the type the parser converts its
		// argument to.
		CommandLineParser clp = new CommandLineParser();

		clp.put("a", getMessage("UsageOptionA"), String.class);
		clp.put("d", getMessage("UsageOptionD"), Integer.class);
		clp.put("l", getMessage("UsageOptionL"), String.class);
		clp.put("o", getMessage("UsageOptionO"), String.class);
		clp.put("v", getMessage("UsageOptionV"), Boolean.class);
		try {
			clp.parse(args);
			// Absent options fall back to these defaults: -d to 0, -v to false, and -a, -o, -l to
			// null.
			debugLevel = ((Integer)clp.get("d", Integer.valueOf(0))).intValue();
			verbose = ((Boolean)clp.get("v", Boolean.FALSE)).booleanValue();
			acsFile = ((String)clp.get("a", null));
			fileName = ((String)clp.get("o", null));
			String colorLevelsString = ((String)clp.get("l", null));
			// terminate the object for the parser
			colorLevelsString += " endobj";
			try {
				// A value such as "[0.2 0.8 -1]" is parsed here after " endobj" has been appended
				// to it.
				PDFObject optobj = PDF.parseObject(colorLevelsString);
				// A non-array, such as a single number like "0.5", is rejected, and usage is
				// shown.
				if (!(optobj instanceof PDFArray)) {
					System.err.println("Error: Wrong argument type for " + colorLevelsString);
					usage();
				}
				colorLevels = (PDFArray)optobj;				
			} catch (Exception e) {
				// probably parsing error: just show a usage
				e.printStackTrace();
				// Any exception from parsing prints its stack trace and then the usage text.
				usage();
			}			
		} catch ( CommandLineParserUnknownOptionException e1 ) {
			usage();
		} catch ( CommandLineParserMissingArgumentException e2 ) {
			// The exception message carries the option that lacked an argument.
			System.err.println("Error: Missing argument of option " + e2.getMessage());
			usage();
		} catch ( CommandLineParserWrongArgumentTypeException e3 ) {
			System.err.println("Error: Wrong argument type for " + e3.getMessage());
			usage();
		}
		
		// The trace runs before the required-value checks, so missing values still show up in it.
		Trace.traceln("acsFile", acsFile);
		Trace.traceln("fileName", fileName);
		Trace.traceln("debugLevel", debugLevel);
		Trace.traceln("colorLevels", colorLevels);
		Trace.traceln("verbose", verbose);
		
		// Both required inputs are checked here and reported as fatal errors.
		if (acsFile == null) ErrorManager.showError(getMessage("NoACS_File"), ErrorManager.FATAL_EXIT);
		if (colorLevels == null) ErrorManager.showError(getMessage("NoColorLevels"), ErrorManager.FATAL_EXIT);

	}


	// main program
	public static void main(String[] args)
	{
		// Installed display devices are removed before any error can be reported.
		ErrorManager.removeAllErrorDisplayDevices();
		handleOptions(args);
	
		PDF p = new PDF();

		PDFPage page1 = null;

		if (verbose) System.err.print("Creating colorfill from acs-file " + acsFile + " with colorlevels " + colorLevels);
		
		try {
			// A new document is expected to provide page 1; failure to get it is reported as
			// fatal.
			page1 = p.getPage(1);
		} catch (PDFInvalidObjectException pdfe) {
			ErrorManager.showError(getMessage("ErrorNoPage1"), ErrorManager.FATAL_EXIT, pdfe);
		}
		
		PDFACColorSemantic sem = null;
		try {
			// Loads the colorants from the file; an IOException is reported with the file name.
			sem = new PDFACColorSemantic(acsFile);
		} catch (IOException ioe) {
			ErrorManager.showError(getMessage("CantOpenInput", new Object[] { acsFile }), ErrorManager.FATAL_EXIT, ioe);
		}
		
		// if the ACS contains more Levels than supplied, fail
		if (sem.size() > colorLevels.size()) ErrorManager.showError(getMessage("TooFewColorLevels", new Object[] { Integer.valueOf(sem.size()), Integer.valueOf(colorLevels.size()) }), ErrorManager.FATAL_EXIT);  
		
		// By this point at least as many levels as colorants are known to exist, since fewer fail
		// just above.
		try {
			boolean overprintingNeeded = false;
			// Working list for the fill; e.g. 2 colorants and levels [0.3 0.7 0.9] are cut to [0.3
			// 0.7].
			PDFArray colorLevelsToUse = new PDFArray(colorLevels);
			// levels beyond the number of colorants are not used
			while (colorLevelsToUse.size() > sem.size()) colorLevelsToUse.removeElementAt(colorLevelsToUse.size() - 1);
			// remove levels less than 0
			for (int i = 0; i < colorLevelsToUse.size(); i++) {
				PDFObject o = colorLevelsToUse.get(i);
				// Any non-numeric entry aborts through the PDFException handler below.
				if (!(o instanceof PDFNumber)) throw new PDFException("Color levels must be numbers!");
				PDFNumber n = (PDFNumber)o;
				double v = n.getDouble();
				if ( v < 0.0 ) {
					colorLevelsToUse.removeElementAt(i);
					// Removing colorant i as well keeps level n matched to colorant n.
					sem.remove(i);
					// The next element has shifted down to index i, so it is checked next; e.g.
					// [0.5 -1 0.2] ends as [0.5 0.2], with the second colorant removed.
					i--;
					overprintingNeeded = true;
				}
			}

			// 1 cm x 1 cm
			PDFRectangle mediaBox = new PDFRectangle(0.0, 0.0, 28.346456692913385, 28.346456692913385);
			// The box side of 28.3465 points equals 72/2.54, i.e. one centimeter in PDF units of
			// 1/72 inch.
			page1.setMediaBox(mediaBox);
			ContentGenerator g = page1.getForegroundGraphics(p);
			// Overprinting is turned on only when a colorant was dropped, so the fill leaves those
			// colorants untouched rather than knocking them out.
			if (overprintingNeeded) {
				PDFExtGState gs = new PDFExtGState();
				gs.setop(PDFBoolean.TRUE);
				g.setGState(gs);
			}
			// A single remaining colorant is written as a Separation space, more than one as
			// DeviceN; the color set next must have one level per colorant. Colors in these spaces
			// are set with scn (sc takes device, CIE-based and Indexed colors only).
			if (sem.size() == 1) g.setFillingColorSpace(sem.getPDFSeparationColorSpace());
			else g.setFillingColorSpace(sem.getPDFDeviceNColorSpace());
			// The remaining levels become the operands of the fill color, one per remaining
			// colorant.
			g.setSpecialFillingColor(null, colorLevelsToUse);
			// The rectangle covers the whole media box, so the fill colors the entire page.
			g.rectangle(mediaBox);
			g.fill();
			// Closes the page content after the fill.
			g.close();
			
		} catch (PDFException e) {
			// Non-numeric levels and other PDF errors while building the page are reported as
			// fatal.
			ErrorManager.showError(getMessage("PDFException", new Object[] { e.getMessage() }), ErrorManager.FATAL_EXIT, e);
		}
		
		try {
			PDFInfoDictionary info = p.getInfoDictionary();
			// The creator entry carries the fixed revision identifier.
			info.setCreator(new PDFString("$Id: CreateColorFills.java,v 1.22 2017-08-04 10:04:44 dev Exp $"));
			info.setSubject(new PDFString(fileName != null ? fileName : "stdout"));
			// The title shows the levels as given on the command line, not the trimmed list used
			// for the fill.
			info.setTitle(new PDFString("Colorfill created from " + acsFile + " with the colorlevels " + colorLevels));
		} catch (PDFException e) {
			// A failure here is only a warning; the PDF is still written.
			ErrorManager.showError("could not get info", ErrorManager.WARNING, e);
		}
			
		// write PDF
		try {
			// Without -o the PDF goes to standard output.
			if ( fileName == null ) {
				p.writeToStream(System.out);
			} else {
				p.writeToFile(fileName);
			}
		} catch (PDFException pdfe) {
			// Both failure kinds share one message; fileName is null there when stdout was the
			// target.
			ErrorManager.showError(getMessage("CantOpenOutput", new Object[] { fileName }), ErrorManager.FATAL_EXIT, pdfe);
		} catch (IOException ioe) {
			ErrorManager.showError(getMessage("CantOpenOutput", new Object[] { fileName }), ErrorManager.FATAL_EXIT, ioe);
		}
		
		if (verbose) System.err.println(" to " + (fileName != null ? "file " + fileName : "stdout") + " -- finished.");

		// Explicit exit with status 0 after a successful write.
		System.exit(0);
	}

}
