/*
 * Prints the page count of one PDF to standard output. When a single page width sizeH is given in
 * millimetres, each page whose media box width is near twice that width is counted as two pages.
 * parseOptions opens the PDF and converts sizeH to points, and doIt relies on both values.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.clp.CommandLineParserWrongArgumentTypeException;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.io.File;
import java.util.Enumeration;

public class PDFPagesCount extends PDFApp {

	private static final String PARAM_input = "input";
	private static final String PARAM_sizeH = "sizeH";
	private static final String ERROR = "error";
	
	private PDF pdf;
	/**
	 * Single-page width in points. The default 0.0 means no width was given.
	 */
	private double sizeH = 0.0;
	
	
	public static void main(String[] args) {
		new PDFPagesCount(args);
	}
	

	public PDFPagesCount(String[] args) {
		super(args);
	}

	
	@Override
	protected CommandLineParser createCommandLineParser() {

		CommandLineParser clp = super.createCommandLineParser();
		clp.put(PARAM_input, "Name of the pdf input file", String.class);
		clp.put(PARAM_sizeH, "Horizontal page size in mm", Double.class, new Double(0));
		return clp;

	}

	
	@Override
	protected void parseOptions(CommandLineParser clp, String[] args) throws CommandLineParserException, PDFException {

		super.parseOptions(clp, args);

		String input = (String)clp.get(PARAM_input);
		// A missing or empty input name is reported as a wrong argument type for the input option.
		if (null == input || input.equals("")) {
			throw new CommandLineParserWrongArgumentTypeException(PARAM_input);
		}
		File fInput = new File(input);

		// An unreadable file prints the message to stderr and "error" to stdout, then exits with
		// code 1.
		if (!fInput.canRead()) {
			System.err.println("file '" + input + "' cannot be read");
			System.out.println(ERROR);
			System.exit(1);
		}
		input = fInput.getAbsolutePath();
		this.pdf = new PDF(input);
		
		// For example, 210 mm becomes about 595.28 pt.
		Double s = (Double)clp.get(PARAM_sizeH);
		Distance d = new Distance(s,DistanceUnit.MM);
		this.sizeH = d.getValue(DistanceUnit.POINT);
		
	}

	
	@Override
	protected void doIt() throws Exception {
		
		// simply use the page count if the page size is not defined
		if (this.sizeH==0.0) {
			System.out.println(this.pdf.getPageCount());
			System.exit(0);
		}
		
		int pageCount = 0;
		Enumeration pages = this.pdf.getPages();
		while (pages.hasMoreElements()) {
			pageCount++;
			
			PDFPage page = (PDFPage)pages.nextElement();
			if (this.isDoublePage(page)) {
				pageCount++;
			}
		}
		System.out.println(pageCount);
	}
	
	
	/** 
	 * check if this is a double page by comparing the page width
	 * with the previous defined single page width.
	 */
	private boolean isDoublePage(PDFPage page) throws PDFInvalidObjectException {
		
		double pageSize = page.getMediaBox().getWidth();
		// Accepts widths strictly between 90% and 110% of two single pages. With sizeH 595.28 pt,
		// that is about 1071.5 to 1309.6 pt, so a 1190.55 pt page counts as two pages.
		double pageSizeMin = this.sizeH * 2 * 0.9;
		double pageSizeMax = this.sizeH * 2 * 1.1;
		
		
		if (pageSize>pageSizeMin && pageSize<pageSizeMax) {
			return true;
		}
		return false;
		
	}
	
	
	
}
