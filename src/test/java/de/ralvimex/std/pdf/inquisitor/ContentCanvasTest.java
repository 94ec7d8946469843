/*
 * Builds a one-page PDF with a blue RGB rectangle, gives its content sequence to ContentCanvas,
 * paints the canvas into an offscreen image and samples one pixel on each side of the rectangle's
 * edge.
 */
package de.ralvimex.std.pdf.inquisitor;

import static org.junit.jupiter.api.Assertions.*;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFRectangle;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * The canvas that the inquisitor shows content objects on paints them when Swing paints it.
 */
class ContentCanvasTest {

	@Test
	void canvasPaintsTheContentObjects() throws Exception {
		PDF pdf = new PDF();
		ContentGenerator g = pdf.getPage(1).getForegroundGraphics(pdf);
		g.setFillingColorSpace(PDFBaseColorSpace.DEVICERGB);
		g.setFillingColor(new PDFArray(new double[] { 0.0, 0.0, 1.0 }));
		g.rectangle(0, 0, 50, 100);
		g.fill();
		g.close();

		ContentCanvas canvas = new ContentCanvas(pdf.getPage(1).getContentSequence());
		canvas.setSize(100, 100);
		// The view rectangle matches the 100 x 100 canvas, so one point maps to one pixel, and the
		// 50-wide rectangle covers x 0 to 50.
		canvas.setViewRectangle(new PDFRectangle(0, 0, 100, 100));
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = image.createGraphics();
		canvas.paint(g2d);
		g2d.dispose();
		// The mask drops the alpha byte that getRGB returns along with the colour.
		assertEquals(0x0000ff, image.getRGB(20, 50) & 0xffffff, "the blue rectangle on the left half");
		assertEquals(0xffffff, image.getRGB(80, 50) & 0xffffff, "white background on the right half");
		pdf.close();
	}
}
