/*
 * Exposes an image decoded through the DCTDecode bindings as a plain byte stream, one scan line at
 * a time. The constructor creates and opens a decode handle for the wrapped stream, takes the
 * image size from it and sizes a buffer of width times channels bytes. Each read hands out bytes
 * of the current line and asks the handle for the next line only when the buffer is used up and
 * fewer than height lines have been fetched. close releases the handle and the stream once.
 */
package de.ralvimex.std.ps.filter;

import de.ralvimex.std.ps.filter.jni.DCTDecode;
import de.ralvimex.std.ps.filter.jni.DCTDecodeFilterHandle;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DCTDecodeFilter extends FilterInputStream {

    private DCTDecodeFilterHandle filter;
    private int    width;
    private int    height;
    private int    numChans;
    private byte[] scanLine;
    private int    scanLinePointer;
    private int    scanLineLength;
    private int    scanNumber;

    private InputStream in;

    public DCTDecodeFilter(InputStream in) {
        super(in);
        this.in = in;
        filter = DCTDecode.createDecodeFilter();
        DCTDecode.RegisterCallBack(in, filter, "read");
        DCTDecode.openDecodeFilter(filter);

        width  = filter.getWidth();
        height = filter.getHeight();
        numChans = filter.getComponents();

        // The long product guards the buffer size below, so non-positive sizes and a line longer
        // than Integer.MAX_VALUE bytes are rejected before allocation.
        if ((numChans <= 0) || (width <= 0) || (height <= 0)
            || ((long)width * (long)numChans > Integer.MAX_VALUE)) {
            throw new IllegalArgumentException("invalid value(s): numChans=" + numChans
                                               + ", width=" + width + ", height=" + height);
        }

        scanLineLength = width * numChans;
        scanLine = new byte[scanLineLength];
        // Starting at the end marks the buffer as empty, so the first read fetches line one.
        scanLinePointer = scanLineLength;
        scanNumber = 0;
    }

    public int read() throws IOException {
        if ((scanLinePointer == scanLineLength) && (scanNumber < height)) {
            DCTDecode.readScanLine(filter, scanLine);
            scanNumber++;
            scanLinePointer = 0;
        }
        if (scanLinePointer < scanLineLength) {
            // The mask returns the byte as 0..255, keeping -1 free for end of data.
            return 0xFF & scanLine[scanLinePointer++];
        } else {
            return -1;
        }
    }

    /**
     * Returns at most the rest of the current line, so a 100-pixel, 3-channel image gives 300
     * bytes to a 1024-byte request; callers must loop.
     */
    public int read(byte[] b, int off, int len) throws IOException {
        if ((scanLinePointer == scanLineLength) && (scanNumber < height)) {
            DCTDecode.readScanLine(filter, scanLine);
            scanNumber++;
            scanLinePointer = 0;
        }
        int n = scanLineLength - scanLinePointer;
        if (n > 0) {
            if (n > len) {
                n = len;
            }
            System.arraycopy(scanLine, scanLinePointer, b, off, n);
            scanLinePointer += n;
            return n;
        } else {
            return -1;
        }
    }

    public int available() throws IOException {
        // Counts only the bytes left in the current line, not later lines.
        return scanLineLength - scanLinePointer;
    }

    public long skip(long n) throws IOException {
        // Skips decoded bytes, not bytes of the underlying stream.
        long skipped = 0;
        while ((skipped < n) && (read() != -1)) {
            skipped++;
        }
        return skipped;
    }

    public boolean markSupported() {
        return false;
    }

    public void close() throws IOException {
        // Nulls this class's own in field, so a second close does nothing.
        if (in != null) {
            DCTDecode.closeDecodeFilter(filter);
            in.close();
            in = null;
        }
    }

    /**
     * Set the width of the image.
     */
    public void setWidth(int width) {
        // Only the getter sees this; the line length and buffer were fixed in the constructor, and
        // setNumChans behaves the same way.
        this.width = width;
    }

    /**
     * Set the height of the image.
     */
    public void setHeight(int height) {
        // Unlike the other setters, this changes how many lines read will fetch.
        this.height = height;
    }

    /**
     * Set the number of channels for the image.
     */
    public void setNumChans(int numChans) {
        this.numChans = numChans;
    }

    /**
     * Get the width of the image.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Get the height of the image.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Get the number of channels in the image.
     */
    public int getNumChans() {
        return numChans;
    }

}
