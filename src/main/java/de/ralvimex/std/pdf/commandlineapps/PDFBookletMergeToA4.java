/*
 * Concatenates two PDF files into a new document and scales pages uniformly to fit one chosen
 * master page. doIt first scans both inputs, taken as one run of pages, for the media box closest
 * to A4. It then copies each page through scalePage into the output, removes the output's initial
 * page, copies output intent and application info from the first input and writes the file.
 * parseOptions must run first, because it opens both inputs and creates the empty output document.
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
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;

import java.io.File;
import java.io.IOException;

public class PDFBookletMergeToA4 extends PDFApp
{

	private static final String PARAM_input1 = "input1";
	private static final String PARAM_input2 = "input2";
	private static final String PARAM_output = "output";
	
	private PDF inputPDF1, inputPDF2, outputPDF;
	private String output;

	public PDFBookletMergeToA4(String[] args) {
		super(args);
	}
	
	protected CommandLineParser createCommandLineParser()
	{		
		final CommandLineParser clp = super.createCommandLineParser();		
		clp.setUsageText("This program concats the pages from two PDF files (usually booklets).\n" 
						+ "While doing so, it scales all pages to the same size. To choose the size of\n"
						+ "the output pages, the program first searches all pages of both input PDFs\n"
						+ "for the MediaBox which is closest to A4 format, taking this MediaBox as a\n"
						+ "master for the size of all other pages. When scaling pages, they are always\n"
						+ "scaled in horizontal and vertical direction by the same factor, so that the\n"
						+ "new MediaBox of each page fits into the master MediaBox.\n"
	            );
				
		clp.put(PARAM_input1, 
				"Pathname of the first input pdf file. Creator, OutputIntent and similar\n"
				+ "page independent information will be copied from this pdf to the output pdf.",
				String.class);
		clp.put(PARAM_input2, "Pathname of the second input pdf file.", String.class);			
		clp.put(PARAM_output, "Pathname of the output pdf file.", String.class);
		return clp;
	}	
	
	protected void parseOptions(CommandLineParser clp, String[] args) throws CommandLineParserException, PDFException 
	{		
		super.parseOptions(clp, args);
		final String input1 = (String) clp.get(PARAM_input1);
		
		// A missing name becomes a parser exception; unreadable files and an output name equal to
		// an input name end the process through showError.
		if (input1 == null || input1.equals("")) {
			throw new CommandLineParserWrongArgumentTypeException(PARAM_input1);
		}
		
        File fInput1 = new File(input1);
		
        if (!fInput1.canRead()){
        	showError(null, "file '" + input1 + "' cannot be read");
        }

        try {
			inputPDF1 = new PDF(fInput1.getCanonicalPath());
		} catch (IOException e) {
			showError(null, "file '" + input1 + "' cannot be open" );
		}
		
        
		final String input2 =  (String) clp.get(PARAM_input2);
		
		if (input2 == null || input2.equals("")) {
			throw new CommandLineParserWrongArgumentTypeException(PARAM_input2);
		}
		
        final File fInput2 = new File(input2);
		
        if (!fInput2.canRead()) {
        	showError(null, "file '" + input2 + "' cannot be read");
        }
        
        try {
			inputPDF2 = new PDF(fInput2.getCanonicalPath());
		} catch (final IOException e) {
			showError(null, "file '" + input2 + "' cannot be open" );
		}
		
        
        output =  (String) clp.get(PARAM_output);
        
        if (output == null || output.equals("")) {
			throw new CommandLineParserWrongArgumentTypeException(PARAM_output);
		}
        
        if (output.equals(input1) || output.equals(input2)) {
        	showError(null, "input file and output file cannot be the same");
        }
        
        outputPDF = new PDF();
	}
	
	/**
	 * A4 in points: 210 mm and 297 mm multiplied by 72 / 25.4.
	 */
	private double A4Width = 595.2755905511812;
	private double A4Height = 841.8897637795276;

	@Override
	protected void doIt() throws Exception {
		final int pageCount1 = inputPDF1.getPageCount();
		final int pageCount2 = inputPDF2.getPageCount();

		PDFPage masterPage = inputPDF1.getPage(1);
		PDFRectangle masterMediaBox = masterPage.getMediaBox();
		// Closeness is the sum of the absolute width and height differences. A 612 x 792 box
		// scores about 16.7 + 49.9 = 66.6.
		double masterDiff = Math.abs(masterMediaBox.getWidth()-this.A4Width)
				+ Math.abs(masterMediaBox.getHeight()-this.A4Height);

		// Indices run across both inputs: with 3 and 2 pages, index 4 means page 1 of the second
		// file. The strict comparison keeps the earliest of equally close pages.
		for (int i = 2; i<=pageCount1+pageCount2; i++) {
			final PDFPage page;
			if (i<=pageCount1)
				page = inputPDF1.getPage(i);
			else
				page = inputPDF2.getPage(i-pageCount1);
			final PDFRectangle mediaBox = page.getMediaBox();
			final double diff = Math.abs(mediaBox.getWidth()-this.A4Width)
					+ Math.abs(mediaBox.getHeight()-this.A4Height);
			if (diff < masterDiff) {
				masterDiff = diff;
				masterPage = page;
			}
		}
		
		for (int i = 1; i<=pageCount1+pageCount2; i++) {
			System.err.println("Copying page " + i + " of " + (pageCount1+pageCount2) + " pages");
			PDFPage page;
			if (i<=pageCount1)
				page = inputPDF1.getPage(i);
			else
				page = inputPDF2.getPage(i-pageCount1);

			page = scalePage(page, masterPage);
			outputPDF.appendPage(page);
		}
		
		
		// A new PDF starts with a page of its own, which would otherwise come before the copied
		// pages.
		outputPDF.deletePage(1);
		
		BeanDictionaryUtility.copyOutputIntent(inputPDF1, outputPDF);

		BeanDictionaryUtility.copyApplicationInfo(inputPDF1, outputPDF);
		BeanDictionaryUtility.addApplicationInfo(outputPDF,this);

		outputPDF.setProducer("PDFBookletMergeToA4");
		
		outputPDF.writeToFile(output);

	}
	
	private PDFPage scalePage(PDFPage page, PDFPage masterPage) {
		try {
		    PDFRectangle masterMediaBox = masterPage.getMediaBox();
		    PDFRectangle mediaBox = page.getMediaBox();
		    		    
		    // The comparison is exact; a page of the master's size, including the master itself,
		    // is returned untouched.
		    if (mediaBox.getWidth()==masterMediaBox.getWidth()
		    		&& mediaBox.getHeight()==masterMediaBox.getHeight()) {
		    	return page;
		    }

		    double scalingX = masterMediaBox.getWidth()/mediaBox.getWidth();
		    double scalingY = masterMediaBox.getHeight()/mediaBox.getHeight();
		    // The smaller factor keeps proportions and guarantees a fit. A 612 x 792 page against
		    // the A4-sized master gives 0.973 and 1.063, so 0.973, for about 595.3 x 770.4.
		    double scaling = Math.min(scalingX, scalingY);
		    // The scaling is about the origin, so the content shrinks towards the lower-left
		    // corner.
		    CTM transformation = new CTM(
                    scaling, 0, 
                    0, scaling, 
                    0, 0
                    );

		    ContentObjectSequence newContent = new ContentObjectSequence(null);

		    XObject newXObject = page.convertToFormXObject();
		    
		    newXObject.getGState().concat(transformation);
		    newContent.add(newXObject);
		    
		    page.setContentSequence(newContent);

		    // Every page box is scaled by the content's factor, so the media box matches the new
		    // drawing size.
		    PDFRectangle[] boxes = page.getBoxes () ;
		    for (int i=0; i<boxes.length; i++) {
		        boxes[i].scale (scaling) ;
		    }
		    page.setBoxes (boxes) ;

		} catch (PDFException e) {
			showError(e, "error when scaling the page");
		}
					
		return page;
	}
	
	/**
	 * Prints the message and the cause's message of any exception, then exits with status 1, so
	 * main's "ok" is never printed after it.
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
		new PDFBookletMergeToA4(args);
		System.out.println("ok");
	}

}
