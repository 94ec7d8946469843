package de.ralvimex.std.image;

import java.io.InputStream;

/**
 * Title:       RasterImageHistogram
 * Description: Class to an histogram of an RasterImage
 *
 *
 */

public class RasterImageHistogram {
	long histogram[] = new long[256];
	long sum;

	/**
	 * Creates an RasterImageHistogram for the image given by imageFileName.
	 *
	 * @param   imageFileName
	 *           the filename of the imagefile for which the histogram is created.
	 */
	public RasterImageHistogram(String imageFileName) throws Exception {
		RasterImageFileReader reader = new RasterImageFileReader(imageFileName);

		// One 8-bit channel means one byte per pixel, which the counting loop relies on.
		if (reader.getChannels() != 1)
			throw new IllegalArgumentException("only 1 channel images allowed");

		if (reader.getBitsPerPixel() != 8) {
			throw new IllegalArgumentException("only 8 bits per pixel allowed");
		}

		// The pixel count comes from the header dimensions, not from the bytes actually read.
		sum = reader.getWidth() * reader.getHeight();

		for (int j = 0; j < 256; j++) {
			histogram[j] = 0;
		}

		InputStream pixel = reader.getPixelData();

		byte[] buffer = new byte[1024];
		int l;
		int i;
		int tmp;

		while ((l = pixel.read(buffer)) != -1) {
			for (i = 0; i < l; i++) {
				// Shifting left and then unsigned right by 24 keeps only the low eight bits, so
				// byte -1 counts as 255, the same as buffer[i] & 0xFF.
				tmp = buffer[i]; // gets and clears the sign
				tmp <<= 24;
				tmp >>>= 24;
				histogram[tmp]++;
			}
		}
	}

	/**
	 *returns the sum of cells in the histogram (number of pixel in the image)
	 */
	public long getSum() {
		return sum;
	}

	/**
	 *returns the count of cells with the value of color (valid: 0 <= color < 256)
	 */
	public long getCount(int color) {
		return histogram[color];
	}

	/**
	 *returns the sum of cells with the value up to color (valid: 0 <= color < 256)
	 */
	public long getSummedCount(int color) {
		long result = 0;
		// This counts values below color only. getSummedCount(0) is 0, and getSummedCount(256)
		// covers all values.
		for (int i = 0; i < color; i++) {
			result += getCount(i);
		}
		return result;
	}

	/**
	 *return count for given color (0-255) divided by the total count (number of pixels)
	 */
	public double getRelCount(int color) {
		// For a zero-pixel image the result is NaN.
		return getCount(color) / (double) getSum();
	}

	/**
	 *return summed count for given color (0-255) divided by the total count (number of pixels)
	 */
	public double getRelSummedCount(int color) {
		return getSummedCount(color) / (double) getSum();
	}
}
