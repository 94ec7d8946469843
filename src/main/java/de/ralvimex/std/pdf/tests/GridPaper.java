/*
 * Draws a millimetre grid in a CMYK colour behind the content of the first page, either of a new
 * PDF of a given size or of an existing file. createCommandLineParser adds the pagesize, color and
 * input options, and parseOptions turns them into fields. createPDF reads those fields, so it
 * depends on parseOptions having run. Every tenth line is labelled with its millimetre count.
 */
package de.ralvimex.std.pdf.tests;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.commandlineapps.TextPDFMakerApp;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFInfoDictionary;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFString;

/**
 * A TestApplication to generate a PDF-file with a grid in CMYK.
 */
public class GridPaper extends TextPDFMakerApp {

    /**
     * The page size is held in points once parseOptions has run; an empty inputfile means a new
     * document.
     */
    PDFRectangle pagesize = null;
    PDFArray color = null;
	String inputfile = "";

    /** 
     * Erzeugt eine neue Applikationsinstanz.
     */
    public GridPaper(String[] args) {
	super(args);
    }


    protected CommandLineParser createCommandLineParser() {
	CommandLineParser clp = super.createCommandLineParser();
	clp.put("pagesize", "the size of  the page as an array, sizes in mm",
		 String.class, "[0 0 210 297]");
	clp.put("color", "the color for the grid",
		 String.class, "[0 0.4 0 0]");
	clp.put("input", "the file to update, or nothing for new files, if set output and size are ignored!",
		 String.class, "");
	return clp;
    }


    protected void parseOptions(CommandLineParser clp, String[] args)
					     throws CommandLineParserException,
							PDFException
    {
	super.parseOptions(clp, args);
	String sizestr = (String) clp.get("pagesize");
	pagesize = PDFRectangle.getInstance(PDF.parseObject(sizestr));
	// This converts millimetres to points: 210 x 297 mm becomes about 595.3 x 841.9 points.
	pagesize.scale(72.0/25.4);

	String colorstr = (String) clp.get("color");
	color = (PDFArray) PDF.parseObject(colorstr);

	inputfile = (String) clp.get("input");

    }


    protected void createPDF() throws Exception {
	PDF pdf;
	PDFPage page;
	// With an input file, the first page keeps its own media box and pagesize is ignored.
	if ( inputfile.length() == 0 ) {
		pdf = new PDF();
		page = pdf.getPage(1);
		page.setMediaBox(pagesize);
	} else {
		pdf = new PDF(inputfile);
		page = pdf.getPage(1);
	}

	// The background graphics put the grid under the page content, and gSave and gRestore keep its
	// colour and line width contained.
	ContentGenerator g = page.getBackgroundGraphics(pdf);

	g.gSave();
	g.setStrokingColorSpace(PDFBaseColorSpace.DEVICECMYK);
	g.setStrokingColor(color);
	double lwidth = 0.2;

	PDFArray mediabox = page.getMediaBox();
	double width = ((PDFNumber) mediabox.get(2)).getDouble();
	double height = ((PDFNumber) mediabox.get(3)).getDouble();
	
	// first the vertical lines
	int count = 0;
	// x is recomputed from count rather than added up, so rounding does not accumulate; count 10
	// gives 28.35 points. Lines at multiples of 10 are 0.8 wide and labelled, those at multiples
	// of 5 are 0.6 wide, and the rest are 0.2.
	for (double x = 0; x < width; x = (count*72)/25.4) {
		if ((count % 10) == 0) {
			// countings
			g.setlinewidth(lwidth * 4);
			showNumbersX(count, height, x, g);
		} else if ((count % 5) == 0) {
			g.setlinewidth(lwidth * 3);
		} else {
			g.setlinewidth(lwidth);
		}
		g.moveto(x, 0);
		g.lineto(x, height);
		g.stroke();
		count += 1;
	}

	// second the horizontal ones
	count = 0;
	for (double y = 0; y < height; y = (count*72)/25.4) {
		if ((count % 10) == 0) {
			// countings
			g.setlinewidth(lwidth * 4);
			showNumbersY(count, width, y, g);
		} else if ((count % 5) == 0) {
			g.setlinewidth(lwidth * 3);
		} else {
			g.setlinewidth(lwidth);
		}
		g.moveto(0, y);
		g.lineto(width, y);
		g.stroke();
		count += 1;
	}

	g.gRestore();
	g.close();
	// A new file is written to output, while an existing one is saved with update.
	if ( inputfile.length() == 0 ) {
		// Info-Dictionary
		PDFInfoDictionary info = pdf.getInfoDictionary();
		info.setCreator(new PDFString("Examplesoft $Id: GridPaper.java,v 1.9 2010-03-25 23:56:04 dev Exp $"));

		pdf.writeToFile(output);
	} else {
		pdf.update();
	}
		
    }

    /**
     * Places the label along the line at height pos every 20 mm, or 56.69 points. The font size
     * (size/12)*72/25.4 turns a size of 12 into a 1 mm font.
     */
    private void showNumbersY(int number, double width, double pos,
			  ContentGenerator g) throws Exception {
	int count = 0;
	for (double x = 0; x < width; x = (count*72)/25.4) {
		g.beginText();
		g.setFont((size / 12.0) * 72.0/25.4, font);
		g.setTextPosition(x, pos);
		g.showText(""+number);
		g.endText();
		count += 20;
	}
    }

    /**
     * Each label is translated to x pos and rotated by -90 degrees, and gRestore undoes both
     * before the next label 20 mm higher.
     */
    private void showNumbersX(int number, double height, double pos,
			  ContentGenerator g) throws Exception {
	int count = 0;
	for (double y = 0; y < height; y = (count*72)/25.4) {
		g.gSave();
		g.translate(pos, y);
		g.rotate(-90);
		g.beginText();
		g.setTextPosition(0, 0);
		g.setFont((size / 12.0) * 72.0/25.4, font);
		g.showText(""+number);
		g.endText();
		g.gRestore();
		count += 20;
	}
    }



    public static void main(String[] args) {
		new GridPaper(args);
    }
}
