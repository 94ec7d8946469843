/*
 * Builds a one-page PDF through ContentGenerator, writes it to a JUnit temporary folder and reads
 * it back with PDF, checking that the text, its font and size, and the CMYK rectangle survive the
 * parser and the content stream handlers. makePDF makes the shared source file, and count and
 * firstText look only at the top-level entries of a page's ContentObjectSequence. Other tests
 * parse a stream set straight onto a page, change a loaded page and save it with writeCopyToFile,
 * and save an info change with update, whose output must keep the old bytes as its prefix.
 */
package de.ralvimex.std.pdf;

import static org.junit.jupiter.api.Assertions.*;

import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFStream;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Writing a PDF with the library, reading it back through the parser and the content stream
 * handlers, changing a page and saving it again, incrementally or as a copy.
 */
class PDFRoundTripTest {

	/**
	 * JUnit fills this with a fresh folder for each test, so files of the same name in different
	 * tests never meet.
	 */
	@TempDir
	Path dir;

	/** a one-page PDF with a text line in Helvetica and a filled CMYK rectangle */
	private String makePDF(String name) throws Exception {
		PDF pdf = new PDF();
		PDFPage page = pdf.getPage(1);
		ContentGenerator g = page.getForegroundGraphics(pdf);
		g.beginText();
		g.setFont(24, new PDFStandardFont(PDFStandardFontName.Helvetica));
		g.setTextPosition(72, 700);
		// The text holds parentheses and a backslash, which a PDF literal string must escape, so
		// the later read-back comparison shows that the escaping is undone.
		g.showText("Round (trip) \\ text");
		g.endText();
		g.setFillingColorSpace(PDFBaseColorSpace.DEVICECMYK);
		// Cyan 0, magenta 1, yellow 1 and black 0, in the order DeviceCMYK takes its components.
		g.setFillingColor(new PDFArray(0.0, 1.0, 1.0, 0.0));
		g.rectangle(100, 100, 200, 50);
		g.fill();
		// The generator is closed before the file is written; the PDF is then closed, and only the
		// path is handed back.
		g.close();
		String file = dir.resolve(name).toString();
		pdf.writeToFile(file);
		pdf.close();
		return file;
	}

	private static int count(ContentObjectSequence content, Class type) {
		int n = 0;
		// Only the sequence's own entries are tested, and isInstance also counts subclasses of
		// type.
		for (int i = 0; i < content.size(); i++) {
			if (type.isInstance(content.get(i))) {
				n++;
			}
		}
		return n;
	}

	private static TextObject firstText(ContentObjectSequence content) {
		for (int i = 0; i < content.size(); i++) {
			if (content.get(i) instanceof TextObject) {
				return (TextObject) content.get(i);
			}
		}
		// Null when the page has no text; the tests assert a count of one before they call this.
		return null;
	}

	@Test
	void writtenPageIsReadBackWithItsTextAndPath() throws Exception {
		String file = makePDF("made.pdf");
		// ISO-8859-1 maps each byte to one char, so the header check sees the raw bytes.
		assertTrue(new String(Files.readAllBytes(Path.of(file)), "ISO-8859-1").startsWith("%PDF-"));
		PDF pdf = new PDF(file);
		assertEquals(1, pdf.getPageCount());
		ContentObjectSequence content = pdf.getPage(1).getContentSequence();
		assertEquals(1, count(content, TextObject.class));
		assertEquals(1, count(content, PathObject.class));
		TextObject text = firstText(content);
		assertEquals("Round (trip) \\ text", text.getText().getString());
		assertTrue(text.getDescriptor().getFont() instanceof PDFStandardFont);
		// The BaseFont value prints as a name with its leading slash, which substring(1) drops.
		assertEquals("Helvetica", text.getDescriptor().getFont().get(new de.ralvimex.std.pdf.objects.PDFName("BaseFont")).toString().substring(1));
		assertEquals(24.0, text.getDescriptor().getFontSize(), 1e-6);
		// the text box follows the AFM widths of Helvetica
		double width = text.getBBox().getWidth();
		// getWidth gives the width at a size of one, so it is scaled by the 24 pt size; the box
		// may differ from that by up to 0.5.
		double expected = 24 * new PDFStandardFont(PDFStandardFontName.Helvetica).getWidth("Round (trip) \\ text");
		assertEquals(expected, width, 0.5);
		pdf.close();
	}

	@Test
	void pathReadBackMeetsABoxOnItsLines() throws Exception {
		PDF pdf = new PDF();
		PDFPage page = pdf.getPage(1);
		// The stroke runs from (10,10) right to (110,10) and up to (110,110); it is set directly
		// on the page, so no file is written and getContentSequence parses these bytes.
		page.setContents(new PDFStream("10 10 m 110 10 l 110 110 l S".getBytes("ISO-8859-1")));
		PathObject path = (PathObject) page.getContentSequence().get(0);
		// Taking the first four arguments as x, y, width and height, this box spans x 50..60 and y
		// 0..20 and so crosses the line at y = 10.
		assertTrue(path.getPath().intersects(50, 0, 10, 20, 0), "first line");
		assertTrue(path.getPath().intersects(100, 50, 20, 10, 0), "second line");
		// This box, x 20..30 by y 50..60, lies in the corner the two lines enclose; the path is
		// stroked with S, not filled, so it must not count as a hit.
		assertFalse(path.getPath().intersects(20, 50, 10, 10, 0), "inside, off the lines");
	}

	@Test
	void pageChangedAndSavedAsCopyKeepsItsContent() throws Exception {
		String file = makePDF("in.pdf");
		PDF pdf = new PDF(file);
		PDFPage page = pdf.getPage(1);
		ContentGenerator g = page.getForegroundGraphics(pdf);
		g.rectangle(10, 10, 20, 20);
		g.fill();
		g.close();
		String out = dir.resolve("out.pdf").toString();
		// writeCopyToFile returns an object that is closed at once, and the loaded PDF is closed
		// after it.
		pdf.writeCopyToFile(out).close();
		pdf.close();

		PDF copy = new PDF(out);
		ContentObjectSequence content = copy.getPage(1).getContentSequence();
		assertEquals(1, count(content, TextObject.class));
		// Two paths, the rectangle makePDF drew and the one added here, while the single text
		// object is kept.
		assertEquals(2, count(content, PathObject.class));
		assertEquals("Round (trip) \\ text", firstText(content).getText().getString());
		copy.close();
	}

	@Test
	void incrementalUpdateAppendsAndKeepsThePages() throws Exception {
		String file = makePDF("update.pdf");
		long before = new File(file).length();
		byte[] original = Files.readAllBytes(Path.of(file));
		PDF pdf = new PDF(file);
		pdf.setProducer("RoundTrip");
		// update appends to the file the PDF was opened from rather than writing a new one.
		pdf.update();
		pdf.close();

		byte[] updated = Files.readAllBytes(Path.of(file));
		assertTrue(updated.length > before);
		// an incremental update leaves the bytes already written as they are
		for (int i = 0; i < original.length; i++) {
			assertEquals(original[i], updated[i], "byte " + i);
		}
		// The bytes after the old length hold the appended section, whose trailer carries /Prev
		// pointing back to the earlier cross-reference table.
		String tail = new String(updated, (int) before, updated.length - (int) before, "ISO-8859-1");
		assertTrue(tail.contains("/Prev"));
		PDF again = new PDF(file);
		// startsWith rather than equals, so the check still holds if more follows the value that
		// was set.
		assertTrue(again.getInfoDictionary().getProducer().getString().startsWith("RoundTrip"));
		assertEquals(1, count(again.getPage(1).getContentSequence(), TextObject.class));
		again.close();
	}
}
