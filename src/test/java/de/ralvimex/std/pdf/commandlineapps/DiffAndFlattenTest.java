/*
 * Tests the diff and transparency-flattening programs on PDFs the library writes itself. The page
 * helper writes a one-page PDF into the JUnit temporary folder, filling one rectangle for each
 * group of four numbers. The diff test compares two such files and reads the result back,
 * expecting removed objects on page 1 and added objects on page 2. The flatten test writes a form
 * XObject with a transparency group, flattens the file at 72 dpi and checks that the form became a
 * 50-pixel image at the place the form drew.
 */
package de.ralvimex.std.pdf.commandlineapps;

import static org.junit.jupiter.api.Assertions.*;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFFormXObject;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.Resolution;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PDFDiff and PDFFlattenTransparency on PDFs the library writes.
 */
class DiffAndFlattenTest {

	/**
	 * JUnit injects a fresh folder for each test, and every input and output file goes into it.
	 */
	@TempDir
	Path dir;

	/**
	 * Reads the numbers four at a time as x, y, width and height, so their count must be a
	 * multiple of four. Each rectangle is filled on its own, which makes it its own content
	 * object.
	 */
	private String page(String name, double... rects) throws Exception {
		PDF pdf = new PDF();
		ContentGenerator g = pdf.getPage(1).getForegroundGraphics(pdf);
		for (int i = 0; i < rects.length; i += 4) {
			g.rectangle(rects[i], rects[i + 1], rects[i + 2], rects[i + 3]);
			g.fill();
		}
		g.close();
		String file = dir.resolve(name).toString();
		pdf.writeToFile(file);
		pdf.close();
		return file;
	}

	@Test
	void diffPaintsRemovedObjectsOnPageOneAndAddedOnPageTwo() throws Exception {
		PDFDiff diff = new PDFDiff();
		// Both files share the rectangle at 10, 10. A alone has the one at x 200 and B alone has
		// the one at y 300, and the assertions look for exactly these.
		diff.setPdfFileA(page("a.pdf", 10, 10, 100, 100, 200, 200, 50, 20));
		diff.setPdfFileB(page("b.pdf", 10, 10, 100, 100, 30, 300, 40, 40));
		File result = dir.resolve("diff.pdf").toFile();
		diff.setOutput(result.getPath());
		diff.doIt();

		PDF pdf = new PDF(result.getPath());
		ContentObjectSequence removed = pdf.getPage(1).getContentSequence();
		ContentObjectSequence added = pdf.getPage(2).getContentSequence();
		// The shared rectangle must be matched and left out, so each page holds only the single
		// differing object.
		assertEquals(1, removed.size());
		assertEquals(200.0, removed.get(0).getBBox().getLLX());
		assertEquals(1, added.size());
		assertEquals(300.0, added.get(0).getBBox().getLLY());
		pdf.close();
	}

	@Test
	void flattenRipsAFormWithATransparencyGroupIntoAnImage() throws Exception {
		PDF pdf = new PDF();
		// The form's content paints a blue 50 x 50 square at 100, 100, which lies inside the
		// bounding box set below.
		PDFFormXObject form = new PDFFormXObject(new PDFStream("0 0 1 rg 100 100 50 50 re f".getBytes()));
		form.put(PDFFormXObject.KEY_SubType, PDFFormXObject.KEY_Form);
		form.put(PDFFormXObject.KEY_BBox, new PDFRectangle(100, 100, 150, 150));
		PDFDictionary group = new PDFDictionary();
		// The /S /Transparency group is what makes the flattener rasterize this form.
		group.put(new PDFName("S"), new PDFName("Transparency"));
		form.put(PDFFormXObject.KEY_Group, group);
		ContentGenerator g = pdf.getPage(1).getForegroundGraphics(pdf);
		g.rectangle(10, 10, 100, 100);
		g.fill();
		g.setXObject(form);
		g.close();
		String in = dir.resolve("group.pdf").toString();
		pdf.writeToFile(in);
		pdf.close();

		PDFFlattenTransparency flatten = new PDFFlattenTransparency();
		flatten.setInput(in);
		flatten.setOutput(dir.resolve("flat.pdf").toString());
		flatten.setResolution(new Resolution(72, DistanceUnit.INCH));
		flatten.doIt();
		// the program ends here; it left its working folder as the temporary folder
		de.ralvimex.std.ArtCom.setTempDirPath(null);

		pdf = new PDF(flatten.getOutput());
		ContentObjectSequence content = pdf.getPage(1).getContentSequence();
		// The filled rectangle comes first, and the image that replaces the form comes second.
		assertEquals(2, content.size());
		// the form's 50 pt square at 72 dpi, placed where the form drew it
		PDFImageXObject image = (PDFImageXObject) ((XObject) content.get(1)).getXObject();
		// 50 pt at 72 dpi is 50 / 72 inch × 72 pixels per inch, which gives 50 pixels.
		assertEquals(50L, image.getWidth().getInt());
		assertEquals(100.0, content.get(1).getBBox().getLLX(), 0.01);
		pdf.close();
	}
}
