package de.ralvimex.std.pdf.commandlineapps;

import static org.junit.jupiter.api.Assertions.*;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.objects.TextRenderingMode;
import de.ralvimex.std.util.ApplicationThreadManager;

import java.io.File;
import java.nio.file.Path;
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
		assertFalse(text(app.getInput(), "tiny black").getOverprintFill());
		assertTrue(text(out, "tiny black").getOverprintFill());
	}

	@Test
	void pdfImproveOutlinesSmallNegativeTextAndLeavesLargeText() throws Exception {
		PDFImprove app = new PDFImprove();
		File target = dir.resolve("improved").toFile();
		target.mkdir();
		app.setTargetDir(target.getPath());
		app.setRuleSelection(dir.resolve("none.ruleselection").toString());
		Vector files = new Vector();
		files.add(PageAppsTest.copy(dir, "black.pdf"));
		app.doIt(files);
		String out = new File(target, "black.pdf").getPath();
		assertEquals(TextRenderingMode.FillStroke, text(out, "white negative").getTextRenderingMode());
		assertEquals(TextRenderingMode.Fill, text(out, "Big black").getTextRenderingMode());
		assertTrue(text(out, "tiny black").getOverprintFill());
	}

	/** Runs PDFPreflight as its program does, in an application thread that a failed check may end. */
	static void preflight(PDFPreflight app, String input) throws Exception {
		Vector files = new Vector();
		files.add(input);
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
		check.join();
		assertNull(failure[0]);
	}

	@Test
	void pdfPreflightKeepsALogOfTheProblems() throws Exception {
		String input = PageAppsTest.copy(dir, "color.pdf");
		File target = dir.resolve("logs").toFile();
		target.mkdir();
		PDFPreflight app = new PDFPreflight();
		app.setTargetDir(target.getPath());
		app.setRuleSelection(dir.resolve("none.ruleselection").toString());
		preflight(app, input);
		File log = new File(target, "color-log.pdf");
		assertTrue(log.exists());
		PDF pdf = new PDF(log.getPath());
		assertTrue(pdf.getPageCount() >= 1);
		pdf.close();
	}

	@Test
	void pdfPreflightLogsEachPageCheckUnderItsOwnPage() throws Exception {
		// all four A4 pages of pages.pdf fail the page size check, and only that check is on
		File selection = dir.resolve("size.ruleselection").toFile();
		java.nio.file.Files.writeString(selection.toPath(), "PDFPreflight.pageSize=true\nPDFPreflight.pageSize.horizontal=100mm\n"
				+ "PDFPreflight.pageSize.vertical=100mm\nPDFPreflight.pageSize.delta=0.5mm\nPDFPreflight.fontNotEmbedded=false\n");
		PDFPreflight app = new PDFPreflight();
		app.setTargetDir(dir.toString());
		app.setRuleSelection(selection.getPath());
		preflight(app, PageAppsTest.copy(dir, "pages.pdf"));
		String log = PageAppsTest.text(dir.resolve("pages-log.pdf").toString());
		assertTrue(log.contains("Problems on page 1"), log);
		assertTrue(log.contains("Problems on page 4"), log);
	}
}
