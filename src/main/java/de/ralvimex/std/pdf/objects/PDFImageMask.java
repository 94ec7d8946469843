package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.ps.filter.AdobeRunLengthEncodeFilter;
import de.ralvimex.std.ps.filter.PS1BitSampleOutputStream;

import java.io.IOException;

/**
 * A PDFImageMask is a special form of a PDFImageXObject. It implies some
 * defaults for the keys of the main dictionary and some functions to easily set
 * up an image mask. Note This class only addresses
 * the /ImageMask true variant
 */
public class PDFImageMask extends PDFImageXObject {

    private int width;

    private int height;

    private int x;

    private int y;

    /**
     * Stays true until a set pixel is written; unset pixels do not change it.
     */
    private boolean empty = true;

    private PS1BitSampleOutputStream out;

    /**
     * Creates a PDFImageMask of given width and height and sets up
     * a 1 bit sample stream over a run length encoding filter to push the
     * image mask
     */
    public PDFImageMask(final int width, final int height)
        throws PDFIOException, PDFInvalidObjectException {
        super();
        this.width = width;
        this.height = height;
        x = 0;
        y = 0;
        put(PDFName.WIDTH, PDFInteger.getInstance(width));
        put(PDFName.HEIGHT, PDFInteger.getInstance(height));
        put(PDFName.BITSPERCOMPONENT, PDFInteger.ONE);
        put(PDFName.IMAGEMASK, PDFBoolean.TRUE);
        // Samples are run-length encoded, and the stream is tagged with the matching
        // RunLengthDecode filter.
        out = new PS1BitSampleOutputStream(
                (AdobeRunLengthEncodeFilter) createOutputStream(
                        PDFName.RUNLENGTHDECODE, false));
    }

    /**
     * Checks wether the image mask is empty. It is empty, if no set pixels
     * have been written
     */
    @Override
    public boolean isEmpty() {
        return empty;
    }

    /**
     * Pushes only the bit for the next pixel in the image mask.
     * Note: set pixels are written as 0 samples, which paint the areas of
     * the image mask; unset pixels are written as 1 samples. The mask is
     * closed once the last scanline is complete.
     */
    public void nextPixel(final boolean set) throws PDFIOException {
        try {
            if (set) {
                out.writeSample(0);
                empty = false;
            } else {
                out.writeSample(1);
            }
            ++x;
            // Reaching width ends the scanline. Reaching height closes the stream, so exactly
            // width * height samples complete the mask.
            if (x == width) {
                out.nextLine();
                x = 0;
                ++y;
            }
            if (y == height) {
                close();
            }
        } catch (final IOException ioe) {
            throw new PDFIOException("Could not write image mask sample", ioe);
        }
    }

    /**
     * Pushes only the bits for a run of pixels in the image mask.
     * Note: see nextPixel
     */
    public void nextPixelRun(final boolean set, final int length)
        throws PDFIOException {
        try {
            if (set) {
                out.writeSampleRun(0, length);
                empty = false;
            } else {
                out.writeSampleRun(1, length);
            }
            // A run may end exactly at the scanline end but must not cross it.
            x += length;
            if (x == width) {
                out.nextLine();
                x = 0;
                ++y;
            }
            // Checked after the samples are already written, so an overlong run fails after its
            // bits are in the stream. A run ending the line is reset before this check and passes.
            if (x > width) {
                throw new IOException(
                        "x > width, runs do not match scanline length");
            }
            if (y == height) {
                close();
            }
        } catch (final IOException ioe) {
            throw new PDFIOException("Could not write image mask run", ioe);
        }
    }
}
