package de.ralvimex.std.pdf.sepstocomp;

import static org.junit.jupiter.api.Assertions.*;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.commandlineapps.PDFApp;
import de.ralvimex.std.pdf.commandlineapps.PageAppsTest;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.InlineImageObject;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SepsToComp on color.pdf of the page programs' tests, taken as one separation.
 */
class SepsToCompTest {

	@TempDir
	Path dir;

	@BeforeAll
	static void noExit() {
		PDFApp.setTestSuite(true);
	}

	@Test
	void anRGBInlineImageKeepsItsColorSpace() throws Exception {
		String out = dir.resolve("comp.pdf").toString();
		new SepsToComp(new String[] { "-input", PageAppsTest.copy(dir, "color.pdf"), "-output", out });
		PDF pdf = new PDF(out);
		ContentObjectSequence content = pdf.getPage(1).getContentSequence();
		InlineImageObject image = null;
		for (int i = 0; i < content.size(); i++)
			if (content.get(i) instanceof InlineImageObject)
				image = (InlineImageObject) content.get(i);
		assertNotNull(image);
		assertEquals(3, image.getDescriptor().getColorSpace().getComponents());
		pdf.close();
	}
}
