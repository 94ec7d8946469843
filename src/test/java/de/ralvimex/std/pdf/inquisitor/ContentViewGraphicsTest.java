/*
 * Tests for ContentViewGraphics, the graphics the content view draws a page with. render paints
 * page 1 into a 100 x 100 image at one pixel per point. It sets up a y-flip and a
 * PDFColorStateGraphics over a PDFNullGraphics, and feeds both to a ContentViewPageAction. The
 * tests then look for non-white pixels in rows where text must or must not appear.
 */
package de.ralvimex.std.pdf.inquisitor;

import static org.junit.jupiter.api.Assertions.*;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.interpreter.PDFColorStateGraphics;
import de.ralvimex.std.pdf.interpreter.PDFNullGraphics;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * The graphics the inquisitor's content view draws a page with.
 */
class ContentViewGraphicsTest {

	/** Draws page 1 of pdf as the content view does, 100 x 100 pixels at one pixel a point. */
	private static BufferedImage render(PDF pdf) throws Exception {
		// TYPE_INT_RGB has no alpha, and the white fill makes any other colour count as ink.
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = image.createGraphics();
		g2d.setPaint(Color.white);
		g2d.fillRect(0, 0, 100, 100);
		// The transform flips y, so a page point at y maps to image row 100 - y; y 60 lands on row
		// 40.
		g2d.transform(new AffineTransform(1d, 0d, 0d, -1d, 0d, 100d));
		PDFResources resources = pdf.getPage(1).getResources();
		// The color state is tracked on a graphics that draws nothing; only ContentViewGraphics
		// paints into the image.
		PDFColorStateGraphics sg = new PDFColorStateGraphics(new PDFNullGraphics(), resources);
		new ContentViewPageAction(new ContentViewGraphics(g2d, sg, resources)).processPage(pdf, pdf.getPage(1));
		g2d.dispose();
		return image;
	}

	@Test
	void fontSizeSetBeforeTheTextObjectApplies() throws Exception {
		// a Tf outside BT, as a page rewritten from graphic objects has it
		PDF pdf = new PDF();
		ContentGenerator g = pdf.getPage(1).getForegroundGraphics(pdf);
		// The font size is set before beginText, so the view must carry it into the text object
		// that follows.
		g.setFont(40, new PDFStandardFont(PDFStandardFontName.Times_Roman));
		g.beginText();
		g.moveToNextLine(new PDFReal(10), new PDFReal(20));
		g.showText("HH");
		g.endText();
		g.close();

		BufferedImage image = render(pdf);

		int inkRows = 0;
		for (int y = 0; y < 100; y++) {
			for (int x = 0; x < 100; x++) {
				// The alpha byte is masked off, so only the RGB part is compared with white.
				if ((image.getRGB(x, y) & 0xffffff) != 0xffffff) {
					inkRows++;
					// Each row is counted once, at its first inked pixel.
					break;
				}
			}
		}
		// Ink in more than 20 rows shows the 40 pt size was used; text drawn at size 1 would mark
		// about one row.
		assertTrue(inkRows > 20, "the letters are about 27 pixels high, not 1: " + inkRows);
		pdf.close();
	}

	@Test
	void nextLineAfterALeadingGoesDown() throws Exception {
		PDF pdf = new PDF();
		ContentGenerator g = pdf.getPage(1).getForegroundGraphics(pdf);
		g.setFont(12, new PDFStandardFont(PDFStandardFontName.Times_Roman));
		g.beginText();
		// A leading of 20 makes the later T* move the line down by 20, from y 60 to y 40.
		g.setTextLeading(new PDFReal(20));
		g.moveToNextLine(new PDFReal(10), new PDFReal(60));
		g.showText("HH");
		g.textMoveToNextLine();
		g.showText("HH");
		g.endText();
		g.close();

		BufferedImage image = render(pdf);

		// the second line stands on y 40, the first on y 60: rows 60 down to 41 from the top
		boolean ink = false;
		// The first line's letters rise above y 60, into rows above 40. Ink in rows 41 to 59 can
		// therefore only come from the second line, which rises from y 40 (row 60).
		for (int y = 41; y < 60; y++) {
			for (int x = 0; x < 100; x++) {
				ink |= (image.getRGB(x, y) & 0xffffff) != 0xffffff;
			}
		}
		assertTrue(ink, "the second line is drawn below the first");
		pdf.close();
	}
}
