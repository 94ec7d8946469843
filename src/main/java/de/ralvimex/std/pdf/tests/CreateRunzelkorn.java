/*
 * Builds a one-page PDF whose page is filled with a small repeating diagonal grain. A coloured
 * tiling pattern is drawn into its own content first, then the page's foreground content selects
 * it as the fill and paints the whole media box with it. The file goes to the temporary directory,
 * and any PDFException ends the program as a fatal error.
 */
package de.ralvimex.std.pdf.tests;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFInfoDictionary;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.objects.PatternPaintType;
import de.ralvimex.std.pdf.objects.PatternTilingType;
import de.ralvimex.std.pdf.objects.TilingPatternDict;

/**
 * Erzeugt ein Runzelkorn als Farbe und mit diesem eine PDF-Datei,
 * deren Seite mit diesem Muster gefüllt ist.
 */
public class CreateRunzelkorn {
    /**
     * Erzeugt die gewünschte Ausgabe-Datei.
     */
    public static void main(String[] args) {
	PDF pdf = new PDF();

	try {
	    PDFResources patternResources = new PDFResources();

	    // One cell is 5 by 2 units, and the steps of 5 and 2 equal the cell size, so the copies
	    // sit edge to edge without gaps.
	    TilingPatternDict pattern
		= new TilingPatternDict(PatternPaintType.ColoredTilingPattern,
				    PatternTilingType.ConstantSpacing,
				    new PDFRectangle(0, 0, 5, 2),
				    new PDFInteger(5),
				    new PDFInteger(2),
				    patternResources);
	    // das Runzelkornmuster
	    PDFPage page = pdf.getPage(1);
	    PDFResources pageResources = page.getResources();
	    ContentGenerator cg = new ContentGenerator(pattern, patternResources, pageResources);
	    // The two half-size rectangles cover the lower-left quarter (0,0)-(2.5,1) and the
	    // upper-right quarter (2.5,1)-(5,2) of the cell, which gives the diagonal grain when
	    // tiled.
	    cg.rectangle(0, 0, 2.5, 1);
	    cg.rectangle(2.5, 1, 2.5, 1);
	    cg.setFillingColorSpace(new PDFSeparationColorSpace(PDFName.ALL));
	    cg.fill();
	    cg.close();

	    ContentGenerator pageGraphics = page.getForegroundGraphics(pdf);
	    pageGraphics.setColoredTilingPatternForFilling(pattern);
	    // Filling the full media box spreads the tile over the entire page.
	    pageGraphics.rectangle(page.getMediaBox());
	    pageGraphics.fill();
	    pageGraphics.close();

	    // Info-Dictionary
	    PDFInfoDictionary info = pdf.getInfoDictionary();
	    info.setCreator(new PDFString("Examplesoft $Id: CreateRunzelkorn.java,v 1.7 2013-09-27 13:31:47 dev Exp $"));

	    pdf.writeToFile(ArtCom.getTempDirPath() + "Runzelkorn.pdf");
	} catch (PDFException pdfe) {
	    ErrorManager.showError("Can't write PDF", ErrorManager.FATAL_EXIT, pdfe);
	}
    }
}
