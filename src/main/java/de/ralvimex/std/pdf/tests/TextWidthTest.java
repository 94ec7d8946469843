/*
 * Draws two lines of Courier text on page one with different font sizes and character spacings,
 * then writes the result to TextWidthTest.pdf; any PDFException ends in a fatal error.
 */
package de.ralvimex.std.pdf.tests;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;
import de.ralvimex.std.pdf.objects.PDFString;

public class TextWidthTest {

	public static void main(String[] args) {
 		try {
			PDF pdf = new PDF();
			PDFPage page = pdf.getPage(1);
			
			ContentGenerator cg = page.getBackgroundGraphics(pdf);
			
			PDFStandardFont font = new PDFStandardFont(PDFStandardFontName.Courier);
			
			cg.beginText();
			
			cg.setCharacterSpacing(new PDFReal(4.0));
			
			cg.setFont(10.0,font);
			cg.setTextPosition(100.0, 100.0);
			// Courier glyphs are 0.6 em wide, so 8 × 6 plus 8 × 4 spacing gives a width of 80
			// points.
			cg.showText("MMMMMMMM");
			
			cg.setFont(20.0,font);
			cg.setCharacterSpacing(new PDFReal(8.0));
			// 4 × 12 plus 4 × 8 also gives 80, so both lines should end at the same x.
			cg.moveToNextLineAndShowText(new PDFString("MMMM"));
			
			cg.endText();
			
			cg.close();
			
			pdf.setProducer("TextWidthTest");
			pdf.writeToFile("TextWidthTest.pdf");
			
        } catch (PDFException e) {
			ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
        }
	}
}
