/*
 * Tests for the programs that apply the shipped rule sets: BlackToOverprint, PDFImprove and
 * PDFPreflight. They run on copies made by PageAppsTest.copy and look at the result through the
 * text descriptor of a chosen text object or through the preflight log. PDFPreflight runs on a
 * second thread, because a failed check ends the application thread, and both threads are
 * registered with ApplicationThreadManager. The log's path is built from the input name.
 */
package de.ralvimex.std.pdf.commandlineapps;

import static org.junit.jupiter.api.Assertions.*;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.TextRenderingMode;
import de.ralvimex.std.util.ApplicationThreadManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The programs that run the shipped rule sets, on black.pdf (black and white text of 5 pt, black
 * text of 24 pt) and color.pdf (spot colors, RGB fill, an RGB image, RGB text).
 */
class RuleAppsTest {

	@TempDir
	Path dir;

	/**
	 * Returns the descriptor of the first text object on page 1 whose text contains the string. If
	 * none does, it throws an AssertionError that names the string and file, so the calling test
	 * fails with that message.
	 */
	static TextObject.TextDescriptor text(String file, String string) throws Exception {
		PDF pdf = new PDF(file);
		ContentObjectSequence content = pdf.getPage(1).getContentSequence();
		for (int i = 0; i < content.size(); i++)
			if (content.get(i) instanceof TextObject && ((TextObject) content.get(i)).getTextAsString().contains(string))
				return ((TextObject) content.get(i)).getDescriptor();
		throw new AssertionError(string + " not found in " + file);
	}

	@Test
	void blackToOverprintSetsBlackTextToOverprint() throws Exception {
		BlackToOverprint app = new BlackToOverprint();
		app.setInput(PageAppsTest.copy(dir, "black.pdf"));
		String out = dir.resolve("out.pdf").toString();
		app.setOutput(out);
		app.doIt();
		// The input is checked as well, so the test proves the program set overprint and not the
		// file.
		assertFalse(text(app.getInput(), "tiny black").getOverprintFill());
		assertTrue(text(out, "tiny black").getOverprintFill());
	}

	@Test
	void pdfImproveOutlinesSmallNegativeTextAndLeavesLargeText() throws Exception {
		PDFImprove app = new PDFImprove();
		File target = dir.resolve("improved").toFile();
		target.mkdir();
		// The improved file is written under the input's own name into the target folder.
		app.setTargetDir(target.getPath());
		app.setRuleSelection(dir.resolve("none.ruleselection").toString());
		Vector files = new Vector();
		files.add(PageAppsTest.copy(dir, "black.pdf"));
		app.doIt(files);
		String out = new File(target, "black.pdf").getPath();
		// The small white text is expected to gain a stroke (Fill to FillStroke), while the 24 pt
		// text keeps plain Fill.
		assertEquals(TextRenderingMode.FillStroke, text(out, "white negative").getTextRenderingMode());
		assertEquals(TextRenderingMode.Fill, text(out, "Big black").getTextRenderingMode());
		// The tiny black text is also set to overprint in the same run.
		assertTrue(text(out, "tiny black").getOverprintFill());
	}

	/** Runs PDFPreflight on the input with the rule selection and returns the log it keeps. */
	File preflight(String input, String ruleSelection) throws Exception {
		File target = dir.resolve("logs").toFile();
		target.mkdir();
		PDFPreflight app = new PDFPreflight();
		app.setTargetDir(target.getPath());
		app.setRuleSelection(ruleSelection);
		Vector files = new Vector();
		files.add(input);
		// A one-element array lets the lambda hand the throwable back to this thread.
		Throwable[] failure = new Throwable[1];
		// a failed check ends the application thread; with this one registered too, only that thread is stopped
		ApplicationThreadManager.start();
		Thread check = new Thread(() -> {
			ApplicationThreadManager.start();
			try {
				app.doIt(files);
			} catch (Throwable t) {
				failure[0] = t;
			}
		});
		check.start();
		// join makes the thread's write to failure visible here and ensures the log is complete
		// before it is opened.
		check.join();
		assertNull(failure[0]);
		// The log name replaces ".pdf" with "-log.pdf", so color.pdf gives color-log.pdf.
		return new File(target, new File(input).getName().replace(".pdf", "-log.pdf"));
	}

	@Test
	void pdfPreflightKeepsALogOfTheProblems() throws Exception {
		File log = preflight(PageAppsTest.copy(dir, "color.pdf"), dir.resolve("none.ruleselection").toString());
		assertTrue(log.exists());
		PDF pdf = new PDF(log.getPath());
		assertTrue(pdf.getPageCount() >= 1);
		pdf.close();
	}

	@Test
	void pdfPreflightPutsThePageThumbnailIntoTheLog() throws Exception {
		Path selection = dir.resolve("thumbnails.ruleselection");
		Files.writeString(selection, "Log.PageThumbnails=true\n");
		// 595 pt is 595 / 72 inches, which at 30 dpi gives 595 / 72 * 30 ≈ 248 pixels.
		File log = preflight(PageAppsTest.copy(dir, "color.pdf"), selection.toString());
		// the RIP renders the A4 page at 30 dpi into the log, 248 pixels wide, and leaves no file
		PDF pdf = new PDF(log.getPath());
		PDFDictionary xobjects = pdf.getPage(1).getResources().getXObjectDict();
		boolean thumbnail = false;
		for (Enumeration e = xobjects.keys(); e.hasMoreElements();) {
			PDFObject o = xobjects.get((PDFName) e.nextElement());
			// Any image XObject of width 248 counts, whatever its resource name.
			thumbnail |= PDFImageXObject.isInstance(o) && PDFImageXObject.getInstance(o).getWidth().getInt() == 248;
		}
		pdf.close();
		assertTrue(thumbnail);
		// The rendering must go into the log only; no .ppm file may remain in the folder.
		assertFalse(dir.resolve("color.1.ppm").toFile().exists());
	}

	@Test
	void pdfPreflightLogsEachPageCheckUnderItsOwnPage() throws Exception {
		// all four A4 pages of pages.pdf fail the page size check, and only that check is on
		Path selection = dir.resolve("size.ruleselection");
		// A 100 x 100 mm size with 0.5 mm tolerance cannot match a 210 x 297 mm page, so every
		// page fails. fontNotEmbedded is switched off so only size problems are logged.
		Files.writeString(selection, "PDFPreflight.pageSize=true\nPDFPreflight.pageSize.horizontal=100mm\n"
				+ "PDFPreflight.pageSize.vertical=100mm\nPDFPreflight.pageSize.delta=0.5mm\nPDFPreflight.fontNotEmbedded=false\n");
		String log = PageAppsTest.text(preflight(PageAppsTest.copy(dir, "pages.pdf"), selection.toString()).getPath());
		// The first and last pages are checked, so each page's problems are expected under a
		// heading of their own.
		assertTrue(log.contains("Problems on page 1"), log);
		assertTrue(log.contains("Problems on page 4"), log);
	}
}
