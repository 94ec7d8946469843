package de.ralvimex.std.pdf.cttopdf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

/**
 * The channels that CTImage takes out of an interleaved raster.
 */
class ChannelSelectStreamTest {

	/** the bytes 1, 2, 3, ... */
	private static byte[] pixels(int length) {
		byte[] b = new byte[length];
		for (int i = 0; i < length; i++) {
			b[i] = (byte) (i + 1);
		}
		return b;
	}

	/** reads in blocks until -1, as CTImage does */
	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] block = new byte[32768];
		int n;
		while ((n = in.read(block)) != -1) {
			out.write(block, 0, n);
		}
		return out.toByteArray();
	}

	/** 512 pixels fill the buffer exactly; nothing follows them */
	@Test
	void inputOfExactlyOneBufferGivesNoExtraByte() throws Exception {
		byte[] data = pixels(512);
		assertArrayEquals(data, readAll(new ChannelSelectStream(new ByteArrayInputStream(data), 1, 0, 0)));
	}

	/** channels 0 to 7 of a 10-channel raster, as CTToPDF's second image takes them */
	@Test
	void leadingChannelsEndAtTheLastPixel() throws Exception {
		byte[] data = pixels(20);
		byte[] expected = {1, 2, 3, 4, 5, 6, 7, 8, 11, 12, 13, 14, 15, 16, 17, 18};
		assertArrayEquals(expected, readAll(new ChannelSelectStream(new ByteArrayInputStream(data), 10, 0, 7)));
	}

	/** byte by byte, the last channel of each pixel up to the last byte of the input */
	@Test
	void byteByByteReadKeepsTheLastByte() throws Exception {
		InputStream in = new ChannelSelectStream(new ByteArrayInputStream(pixels(6)), 3, 2, 2);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			out.write(b);
		}
		assertArrayEquals(new byte[] {3, 6}, out.toByteArray());
	}
}
