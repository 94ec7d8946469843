package de.ralvimex.std.pdf.commandlineapps;

import static org.junit.jupiter.api.Assertions.*;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.sepstocomp.SepsToComp;
import de.ralvimex.std.pdf.trapping.ArtTrap;
import de.ralvimex.std.pdf.objects.PDFPageBoxEnum;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The page programs on the PDFs made with ghostscript from the .ps files beside them
 * (ps2pdf -dCompatibilityLevel=1.4 -dCompressPages=false): pages.pdf has four A4 pages, black.pdf
 * and color.pdf one each; gray.pdf holds one gray image XObject; mark.pdf (written by hand, a
 * landscape page with "Left" and "Right") has PDFCutAtMark's mark at x = 428.
 */
public class PageAppsTest {

	@TempDir
	Path dir;

	@BeforeAll
	static void noExit() {
		PDFApp.setTestSuite(true);
	}

	public static String copy(Path dir, String name) throws Exception {
		Path target = dir.resolve(name);
		try (InputStream in = PageAppsTest.class.getResourceAsStream(name)) {
			Files.copy(in, target);
		}
		return target.toString();
	}

	/** Writes a PDF of the given objects, numbered from 1, with the first as its catalog. */
	public static Path write(Path file, String... objects) throws Exception {
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return Files.write(file, pdf.toString().getBytes("ISO-8859-1"));
	}

	@Test
	void rotatePagesTurnsOnlyTheSelectedRange() throws Exception {
		String file = copy(dir, "pages.pdf");
		assertTrue(new RotatePages(new String[] { "-input", file, "-rotate", "90", "-range", "2-3" }).isSuccess());
		PDF pdf = new PDF(file);
		assertEquals(4, pdf.getPageCount());
		assertEquals(0L, pdf.getPage(1).getRotate().getInt());
		assertEquals(270L, pdf.getPage(2).getRotate().getInt());
		assertEquals(270L, pdf.getPage(3).getRotate().getInt());
		assertEquals(0L, pdf.getPage(4).getRotate().getInt());
		pdf.close();
	}

	/** Parses an input spec with the options PDFNUp and PDFBooklet register (no trimBox2mediaBox). */
	private static InputSpec inputSpec(String spec) throws Exception {
		de.ralvimex.std.clp.CommandLineParser clp = new de.ralvimex.std.clp.CommandLineParser();
		InputSpec inputSpec = new InputSpec(clp);
		clp.parse(new String[] { "-inputSpecs", spec });
		inputSpec.parseOptions(clp);
		return inputSpec;
	}

	@Test
	void inputSpecCutsTheMarginOfEachEntryFromTheFileAsOpened() throws Exception {
		String file = copy(dir, "pages.pdf");
		InputSpec spec = inputSpec("[<</File (" + file + ") /PageNum 1 /MarginRemove 20 /isOddPage true>> <</File ("
				+ file + ") /PageNum 2 /MarginRemove 20>>]");
		double[] odd = spec.getInputPage(1).getMediaBox().getDoubleArray();
		double[] even = spec.getInputPage(2).getMediaBox().getDoubleArray();
		assertArrayEquals(new double[] { 20, 0, 595, 842 }, odd, 0.01);
		assertArrayEquals(new double[] { 0, 0, 575, 842 }, even, 0.01);
	}

	@Test
	void inputSpecTurnsEveryPageWithRotate270() throws Exception {
		String file = copy(dir, "pages.pdf");
		assertTrue(new RotatePages(new String[] { "-input", file, "-rotate", "90", "-range", "1-2" }).isSuccess());
		InputSpec spec = inputSpec("[<</File (" + file + ") /PageNum 2>>]");
		assertEquals(0, spec.getRotate(1));
		assertEquals(842, spec.getInputPage(1).getMediaBox().getWidth(), 0.01);
	}

	/** The text of all pages, as the text objects hold it (the logs write a word an object). */
	public static String text(String file) throws Exception {
		PDF pdf = new PDF(file);
		StringBuilder text = new StringBuilder();
		for (int p = 1; p <= pdf.getPageCount(); p++) {
			de.ralvimex.std.pdf.content.ContentObjectSequence content = pdf.getPage(p).getContentSequence();
			for (int i = 0; i < content.size(); i++)
				if (content.get(i) instanceof de.ralvimex.std.pdf.content.objects.TextObject)
					text.append(((de.ralvimex.std.pdf.content.objects.TextObject) content.get(i)).getTextAsString());
		}
		pdf.close();
		return text.toString();
	}

	/** The command that runs a program in a JVM of its own, as bin/startJava does. */
	public static ProcessBuilder java(Class program, String... args) {
		java.util.List<String> command = new java.util.ArrayList<>(java.util.List.of(
			new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dartcom.bitslib=" + System.getProperty("artcom.bitslib"),
			"-Djava.library.path=" + System.getProperty("java.library.path"), "-cp", System.getProperty("java.class.path"), program.getName()));
		command.addAll(java.util.List.of(args));
		return new ProcessBuilder(command);
	}

	/** Starts a program in a JVM of its own in the folder dir; its output is merged. */
	public static Process startJava(Path dir, Class program, String... args) throws Exception {
		return java(program, args).directory(dir.toFile()).redirectErrorStream(true).start();
	}

	@Test
	void bookletDrawsTheTextOfAnInputSpecEntry() throws Exception {
		String file = copy(dir, "pages.pdf");
		String out = dir.resolve("booklet.pdf").toString();
		assertTrue(new BBookletBE(new String[] { "-output", out, "-inputSpecs",
				"[<</File (" + file + ") /PageNum 1 /Text (Hello {0})>> <</File (" + file + ") /PageNum 2>>]" }).isSuccess());
		assertEquals("Page 1Hello 1Hello 1Page 2", text(out));
	}

	@Test
	void anUnknownOptionIsNamedInTheMessage() throws Exception {
		// the option handling ends the process, so the program runs in a JVM of its own
		Process p = startJava(dir, RotatePages.class, "-bogus");
		String output = new String(p.getInputStream().readAllBytes());
		assertEquals(1, p.waitFor());
		assertTrue(output.startsWith("Unknown option: -bogus"), output);
	}

	@Test
	void outlinesReaderGivesThePageOfEachKindOfDestInAnyOrder() throws Exception {
		Path file = write(dir.resolve("outlines.pdf"),
			"<< /Type /Catalog /Pages 2 0 R /Outlines 5 0 R /Dests << /two << /D [4 0 R /Fit] >> >>"
				+ " /Names << /Dests << /Names [(three) [4 0 R /Fit]] >> >> >>",
			"<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >>",
			"<< /Type /Outlines /First 6 0 R /Last 9 0 R /Count 4 >>",
			"<< /Title (One) /Parent 5 0 R /Next 7 0 R /Dest [3 0 R /Fit] >>",
			"<< /Title (Two) /Parent 5 0 R /Prev 6 0 R /Next 8 0 R /Dest /two >>",
			"<< /Title (Back) /Parent 5 0 R /Prev 7 0 R /Next 9 0 R /Dest [3 0 R /Fit] >>",
			"<< /Title (Three) /Parent 5 0 R /Prev 8 0 R /Dest (three) >>");
		Process p = startJava(dir, PDFDocuOutlinesReader.class, "-input", file.toString());
		String output = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), output);
		assertEquals("One  1\nTwo  2\nBack  1\nThree  2\n", output);
	}

	@Test
	void concatJoinsThePagesOfAllInputs() throws Exception {
		PDFConcat concat = new PDFConcat();
		String out = dir.resolve("all.pdf").toString();
		concat.setOutput(out);
		Vector files = new Vector();
		files.add(copy(dir, "black.pdf"));
		files.add(copy(dir, "pages.pdf"));
		concat.doIt(files);
		PDF pdf = new PDF(out);
		assertEquals(5, pdf.getPageCount());
		pdf.close();
	}

	@Test
	void cutEdgesMovesTheTargetBoxInwards() throws Exception {
		String file = copy(dir, "black.pdf");
		PDFCutEdges cut = new PDFCutEdges();
		cut.setLeft(new Distance(10, DistanceUnit.MM));
		cut.setTop(new Distance(5, DistanceUnit.MM));
		cut.setTargetBox(PDFPageBoxEnum.CropBox);
		Vector files = new Vector();
		files.add(file);
		cut.doIt(files);
		PDF pdf = new PDF(file);
		double[] box = pdf.getPage(1).getCropBox().getDoubleArray();
		assertEquals(28.35, box[0], 0.01);
		assertEquals(0, box[1], 0.01);
		assertEquals(595, box[2], 0.01);
		assertEquals(842 - 14.17, box[3], 0.01);
		pdf.close();
	}
	@Test
	void cutAtMarkCutsThePageWhereTheMarkIs() throws Exception {
		PDF marked = new PDF(copy(dir, "mark.pdf"));
		assertEquals(428.0, PDFCutAtMark.findCutMark(marked, marked.getPage(1)), 0.001);
		marked.close();
		PDFCutAtMark cut = new PDFCutAtMark();
		cut.setInput(dir.resolve("mark.pdf").toString());
		cut.setOutput1(dir.resolve("left.pdf").toString());
		cut.setOutput2(dir.resolve("right.pdf").toString());
		cut.setSilent(true);
		cut.doIt();
		PDF left = new PDF(dir.resolve("left.pdf").toString());
		assertEquals(428.0, left.getPage(1).getMediaBox().getWidth(), 0.001);
		left.close();
		PDF right = new PDF(dir.resolve("right.pdf").toString());
		assertEquals(842.0 - 428.0, right.getPage(1).getMediaBox().getWidth(), 0.001);
		right.close();
	}

	@Test
	void cutDoublePagesHalvesAPageTurnedByMinus90() throws Exception {
		String file = copy(dir, "black.pdf");
		PDF turned = new PDF(file);
		turned.getPage(1).setRotate(new de.ralvimex.std.pdf.objects.PDFInteger(-90));
		turned.writeToFile(dir.resolve("turned.pdf").toString());
		turned.close();
		PDFCutDoublePages cut = new PDFCutDoublePages();
		cut.setOutputDir(dir.toString());
		Vector files = new Vector();
		files.add(dir.resolve("turned.pdf").toString());
		cut.doIt(files);
		PDF left = new PDF(dir.resolve("turned1L.pdf").toString());
		assertArrayEquals(new double[] { 0, 421, 595, 842 }, left.getPage(1).getMediaBox().getDoubleArray(), 0.01);
		left.close();
		PDF right = new PDF(dir.resolve("turned1R.pdf").toString());
		assertArrayEquals(new double[] { 0, 0, 595, 421 }, right.getPage(1).getMediaBox().getDoubleArray(), 0.01);
		right.close();
	}

	@Test
	void pasteTurnsAPageWithRotate90AndKeepsItsContentOnTheSheet() throws Exception {
		PDF turned = new PDF(copy(dir, "black.pdf"));
		turned.getPage(1).setRotate(new de.ralvimex.std.pdf.objects.PDFInteger(90));
		turned.writeToFile(dir.resolve("turned.pdf").toString());
		turned.close();
		String out = dir.resolve("pasted.pdf").toString();
		Process p = startJava(dir, PDFPaste.class, "-transparentBackground", "-output", out,
				dir.resolve("turned.pdf").toString());
		p.getInputStream().readAllBytes();
		assertEquals(0, p.waitFor());
		PDF pdf = new PDF(out);
		assertArrayEquals(new double[] { 0, 0, 842, 595 }, pdf.getPage(1).getMediaBox().getDoubleArray(), 0.01);
		double[] content = pdf.getPage(1).getContentBBox().getDoubleArray();
		pdf.close();
		// black.pdf's content spans x 50 to 500, which the turn takes to y 95 to 545
		assertEquals(95, content[1], 2);
		assertEquals(545, content[3], 2);
	}

	@Test
	void exportImagesWritesEachImageIntoTheOutputFolder() throws Exception {
		String file = copy(dir, "gray.pdf");
		File out = dir.resolve("images").toFile();
		out.mkdir();
		assertTrue(new ExportImages(new String[] { "-input", file, "-outputDir", out.getPath() }).isSuccess());
		String[] written = out.list();
		assertEquals(1, written.length);
		assertTrue(written[0].startsWith("page1.") && written[0].endsWith(".atf"), written[0]);
	}

	@Test
	void artTrapRefusesTheLicensedOptionsWithoutItsLicence() throws Exception {
		ArtTrap trap = new ArtTrap();
		trap.setInput(copy(dir, "color.pdf"));
		trap.setOutput(dir.resolve("trapped.pdf").toString());
		trap.setImageTrapping(Boolean.TRUE);
		PDFException refused = assertThrows(PDFException.class, trap::doIt);
		assertTrue(refused.getMessage().contains("license"), refused.getMessage());
		assertFalse(dir.resolve("trapped.pdf").toFile().exists());
	}

	@Test
	void artTrapReadsAOneBitSoftMaskAtItsOwnDepth() throws Exception {
		// a white fill over an 8 x 8 black CMYK image whose soft mask has 1 bit per sample (8 bytes)
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 100 100] /Contents 4 0 R /Resources << /XObject << /Im1 5 0 R >> >> >>",
			"<< /Length 57 >>\nstream\nq 100 0 0 100 0 0 cm /Im1 Do Q 0 0 0 0 k 20 20 60 60 re f\nendstream",
			"<< /Type /XObject /Subtype /Image /Width 8 /Height 8 /BitsPerComponent 8 /ColorSpace /DeviceCMYK /SMask 6 0 R"
				+ " /Length 256 >>\nstream\n" + "\u0000\u0000\u0000\u00ff".repeat(64) + "\nendstream",
			"<< /Type /XObject /Subtype /Image /Width 8 /Height 8 /BitsPerComponent 1 /ColorSpace /DeviceGray /Length 8 >>\nstream\n"
				+ "\u00f0".repeat(8) + "\nendstream" };
		ArtTrap trap = new ArtTrap();
		trap.setInput(write(dir.resolve("smask.pdf"), objects).toString());
		trap.setOutput(dir.resolve("trapped.pdf").toString());
		assertTrue(trap.doIt());
		assertTrue(dir.resolve("trapped.pdf").toFile().exists());
	}

	@Test
	void rewriteKeepsTheInlineImageWhole() throws Exception {
		// color.pdf paints an 8 x 8 RGB inline image of alternating magenta and green samples
		PDFRewrite rewrite = new PDFRewrite();
		rewrite.setInput(copy(dir, "color.pdf"));
		String out = dir.resolve("rewritten.pdf").toString();
		rewrite.setOutput(out);
		rewrite.doIt();
		PDF pdf = new PDF(out);
		InlineImageObject image = inlineImage(pdf);
		assertNotNull(image);
		byte[] samples = image.getDescriptor().getStream().getContent(true).readAllBytes();
		pdf.close();
		assertEquals(8 * 8 * 3, samples.length);
		assertArrayEquals(new byte[] { (byte) 0xff, 0, (byte) 0xff, 0, (byte) 0xff, 0 }, java.util.Arrays.copyOf(samples, 6));
	}

	@Test
	void sepsToCompKeepsTheColorSpaceOfAnRGBInlineImage() throws Exception {
		// color.pdf taken as one separation
		String out = dir.resolve("comp.pdf").toString();
		new SepsToComp(new String[] { "-input", copy(dir, "color.pdf"), "-output", out });
		PDF pdf = new PDF(out);
		InlineImageObject image = inlineImage(pdf);
		assertNotNull(image);
		assertEquals(3, image.getDescriptor().getColorSpace().getComponents());
		pdf.close();
	}

	@Test
	void grayImageToSepBlackDrawsAnIndexedGrayImageInBlackTints() throws Exception {
		// a 4 x 1 image indexing the grays 0, 1/3, 2/3 and 1
		String image = "<< /Type /XObject /Subtype /Image /Width 4 /Height 1 /BitsPerComponent 8"
			+ " /ColorSpace [/Indexed /DeviceGray 3 <00 55 AA FF>] /Length 4 >>\nstream\n\u0000\u0001\u0002\u0003\nendstream";
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 10 10] /Contents 4 0 R /Resources << /XObject << /Im1 5 0 R >> >> >>",
			"<< /Length 28 >>\nstream\nq 10 0 0 10 0 0 cm /Im1 Do Q\nendstream", image };
		Path in = write(dir.resolve("indexed.pdf"), objects);
		GrayImageToSepBlack sepBlack = new GrayImageToSepBlack();
		sepBlack.setInputFileName(in.toString());
		sepBlack.setOutputFileName(dir.resolve("sepblack.pdf").toString());
		sepBlack.doIt();

		PDF out = new PDF(dir.resolve("sepblack.pdf").toString());
		de.ralvimex.std.pdf.objects.PDFImageXObject drawn = null;
		de.ralvimex.std.pdf.content.ContentObjectSequence content = out.getPage(1).getContentSequence();
		for (int i = 0; i < content.size(); i++)
			if (content.get(i) instanceof de.ralvimex.std.pdf.content.objects.XObject)
				drawn = (de.ralvimex.std.pdf.objects.PDFImageXObject) ((de.ralvimex.std.pdf.content.objects.XObject) content.get(i)).getXObject();
		assertNotNull(drawn);
		// the samples stay indices; the lookup turns the grays into black tints
		de.ralvimex.std.pdf.color.PDFIndexedColorSpace cs = (de.ralvimex.std.pdf.color.PDFIndexedColorSpace) drawn.getColorSpace();
		assertEquals(de.ralvimex.std.pdf.objects.PDFName.BLACK,
			((de.ralvimex.std.pdf.color.PDFSeparationColorSpace) cs.getBase()).getSeparationName());
		assertArrayEquals(new byte[] { (byte) 0xff, (byte) 0xaa, 0x55, 0 }, cs.getLookupTable());
		assertArrayEquals(new byte[] { 0, 1, 2, 3 }, drawn.getContent(true).readAllBytes());
		out.close();
	}

	/** The last inline image on page 1, or null. */
	private static InlineImageObject inlineImage(PDF pdf) throws Exception {
		de.ralvimex.std.pdf.content.ContentObjectSequence content = pdf.getPage(1).getContentSequence();
		InlineImageObject image = null;
		for (int i = 0; i < content.size(); i++)
			if (content.get(i) instanceof InlineImageObject)
				image = (InlineImageObject) content.get(i);
		return image;
	}
}
