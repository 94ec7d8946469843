package de.ralvimex.std.ps.filter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class encodes data according to the predictor scheme.
 */

public class PredictorEncodeFilter extends FilterOutputStream {

    int predictor;
    int bits;
    int colors;
    int columns;

    int currentColumn;
    int currentColor;

    /**
     * Stores the value of the previous sample on the same color (as the color
     * to be written) for each of the possible colors.
     */
    byte[] previousSample;

    /**
     * Encoded bytes collect here and reach out only when the buffer is full, on flush() or on
     * close(). Without one of these the tail is lost.
     */
    byte[] buffer;
    int bufferIndex;

    /**
     * Create a filter using the predictor scheme on the OutputStream.
     * @param os the destination to be encoded.
     * @param predictor The predictor algorithm to apply:
     *                   1 = Apply no prediction to the data.
     *                   2 = Apply TIFF Predictor 2 (horizontal differencing) to the data.
     * @param bits Number of bits per component.
     * @param colors Number of colors/components (e.g. 3 for RGB).
     * @param columns Number of columns (values of each row).
     */
    public PredictorEncodeFilter(OutputStream os, int predictor, int bits, int colors, int columns) throws IOException {
	super(os);

	if (!isSupportedPredictor(predictor, bits)) {
	    throw new IOException("Unsupported predictor " + predictor + " with " + bits + " bits per component.");
	}

	this.predictor = predictor;
	this.bits = bits;
	this.colors = colors;
	this.columns = columns;

	// One previous value per component, reset to 0 at each scanline, so the first pixel of a row
	// is written unchanged. This matches the reset in PredictorDecodeFilter.
	previousSample = new byte[colors];

	int lengthOfScanline = colors * columns;
	// Example: 4 colors x 99 columns = 396 < 1024 gives a 1584-byte buffer. Longer scanlines use
	// 4096 bytes.
	if (lengthOfScanline < 1024) buffer = new byte[4 * lengthOfScanline];
	else buffer = new byte[4096];
    }

    /**
     * The same rule as PredictorDecodeFilter.isSupportedPredictor, which keeps both sides
     * accepting the same settings.
     */
    public static boolean isSupportedPredictor(int predictor, int bits) {
	if (predictor == 1) return true;
	if (bits != 8) return false;
	if (predictor == 2) return true;
	return false;
    }

    /**
     * Write a single byte.
     *
     * @param sample    the byte.
     * @exception IOException   if an I/O error occurs.
     */
    public void write(int sample) throws IOException {

	if (predictor == 2) {

	    byte currentSample = (byte) sample;

	    // The raw sample is stored, not the difference, so the next difference is taken against
	    // original data. Example: previous 250 and current 4 encode as 10 after wrapping.
	    byte previousByte = previousSample[currentColor];
	    previousSample[currentColor] = currentSample;
	    // the encoded sample is stored in the buffer
	    buffer[bufferIndex ++] = (byte) (0xFF & (currentSample - previousByte));

	    // The buffer is emptied as soon as it is full, so bufferIndex never exceeds its length.
	    if (bufferIndex == buffer.length) {
		out.write(buffer, 0, bufferIndex);
		bufferIndex = 0;
	    }

	    // The color and column counters are shared with write(byte[], int, int), so mixed calls
	    // stay aligned with the pixel grid.
	    if (++currentColor >= colors) {
		// The current component is the last component of this pixel.
		currentColor = 0;
		// A complete pixel has been read and encoded.
		// Increase current pixel.
		if (++currentColumn >= columns) {
		    // A complete scanline has been read.
		    // Reset the current scanline.
		    currentColumn = 0;
		    // Reset the array for PredictorEncoding accordingly
		    for (int i = 0; i < colors; i++) previousSample[i] = 0;
		}
	    }
	}
	else {
	    // Predictor 1 writes straight through and never uses the buffer.
	    out.write(sample);
	}
    }

    /**
     * Write an array of bytes.
     *
     * @param b         Array of bytes.
     * @param off       Offset in the array at which to start writing.
     * @param len       The number of bytes to write.
     * @exception IOException   if an I/O error occurs.
     */
    public void write(byte[] b, int off, int len) throws IOException {

	if (predictor == 2) {

	    int bufferLength = buffer.length;
	    int end = off + len;
	    byte currentSample, previousByte;

	    // Each byte is encoded exactly as in write(int).
	    for (int i = off; i < end; i++) {

		previousByte = previousSample[currentColor];
		previousSample[currentColor] = currentSample = b[i];
		// the encoded sample is stored in the buffer
		buffer[bufferIndex ++] = (byte) (currentSample - previousByte);

		if (bufferIndex == bufferLength) {
		    out.write(buffer, 0, bufferIndex);
		    bufferIndex = 0;
		}

		if (++currentColor >= colors) {
		    // The current component is the last component of this pixel.
		    currentColor = 0;
		    // A complete pixel has been read and encoded.
		    // Increase current pixel.
		    if (++currentColumn >= columns) {
			// A complete scanline has been read.
			// Reset the current scanline.
			currentColumn = 0;
			// Reset the array for PredictorEncoding accordingly
			for (int j = 0; j < colors; j++) previousSample[j] = 0;
		    }
		}
	    }
	}
	else {
	    out.write(b, off, len);
	}
    }

    /**
     * Flush the stream.
     *
     * @exception IOException   if an I/O error occurs.
     */
    public void flush() throws IOException {
	// Pending encoded bytes must go out before out.flush(), or they would stay behind.
	if (bufferIndex > 0) {
	    out.write(buffer, 0, bufferIndex);
	    bufferIndex = 0;
	}
	out.flush();
    }

    /**
     * Close the stream. This writes the buffered data to the underlying
     * OutputStream.
     *
     * @exception IOException   if an I/O error occurs.
     */
    public void close() throws IOException {
	// Pending bytes are written before the underlying stream is closed.
	if (bufferIndex > 0) {
	    out.write(buffer, 0, bufferIndex);
	    bufferIndex = 0;
	}
	out.close();
    }

    /**
     * Round-trip check: data encoded by this filter over LZWEncodeFilter are decoded by
     * GhostscriptLZWDecodeFilter with the same predictor settings.
     */
    public static void main(String[] args) {
	try {
	    int predictor = 2;
	    int bits = 8;
	    int colors = 4;
	    int columns = 99;

	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    LZWEncodeFilter lzwEncodeFilter = new LZWEncodeFilter(bos);
	    PredictorEncodeFilter encoder = new PredictorEncodeFilter(lzwEncodeFilter, predictor, bits, colors, columns);
	    ExternalPSEncodeFilter.testPart1(bos, encoder);
	    byte[] b = bos.toByteArray();
	    ByteArrayInputStream bis = new ByteArrayInputStream(b);
	    de.ralvimex.std.ps.filter.GhostscriptLZWDecodeFilter decoder =
			    new de.ralvimex.std.ps.filter.GhostscriptLZWDecodeFilter(bis, predictor, columns, colors, bits);
	    ExternalPSDecodeFilter.testPart2(decoder);
	}
	catch (IOException ioe) {
	    ioe.printStackTrace();
	}
    }
}
