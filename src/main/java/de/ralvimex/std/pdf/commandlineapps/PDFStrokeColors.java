/*
 * Reads one PDF, collects the stroke color of every path object on every page into a single set,
 * and prints the distinct colors between square brackets. main sets up error reporting and passes
 * the arguments to BeanCLParser, then runs doIt. Any throwable from doIt is reported as a fatal
 * error.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.objects.PDFPage;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Prints the stroke colors of all path objects of a PDF.
 *
 */
public class PDFStrokeColors {

	private String input;


	//------------------------------------------------------------------------
	// main
	//------------------------------------------------------------------------

	public static void main(String args[]) {
		PDFAppErrorDisplayDevice.initErrorManager(args, "PDFStrokeColors");

		PDFStrokeColors instance = new PDFStrokeColors();

		BeanCLParser.parseOptions(instance, args);

		try {

			instance.doIt();

		} catch (Throwable t) {
			ErrorManager.showError("PDFStrokeColors:" + t.getMessage(), ErrorManager.FATAL_EXIT, t);
		}
	}


	//------------------------------------------------------------------------
	// Constructor
	//------------------------------------------------------------------------

	public PDFStrokeColors() {
		// Default file name, kept until setInput replaces it.
		input = "input.pdf";
	}

	//------------------------------------------------------------------------
	// internal worker methods
	//------------------------------------------------------------------------

	public void doIt() throws Exception {

		File f = new File(input);
		// An unreadable input ends the process with status 1 before any PDF parsing starts.
		if (!f.canRead()) {
			System.out.println("input file '" + input + "' cannot be read");
			System.exit(1);
		}

		PDF pdf = new PDF(input);

		// Duplicates collapse through the colors' equals and hashCode, so a color used on many
		// pages is printed once.
		HashSet hs = new HashSet();

		for (int i=0; i< pdf.getPageCount(); i++) {

			// The loop asks for page numbers 1 through getPageCount, hence i+1.
			PDFPage page = pdf.getPage(i+1);
			// The same set goes in and comes back, so colors gather across all pages.
			hs = getStrokeColorsFromPathObjects(page, hs);
		}

		printColors(hs);
	}

	private HashSet getStrokeColorsFromPathObjects (PDFPage page, HashSet hs) throws PDFException {

		ContentObjectSequence content = page.getContentSequence();

		for(int i=0; i<content.size(); i++) {
			ContentObject obj = content.get(i);

			// Content objects that are not PathObject instances are skipped.
			if (obj instanceof PathObject) {
				PathObject path = (PathObject)obj;
				PathObject.PathDescriptor desc = path.getDescriptor();
				PDFColor color = desc.getStrokeColor();

				hs.add(color);
			}
		}

		return hs;
	}

	private void printColors (HashSet colors) {

		System.out.println("[");
		Iterator i = colors.iterator();
		while (i.hasNext()) {
			PDFColor color = (PDFColor)i.next();
			// Each line is the color's toString. The order follows HashSet iteration and is not
			// guaranteed to match page order.
			System.out.println(color);
		}
		System.out.println("]");
	}

	//------------------------------------------------------------------------
	// setter & getter
	//------------------------------------------------------------------------

	public String getInput() {
		return input;
	}

	public void setInput(String input) {
		this.input = input;
	}
}
