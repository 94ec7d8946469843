package de.ralvimex.std.ps.filter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class decodes data that was encoded according to the predictor scheme.
 */

public class PredictorDecodeFilter extends FilterInputStream {

    int predictor;
    int bits;
    int colors;
    int columns;

    int currentColumn;
    int currentColor;

    /**
     * Stores the value of the previous sample on the same color (as the color
     * to be read) for each of the possible colors.
     */
    byte[] previousSample;

    byte[] buffer;

    /**
     * Create a filter using the predictor scheme on the InputStream.
     * @param is the source to be filtered.
     * @param predictor The predictor algorithm to apply:
     *                   1 = Apply no prediction to the data.
     *                   2 = Apply TIFF Predictor 2 (horizontal differencing) to the data.
     * @param bits Number of bits per component.
     * @param colors Number of colors/components (e.g. 3 for RGB).
     * @param columns Number of columns (values of each row).
     */
    public PredictorDecodeFilter(InputStream is, int predictor, int bits, int colors, int columns) throws IOException {
	super(is);
	if (!isSupportedPredictor(predictor, bits)) {
	    throw new IOException("Unsupported predictor " + predictor + " with " + bits + " bits per component.");
	}

	this.predictor = predictor;
	this.bits = bits;
	this.colors = colors;
	this.columns = columns;

	// One running value per component. All values reset to 0 at each scanline, so the first pixel
	// of a row is stored as is.
	previousSample = new byte[colors];

	int lengthOfScanline = colors * columns;
	// Example: 4 colors x 99 columns = 396 < 1024 gives a 1584-byte staging buffer. Longer
	// scanlines use 4096 bytes.
	if (lengthOfScanline < 1024) buffer = new byte[4 * lengthOfScanline];
	else buffer = new byte[4096];
    }

    /**
     * Check if the predictor and bits combination is supported by this filter.
     */
    public static boolean isSupportedPredictor(int predictor, int bits) {
	// Predictor 1 passes data through at any depth. Predictor 2 sums whole bytes, so it is
	// accepted only at 8 bits.
	if (predictor == 1) return true;
	if (bits != 8) return false;
	if (predictor == 2) return true;
	return false;
    }

    /**
     * Read a byte of filtered data.
     * @return -1 if EoF is encountered
     * @exception IOException   if an I/O error occurs.
     */
    public int read() throws IOException {
	int sample = in.read();
	if (sample < 0) return sample;
	if (predictor == 2) {
	    // Byte addition wraps modulo 256: previous 250 plus difference 10 gives 4. The mask keeps
	    // the result in 0..255, so it is never taken for -1 (EOF).
	    sample = 0xFF & (previousSample[currentColor] += (byte) sample);

	    // The color and column counters are shared with read(byte[], int, int), so mixed calls
	    // stay aligned with the pixel grid.
	    if (++currentColor >= colors) {
		// The current component is the last component of this pixel.
		currentColor = 0;
		// A complete pixel has been read and decoded.
		// Increase current pixel.
		if (++currentColumn >= columns) {
		    // A complete scanline has been read.
		    // Reset the current scanline.
		    currentColumn = 0;
		    // Reset the array for PredictorDecoding accordingly
		    for (int i = 0; i < colors; i++) previousSample[i] = 0;
		}
	    }
	}
	return sample;
    }

    /**
     * Read multiple bytes from the filter into an array.
     *
     * @param b         Array to take bytes.
     * @param off       Index in array to start at.
     * @param len       Maximum number of bytes to read.
     * @return number of bytes read or -1 on EOF.
     * @exception IOException   if an I/O error occurs.
     */
    public int read(byte[] b, int off, int len) throws IOException {
	if (predictor == 2) {
	    int bOffset = off;
	    int bufferContent;
	    // This keeps reading until len bytes are decoded. A shorter count, or -1, comes back only
	    // at end of input.
	    while (len > 0) {
		// No more raw bytes are taken than still fit into b, so none are consumed without being
		// decoded.
		if (len >= buffer.length) bufferContent = in.read(buffer, 0, buffer.length);
		else bufferContent = in.read(buffer, 0, len);
		if (bufferContent == -1) {
		    if (bOffset > off) return bOffset - off;
		    else return -1;
		}
		len -= bufferContent;

		for (int i = 0; i < bufferContent; i++) {
		    // Same wrapping byte sum and counter update as in read().
		    b[bOffset ++] = previousSample[currentColor] += buffer[i];
		    if (++currentColor >= colors) {
			// The current component is the last component of this pixel.
			currentColor = 0;
			// A complete pixel has been read and decoded.
			// Increase current pixel.
			if (++currentColumn >= columns) {
			    // A complete scanline has been read.
			    // Reset the current scanline.
			    currentColumn = 0;
			    // Reset the array for PredictorDecoding accordingly
			    for (int j = 0; j < colors; j++) previousSample[j] = 0;
			}
		    }
		}
	    }
	    return bOffset - off;
	}
	else {
	    // Predictor 1 leaves the data unchanged.
	    return in.read(b, off, len);
	}
    }

    /**
     * Skip input data through this filter.
     * @param len       Maximum number of bytes to skip.
     * @return number of bytes skipped over.
     * @exception IOException   if an I/O error occurs.
     */
    public long skip(long len) throws IOException {
	// Skipping goes through read() so that the predictor state follows the skipped bytes.
	int bytesread = 0;
	while (len-- > 0) {
	    if (read() == -1) break;
	    bytesread ++;
	}
	return bytesread;
    }

    /** Returns false. */
    public boolean markSupported() {
	return false;
    }

    /**
     * Round-trip check: data encoded with predictor 2 and LZW are decoded by LZWDecodeFilter
     * followed by this filter.
     */
    public static void main(String[] args) {
	try {
	    int predictor = 2;
	    int bits = 8;
	    int colors = 4;
	    int columns = 99;

	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    ExternalPSEncodeFilter encoder =
	    new de.ralvimex.std.ps.filter.GhostscriptLZWEncodeFilter(bos, predictor, columns, colors, bits, -1);
	    JawsEncodeFilter.testPart1(bos, encoder);
	    byte[] b = bos.toByteArray();
	    ByteArrayInputStream bis = new ByteArrayInputStream(b);
	    LZWDecodeFilter lzwDecoder = new LZWDecodeFilter(bis);
	    PredictorDecodeFilter decoder = new PredictorDecodeFilter(lzwDecoder, predictor, bits, colors, columns);
	    ExternalPSDecodeFilter.testPart2(decoder);
	}
	catch (IOException ioe) {
	    ioe.printStackTrace();
	}
    }
}
