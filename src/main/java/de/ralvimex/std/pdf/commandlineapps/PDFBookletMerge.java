/*
 * Joins two PDF files: the pages of the first stay as they are, and the pages of the second are
 * appended from last to first, each turned by 180 degrees. parseOptions opens both inputs and
 * checks the output path, exiting through showError on problems. doIt then appends the rotated
 * pages to the first document and writes a copy to the output file.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.clp.CommandLineParserWrongArgumentTypeException;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;

import java.io.File;
import java.io.IOException;

public class PDFBookletMerge extends PDFApp {
	
	private static final String PARAM_FILE_1 = "pdf1";
	private static final String PARAM_FILE_2 = "pdf2";
	private static final String PARAM_OUTPUT = "output";
	private static final String CHAR_QUOTATION_MARK = "'";
	
	private PDF pdf1, pdf2;
	private String output;

	public PDFBookletMerge(String[] args) {
		super(args);
	}
	
	protected CommandLineParser createCommandLineParser() {		
		CommandLineParser clp = super.createCommandLineParser();		
		clp.setUsageText("This program concats the pages from two PDF files (usually booklets).\n" 
						+ "The pages from the first PDF are copied to the output unchanged.\n"
						+ "The pages from the second PDF are attached in reverse order and\n"
						+ "each rotated by 180" + (char)176 + ". The result is a booklet which you can start\n"
						+ "reading either from the first page, or you can flip the booklet and\n"
						+ "start reading it from the last page.\n"
	            );		
				
		clp.put(PDFBookletMerge.PARAM_FILE_1, "Name of the first input pdf file", String.class);
		clp.put(PDFBookletMerge.PARAM_FILE_2, "Name of the second input pdf file", String.class);			
		clp.put(PDFBookletMerge.PARAM_OUTPUT, "Name of the output pdf file", String.class);
		return clp;
	}	
	
	protected void parseOptions(CommandLineParser clp, String[] args) throws CommandLineParserException, PDFException 
	{		
		super.parseOptions(clp, args);
		String input1 = (String) clp.get(PDFBookletMerge.PARAM_FILE_1);
		
		// A missing or empty name becomes a parser exception, while unreadable or unopenable files
		// exit with status 1 through showError.
		if (input1 == null || input1.equals("")) {
			throw new CommandLineParserWrongArgumentTypeException(PDFBookletMerge.PARAM_FILE_1);
		}
		
        File fInput1 = new File(input1);
		
        if (!fInput1.canRead()){
        	showError(null, "file " + getStr(input1) + " cannot be read");
        }

        try {
			pdf1 = new PDF(fInput1.getCanonicalPath());
		} catch (IOException e) {
			showError(null, "file " + getStr(input1) + " cannot be open" );
		}
		
        
		String input2 =  (String) clp.get(PDFBookletMerge.PARAM_FILE_2);
		
		if (input2 == null || input2.equals("")) {
			throw new CommandLineParserWrongArgumentTypeException(PDFBookletMerge.PARAM_FILE_2);
		}
		
        File fInput2 = new File(input2);
		
        if (!fInput2.canRead()){
        	showError(null, "file " + getStr(input2) + " cannot be read");
        }
        
        try {
			pdf2 = new PDF(fInput2.getCanonicalPath());
		} catch (IOException e) {
			showError(null, "file " + getStr(input2) + " cannot be open" );
		}
		
        
        output =  (String) clp.get(PDFBookletMerge.PARAM_OUTPUT);
        
        if (output == null || output.equals("")) {
			throw new CommandLineParserWrongArgumentTypeException(PDFBookletMerge.PARAM_OUTPUT);
		}
        
        // The output name is compared with the input names as typed on the command line.
        if (output.equals(input1) || output.equals(input2)) {
        	showError(null, "input file and output file cannot be the same");
        }
        
        File fOutput = new File(output);		
        
        File outputDir = fOutput.getParentFile();
        // A bare file name has no parent, so the writability check runs only when the output path
        // names a directory.
        if (outputDir != null) {
        	if (!outputDir.canWrite()) {
        		showError(null, "file " + getStr(output) + " cannot be written");
        	}		                	
        }        
	}

	@Override
	protected void doIt() throws Exception {
		int countPagesPDF2 = pdf2.getPageCount();
		// Walks the second document backwards, e.g. with 3 pages it appends 3, then 2, then 1. The
		// first document is the one written, so its pages stay at the front.
		for(int pageGroup = countPagesPDF2; pageGroup > 0; pageGroup--) {
			PDFPage page2 = pdf2.getPage(pageGroup);
			
			page2 = this.rotatePage(page2);
			pdf1.appendPage(page2);
		}
		pdf1.writeCopyToFile(output);

	}
	
	private PDFPage rotatePage(PDFPage page) {
		try {
		    PDFRectangle mediaBox = page.getMediaBox ();                    

		    ContentObjectSequence newContent = new ContentObjectSequence (null);

		    // The matrix maps (x, y) to (width - x, height - y), a half turn that keeps the media
		    // box covered; for example, (0, 0) goes to (width, height).
		    CTM transformation = new CTM (
                    -1, 0, 
                    0, -1, 
                    mediaBox.getWidth (), 
                    mediaBox.getHeight ());

		    // The old content becomes one form XObject carrying the transform. The same page
		    // object is changed in place and returned.
		    XObject newXObject = page.convertToFormXObject ();
		    newXObject.getGState ().concat (transformation);
		    newContent.add (newXObject);
		    page.setContentSequence (newContent);

		} catch (PDFException e) {
			showError(e, "error when rotating the page");
		}
					
		return page;
	}
	
	private String getStr(String in) {
		return CHAR_QUOTATION_MARK + in + CHAR_QUOTATION_MARK;
	}
	
	/**
	 * Prints the message and the exception cause's message, then exits with status 1, so main's
	 * "ok" is never reached after it.
	 */
	private void showError(Exception e, String s) {
		if (s != null) {
			System.err.println(s);
		}
		if (e != null) {
			if (e.getCause() != null) {
				System.err.println(e.getCause().getMessage());
			}
		}
		System.exit(1);
	}
	
	public static void main(String[] args) {
		new PDFBookletMerge(args);
		System.out.println("ok");
	}

}
