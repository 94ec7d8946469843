/*
 * Writes a small ALF file byte by byte into a temporary folder and draws it on a fresh page
 * through ALFImage, once as ordinary images and once with image masks forced. Either way the
 * page's content must hold one object per strip, and the last strip's box must sit at the bottom
 * of the page and be one row high.
 */
package de.ralvimex.std.pdf.alftopdf;

import static org.junit.jupiter.api.Assertions.*;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An ALF linework image drawn into a page, strip by strip.
 */
class ALFImageTest {

	@TempDir
	Path dir;

	/**
	 * Stores value little-endian in the given number of bytes; put(b, 12, 1024, 4) writes 0x00,
	 * 0x04, 0x00, 0x00.
	 */
	private static void put(byte[] b, int offset, int value, int bytes) {
		for (int i = 0; i < bytes; i++) {
			b[offset + i] = (byte) (value >>> (8 * i));
		}
	}

	/** a version 2 ALF of one ink colour, width x height pixels, every row one full run of ink */
	private String makeALF(int width, int height) throws Exception {
		// The array holds 1024 bytes, then 4096 more, then two bytes per row; the values stored at
		// offsets 12 and 20 are the starts of the second block and of the row data.
		byte[] alf = new byte[1024 + 4096 + 2 * height];
		put(alf, 0, 0x6525, 2);
		put(alf, 2, 2, 2);
		put(alf, 8, 2, 2);
		put(alf, 10, 1, 2);
		put(alf, 12, 1024, 4);
		put(alf, 20, 1024 + 4096, 4);
		put(alf, 24, 11811024, 4);
		put(alf, 28, 11811024, 4);
		put(alf, 32, width, 4);
		put(alf, 36, height, 4);
		for (int y = 0; y < height; y++) {
			alf[1024 + 4096 + 2 * y] = 1;
			// Each row is the pair 1, width; the width is kept in one byte, so this layout holds
			// only for widths up to 255.
			alf[1024 + 4096 + 2 * y + 1] = (byte) width;
		}
		Path file = dir.resolve("line.alf");
		Files.write(file, alf);
		return file.toString();
	}

	@Test
	void smallImageIsDrawnWithItsLastPartialStrip() throws Exception {
		// 11 rows asked for in 4 strips give strips of 2 rows: 6 of them, the last of a single row
		String file = makeALF(20, 11);
		for (boolean masks : new boolean[] {false, true}) {
			PDF pdf = new PDF();
			PDFPage page = pdf.getPage(1);
			ALFImage alf = new ALFImage(file, null, 4);
			alf.setForceIMasks(masks);
			ContentGenerator g = page.getForegroundGraphics(pdf);
			// The preemptive timeout stops the test if drawing does not finish within 20 seconds.
			assertTimeoutPreemptively(Duration.ofSeconds(20), () -> alf.addToContent(g));
			g.close();
			ContentObjectSequence content = page.getContentSequence();
			assertEquals(6, content.size(), "strips, image masks " + masks);
			PDFRectangle last = content.get(5).getBBox();
			assertEquals(0.0, last.getLLY(), 1e-6, "the last strip ends at the bottom of the page");
			assertEquals(72.0 / 300, last.getURY(), 1e-6, "and is one row high");
		}
	}
}
