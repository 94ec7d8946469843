/*
 * Runs the library's PDF programs end to end on files made in a temp folder: PDFToPS on a two-page
 * PDF of paths, TextMark sized by height alone, PDFLogger folding repeated lines and continuing a
 * saved log, Callas converting a PDF with an output intent to PDF/X-1a twice, and CTToPDF turning
 * a CMYK raster from RipWrapper into RGB.
 */
package de.ralvimex.std.pdf;

import static org.junit.jupiter.api.Assertions.*;

import de.ralvimex.std.pdf.commandlineapps.PDFApp;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.logger.PDFLogger;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;
import de.ralvimex.std.pdf.pdftops.PDFToPS;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.pdf.utilities.Callas;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The PDF core programs on PDFs the library makes: PDFToPS and the PDF logger; and Callas.
 */
class PDFJobsTest {

	/**
	 * JUnit injects a fresh temp folder into this field for each test.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void noExit() {
		PDFApp.setTestSuite(true);
	}

	@Test
	void pdfToPSWritesThePathsOfEveryPage() throws Exception {
		PDF pdf = new PDF();
		// A new PDF already has page 1; each generator is closed before the next page is drawn and
		// before the file is written.
		ContentGenerator g = pdf.getPage(1).getForegroundGraphics(pdf);
		g.rectangle(100, 100, 200, 50);
		g.fill();
		g.close();
		PDFPage second = new PDFPage();
		pdf.appendPage(second);
		g = second.getForegroundGraphics(pdf);
		g.moveto(10, 10);
		g.lineto(300, 400);
		g.stroke();
		g.close();
		String in = dir.resolve("paths.pdf").toString();
		pdf.writeToFile(in);
		pdf.close();

		String out = dir.resolve("paths.ps").toString();
		// PDFToPS takes a command line in its constructor, and isSuccess reports how that run
		// went.
		assertTrue(new PDFToPS(new String[] { "-input", in, "-output", out }).isSuccess());
		String ps = new String(Files.readAllBytes(Path.of(out)), "ISO-8859-1");
		assertTrue(ps.startsWith("%!PS-Adobe-3.0"));
		assertTrue(ps.contains("%%Pages: 2") || ps.contains("%%Page: 2"), "both pages");
		// The path's coordinates come through as they were drawn: moveto 10 10 and lineto 300 400.
		assertTrue(ps.contains("10 10 moveto"));
		assertTrue(ps.contains("300 400 lineto"));
		// Different first and last positions mean that showpage appears at least twice, once per
		// page.
		assertTrue(ps.indexOf("showpage") != ps.lastIndexOf("showpage"), "one showpage a page");
	}

	/**
	 * Collects the text of every TextObject on every page, in order, opening and closing the file
	 * itself.
	 */
	private static List<String> lines(File file) throws Exception {
		PDF pdf = new PDF(file.getPath());
		List<String> result = new ArrayList<>();
		for (int p = 1; p <= pdf.getPageCount(); p++) {
			ContentObjectSequence content = pdf.getPage(p).getContentSequence();
			for (int i = 0; i < content.size(); i++) {
				if (content.get(i) instanceof TextObject) {
					result.add(((TextObject) content.get(i)).getText().getString());
				}
			}
		}
		pdf.close();
		return result;
	}

	@Test
	void textMarkGivenOnlyAHeightIsAsWideAsItsText() throws Exception {
		String out = dir.resolve("mark.pdf").toString();
		// TextMark does its work in its constructor; 50point sets the page height, and no width is
		// given.
		new TextMark(new String[] { "-height", "50point", "-text", "Hallo", "-output", out });
		PDF pdf = new PDF(out);
		PDFRectangle box = pdf.getPage(1).getMediaBox();
		assertEquals(50, box.getHeight(), 1e-6);
		// the font size follows from the height, the width from the text at that size
		PDFRectangle text = new PDFStandardFont(PDFStandardFontName.Times_Roman).getBBox("Hallo", 1.0);
		// The width is the text box's aspect times 50: a text box 2.5 times wider than high at
		// size 1 gives a 125-point page.
		assertEquals(50 * text.getWidth() / text.getHeight(), box.getWidth(), 0.01);
		pdf.close();
	}

	@Test
	void loggerFoldsRepeatsAndContinuesAReopenedLog() throws Exception {
		File log = dir.resolve("log.pdf").toFile();
		PDFLogger logger = new PDFLogger(log);
		// A line equal to the one before is not written again but counted.
		logger.addTextLineWORepeats("first");
		logger.addTextLineWORepeats("again");
		logger.addTextLineWORepeats("again");
		logger.addTextLineWORepeats("again");
		logger.addTextLineWORepeats("last");
		logger.save();

		// Runs of spaces are collapsed, so the checks do not depend on how the text is split into
		// objects.
		String text = String.join(" ", lines(log)).replaceAll(" +", " ");
		assertTrue(text.startsWith("first again "), text);
		// The two extra "again" lines become one "repeated 2 times" note, so "again" appears once.
		assertTrue(text.contains("repeated 2 times"), text);
		assertEquals(text.indexOf("again"), text.lastIndexOf("again"), text);
		assertTrue(text.endsWith("last"), text);

		// the state saved in the info dictionary lets a new logger go on below the last line
		PDFLogger reopened = new PDFLogger(log);
		reopened.addTextLineWORepeats("appended");
		reopened.save();
		String after = String.join(" ", lines(log)).replaceAll(" +", " ");
		// The reopened logger adds its line after the old text and leaves that text unchanged.
		assertEquals(text + " appended", after);
	}

	@Test
	void loggerSavedRightAfterAPageBreakIsContinuedOnTheNewPage() throws Exception {
		File log = dir.resolve("break.pdf").toFile();
		PDFLogger logger = new PDFLogger(log);
		// Adds lines until one moves the logger to page 2, so the log ends on a page just begun.
		for (int i = 1; logger.getCurrentPageNumber() == 1; i++) {
			logger.addTextLineWORepeats("line " + i);
		}
		// the page just begun is still empty when the log is saved
		logger.save();
		// more blank lines than the empty page holds start it again at the top
		logger.newLines(80);
		logger.addTextLineWORepeats("same run");
		logger.save();

		PDFLogger reopened = new PDFLogger(log);
		reopened.addTextLineWORepeats("reopened");
		reopened.save();
		PDF pdf = new PDF(log.getPath());
		// Still two pages: the empty page 2 was reused, and no third page was started.
		assertEquals(2, pdf.getPageCount());
		ContentObjectSequence content = pdf.getPage(2).getContentSequence();
		String text = "";
		for (int i = 0; i < content.size(); i++) {
			if (content.get(i) instanceof TextObject) {
				text += ((TextObject) content.get(i)).getText().getString() + " ";
				// LLY above 0 keeps each line inside the page, not below its bottom edge.
				assertTrue(content.get(i).getBBox().getLLY() > 0, "on the page");
			}
		}
		assertEquals("same run reopened ", text.replaceAll(" +", " "));
		pdf.close();
	}

	@Test
	void callasConvertsAndRecordsItsApplication() throws Exception {
		// pdfx.pdf (made from pdfx.ps beside it) has an output intent, which the conversion needs
		Path in = dir.resolve("pdfx.pdf");
		// The file is read as a resource from this test class's package on the class path.
		Files.copy(getClass().getResourceAsStream("pdfx.pdf"), in);
		String out = dir.resolve("x1a.pdf").toString();
		// as Callas's main and PDFXSuite join it: the application info first, then the conversion
		Callas callas = new Callas(Callas.MODE_CONVERT2PDFX1A);
		callas.saveApplicationInfo(callas, "Callas", null);
		callas.doIt(in.toString(), out);
		assertTrue(callas.isOutputPDFWritten());
		PDF pdf = new PDF(out);
		// The output records the Callas object itself, and it is read back as a Callas.
		assertTrue(BeanDictionaryUtility.getApplicationInfo(pdf, Callas.class) instanceof Callas);
		pdf.close();
	}

	@Test
	void callasConvertsAgainAfterARunThatRemovedItsWorkingFolder() throws Exception {
		Path in = dir.resolve("pdfx.pdf");
		Files.copy(getClass().getResourceAsStream("pdfx.pdf"), in);
		// Two runs, each with a new Callas on the same input; the second must still write its PDF.
		for (String out : new String[] { "first.pdf", "second.pdf" }) {
			Callas callas = new Callas(Callas.MODE_CONVERT2PDFX1A);
			callas.saveApplicationInfo(callas, "Callas", null);
			callas.doIt(in.toString(), dir.resolve(out).toString());
			assertTrue(callas.isOutputPDFWritten(), out);
		}
		// The second output is not empty.
		assertTrue(Files.size(dir.resolve("second.pdf")) > 0);
	}

	@Test
	void ctToPDFConvertsTheCMYKRasterToRGB() throws Exception {
		// a cyan square, ripped by the RIP stand-in into the CMYK raster CTToPDF reads
		Files.writeString(dir.resolve("cyan.ps"), "%!PS\n<< /PageSize [36 36] >> setpagedevice\n"
				+ "1 0 0 0 setcmykcolor 0 0 36 36 rectfill showpage\n");
		// RipWrapper from the bitslib bin folder rips cyan.ps at 72 dpi into an atf raster in the
		// temp folder, and the next step reads it as cyan.1.atf.
		de.ralvimex.tools.ExecCmd.exec(new String[] { de.ralvimex.std.ArtCom.getBitslibPath() + "bin/RipWrapper", "-silent", "-ps",
				"<< /InputPath (" + dir + ") /InputFile (cyan.ps) /OutputPathCT (" + dir + ") /OutputFormatCT (atf) /HWResolution [72 72] >>" }, null, System.err);
		// CTToPDF runs in a separate Java process started by PageAppsTest.startJava, and -cmyk2rgb
		// asks it for RGB output.
		Process p = de.ralvimex.std.pdf.commandlineapps.PageAppsTest.startJava(dir, de.ralvimex.std.pdf.cttopdf.CTToPDF.class,
				"-ct", "cyan.1.atf", "-output", "rgb.pdf", "-cmyk2rgb");
		// The child's output is read to the end before waitFor, so the child cannot block on a
		// full pipe, and that output is shown if the exit status is not 0.
		String output = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), output);
		String written = new String(Files.readAllBytes(dir.resolve("rgb.pdf")), "ISO-8859-1");
		// The written PDF's image uses DeviceRGB and not the raster's CMYK.
		assertTrue(written.contains("/ColorSpace /DeviceRGB"), written);
	}
}
