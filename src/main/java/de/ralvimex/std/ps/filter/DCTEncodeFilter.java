package de.ralvimex.std.ps.filter;

import de.ralvimex.std.ps.filter.jni.DCTEncode;
import de.ralvimex.std.ps.filter.jni.DCTEncodeFilterHandle;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This is JPEG compressor filter. This filter
 * is only available for PostScript Level 2 or above.
 *
 */
public class DCTEncodeFilter extends FilterOutputStream {
    /**
     * Unknown color space.
     */
    public static final int JCS_UNKNOWN = 0;

    /**
     * Grayscale color space.
     */
    public static final int JCS_GRAYSCALE = 1;

    /**
     * RGB color space.
     */
    public static final int JCS_RGB = 2;

    /**
     * YCbCr (also known as YUV) color space.
     */
    public static final int JCS_YCbCr = 3;

    /**
     * CMYK color space.
     */
    public static final int JCS_CMYK = 4;

    /**
     * YCCK (also known as YUVK) color space.
     */
    public static final int JCS_YCCK = 5;

    private DCTEncodeFilterHandle filter;

    private int width;
    private int height;
    private int numChans;

    private byte[] scanLine;
    private int scanLinePointer;
    private int scanLineLength;

    private OutputStream os;

    /**
     * Creates a new DCTEncodeFilter.
     *
     * @param width The width of the the PostScript image to draw.
     * @param height The height of the the PostScript image to draw.
     * @param cs The color space of the image to be encoded.
     * @param numChans The number of channels of the image to be encoded.
     * @param quality The resulting image quality in range [0..100].
     * @param os The OutputStream to write the encoded data to.
     */
    public DCTEncodeFilter(int width, int height, int cs, int numChans, int quality, OutputStream os) {
        super(os);
        this.os = os;
        this.width = width;
        this.height = height;
        this.numChans = numChans;
        // Checked after the fields are set but before the native encoder is created, so a bad
        // quality never allocates a native handle.
        if (quality < 0 || quality > 100) {
            throw new IllegalArgumentException("quality must be in [0..100] " + quality);
        }
        filter = DCTEncode.createEncodeFilter(width, height, 8, quality, cs, numChans);
        // Needs the handle created on the line above; the native side is given os and the method
        // name "write" for the encoded output.
        DCTEncode.RegisterCallBack(os, filter, "write");
        // One scan line holds width * numChans samples. For example, 100 pixels of RGB give 300
        // bytes.
        scanLineLength = width * numChans;
        scanLine = new byte[scanLineLength];
        scanLinePointer = 0;
	}

	/**
	 * Buffers one sample; a full scan line goes to the native encoder and the buffer restarts at
	 * zero.
	 */
	public void write(int sample) throws IOException {
		scanLine[scanLinePointer++] = (byte) sample;
		if (scanLinePointer == scanLineLength) {
			DCTEncode.writeEncodeScanLine(filter, scanLine);
			scanLinePointer = 0;
		}
	}

    /**
     * Writes a number of bytes to this FilterOutputStream.
     * Note: The first {@link #getWidth} * {@link #getNumChans}
     * bytes should be a line of the image to be encoded.
     * The next {@link #getWidth} * {@link #getNumChans} bytes
     * the next line and so on. Don't write more bytes than the image
     * has.
     *
     * @param b The bytes to write.
     * @param off The offset of the bytes.
     * @param len The count of bytes to write.
     * @throws IOException
     */
	public void write(byte[] b, int off, int len) throws IOException {
        // Fills the current scan line from b. Bytes left over after a full line start the next
        // line, and a partial line stays buffered until later writes complete it.
        int n;
		while (len > 0) {
			n = scanLineLength - scanLinePointer;
			if (n > 0) {
				if (n > len)
					n = len;
				System.arraycopy(b, off, scanLine, scanLinePointer, n);
				scanLinePointer += n;
				off += n;
				len -= n;
			}
			if (scanLinePointer == scanLineLength) {
				DCTEncode.writeEncodeScanLine(filter, scanLine);
				scanLinePointer = 0;
			}
        }
	}

	public void close() throws IOException {
		// os is nulled after the first close, so later calls do nothing. The native filter is
		// closed before os so its last output still reaches an open stream.
		if (os != null) {
			DCTEncode.closeEncodeFilter(filter);
			os.close();
			os = null;
		}
	}

    /**
     * Only stores the value; the scan line buffer and the native encoder keep the sizes given to
     * the constructor.
     */
    public void setWidth(int width){
        this.width = width;
    }

    public void setHeight(int height){
        this.height = height;
    }

    public void setNumChans(int numChans){
        this.numChans = numChans;
    }

    public int getWidth(){
        return width;
    }

    public int getHeight(){
        return height;
    }

    public int getNumChans(){
        return numChans;
    }
}
