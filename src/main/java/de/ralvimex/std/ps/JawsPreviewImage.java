/*
 * Reads and writes a preview image made of a text header of three decimal numbers (width, height,
 * byte length), each ending in whitespace, followed by the raw pixel bytes. read derives the depth
 * from the length: one byte per pixel for gray, three for RGB. getImage turns the bytes into ARGB
 * ints, wraps them in a cached MemoryImageSource and scales the result with a
 * ReplicateScaleFilter. Call read, or a reading constructor, before getImage, since without pixels
 * getImage returns null.
 */
package de.ralvimex.std.ps;

import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.util.ACStringBuilder;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.awt.image.ReplicateScaleFilter;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * A preview image: a text header with width, height and length,
 * followed by the gray or RGB pixel bytes.
 */

public class JawsPreviewImage {
    private static MessageCatalogue msgCat_m = new MessageCatalogue("std.ps", "Jaws");

    // image data
    private byte[] pixBuf_m;
    private int width_m = 0;
    private int height_m = 0;
    private int length_m = 0;
    /**
     * Bytes per pixel, 1 or 3, chosen by read from the header's length.
     */
    private int depth_m = 0;

    // screen resolution
    private int oldWidth_m = 0;
    /**
     * The last size handed out by getImage; read sets it to the native size, so getImage() without
     * arguments returns an unscaled image.
     */
    private int oldHeight_m = 0;

    private MemoryImageSource memoryImageSource_m;
    /**
     * Makes the first getImage call after a read build an image even when the requested size
     * equals the stored one.
     */
    private boolean firstCreation_m;


    public JawsPreviewImage() {
        reset();
    }
    
    /** read file and create preview image */
    public JawsPreviewImage(String filename) throws FileNotFoundException, IOException {
        this();
        read(filename);
    }
    
    /** read stream and create preview image */    
    public JawsPreviewImage(InputStream in) throws IOException {
        this();
        read(in);
    }

    /**
     * Drops the pixels and the cached image source so a new read never reuses the previous image's
     * source; the header fields are overwritten by read itself.
     */
    private void reset() {
        pixBuf_m = null;
        memoryImageSource_m = null;
        firstCreation_m = true;
    }

    public void read(String filename) throws FileNotFoundException, IOException {
        FileInputStream in = new FileInputStream(filename);
        read(in);
        in.close();
    }
    
    public void read(InputStream in) throws IOException {
        reset();
        try {
            try {
                // read header
                width_m   = readInt(in);  
                height_m  = readInt(in);
                length_m  = readInt(in); 

                // A negative value is turned into a NumberFormatException, which the catch below
                // reports as a header error.
                if (width_m < 0 || height_m < 0 || length_m < 0) {
                    throw new NumberFormatException();
                }
                // The product is computed in long so large sizes such as 50000 x 50000 cannot
                // overflow int before the comparison.
                long pixels = (long) width_m * (long) height_m;

                // set depth according to length_m
                if (length_m == pixels) {
                    depth_m = 1;
                } else if (length_m == pixels * 3) {
                    depth_m = 3;
                } else {
                    throw new NumberFormatException();
                }
                oldWidth_m = width_m;
                oldHeight_m = height_m;

            } catch (NumberFormatException nfe) {
                throw new IOException(msgCat_m.getMessage("JawsPreviewImage.ReadHeader"));
            }

            // read pixels
            final int CHUNK = 65536;
            // The buffers start at most 64 KiB large, so a header claiming a huge length does not
            // allocate that much before the data actually arrives.
            ByteArrayOutputStream pixels = new ByteArrayOutputStream(Math.min(length_m, CHUNK));
            byte[] chunk = new byte[Math.min(length_m, CHUNK)];

            int bytesReadTotal = 0;
            int bytesRead = 0;
            while (bytesReadTotal < length_m) {
                // InputStream.read may return fewer bytes than asked for, hence the loop; capping
                // at the remaining count keeps bytes after the image unread in the stream.
                bytesRead = in.read(chunk, 0, Math.min(chunk.length, length_m - bytesReadTotal));
                if (bytesRead == -1) {
                    throw new IOException(msgCat_m.getMessage("JawsPreviewImage.UnexpectedEOF"));
                }
                pixels.write(chunk, 0, bytesRead);
                bytesReadTotal += bytesRead;
            }
            pixBuf_m = pixels.toByteArray();
        } catch (IOException ioe) {
            throw new IOException(ioe.getMessage());
        }
    }

    // reads a decimal integer terminated by a whitespace character
    protected int readInt(InputStream in) throws IOException, NumberFormatException {
        // MAXL is only the builder's initial capacity.
        final int MAXL = 128;
        int c;
        ACStringBuilder sb = new ACStringBuilder(MAXL);

        while (true) {
            c = in.read();
            if (c == -1) {
                throw new IOException(msgCat_m.getMessage("JawsPreviewImage.UnexpectedEOF"));
            }
            // The first whitespace ends the number, so a doubled separator yields an empty string,
            // and parseInt then throws NumberFormatException, which read reports as a header
            // error.
            if (Character.isWhitespace((char) c)) {
                return Integer.parseInt(sb.toString());
            }
            sb.append((char)c);
        }
    }

    public void write(String filename) throws FileNotFoundException, IOException {
        FileOutputStream out = new FileOutputStream(filename);
        write(out);
        out.close();
    }

    public void write(OutputStream out) throws IOException {
        try {
            final int SPACE = 32;
            final int LF = 10;

            // Writes "width height length" and a line feed, the form readInt parses back, followed
            // by the pixel bytes.
            PrintInt(out, getWidth());
            out.write(SPACE);
            PrintInt(out, getHeight());
            out.write(SPACE);
            PrintInt(out, getLength());
            out.write(LF);

            if (pixBuf_m != null) {
                out.write(pixBuf_m, 0, length_m);
            }
            out.flush();
        } catch (IOException ioe) {
            throw new IOException(msgCat_m.getMessage("JawsPreviewImage.WriteToStream"));
        }
    }

    /**
     * The PrintWriter is flushed at once so the digits reach the stream before the separator that
     * write puts directly on it; without the flush the bytes would come out in the wrong order.
     */
    private void PrintInt(OutputStream out, int v) throws IOException {
        PrintWriter ps = new PrintWriter(out);
        ps.print(v);
        ps.flush();
    }

    public int getWidth() {
        return width_m;
    }

    public int getHeight() {
        return height_m;
    }

    public int getLength() {
        return length_m;
    }

    /* screenresoution */
    public Image getImage() {
        return getImage(oldWidth_m, oldHeight_m);
    }
    
    /* screenresoution */
    public Image getImage(int width, int height) {
        Image image = null;

        if (pixBuf_m != null) {
            width = Math.max(0, width);
            height = Math.max(0, height);

            // When the same size is requested again, null is returned, so callers must keep the
            // image they got before.
            if (firstCreation_m || width != oldWidth_m || height != oldHeight_m) {
                firstCreation_m = false;
                oldWidth_m  = width;
                oldHeight_m = height;

                image = createImage(width, height);
            }
        }
        return image;
    }
    
    private Image createImage(int width, int height) {
        return Toolkit.getDefaultToolkit().createImage(createImageProducer(width, height));
    }

    /**
     * ReplicateScaleFilter scales by repeating or dropping pixels, so each requested width and
     * height gets a new filtered producer over the same source.
     */
    private ImageProducer createImageProducer(int width, int height) {
        return new FilteredImageSource(createMemoryImageSource(),
                                       new ReplicateScaleFilter(width, height));
    }

    /** Build an ImageSource out of the PreviewImage.*/
    private MemoryImageSource createMemoryImageSource() {
        // The source is built once per read because reset clears it; later size changes reuse the
        // same pixel array.
        if (memoryImageSource_m == null) {
            memoryImageSource_m = new MemoryImageSource(getWidth(), getHeight(),
                                            createPixelArray(), 0 /*offset*/, getWidth());
        }
        return memoryImageSource_m;
    }

    /** Build an array of pixels (in the mapping needed by MemoryImageSource) out of a JawsPreviewImage.*/
    private int[] createPixelArray() {
        // Each pixel becomes opaque ARGB: a gray byte 0x80 is copied into red, green and blue to
        // give 0xff808080, and an RGB triple at byte index 3k fills pixel k.
        int ipix[] = new int[getWidth() * getHeight()];
        int index = 0;
        try {
            if (depth_m == 1) {
                for (index = 0; index < getLength(); index++) {
                    ipix[index] = 0xff000000
                                | (pixBuf_m[index] & 0xff) <<16
                                | (pixBuf_m[index] & 0xff) <<8
                                | (pixBuf_m[index] & 0xff) <<0;
                }
            } else {
                for (index = 0; index < getLength(); index += 3) {
                    ipix[index/3] = 0xff000000
                                  | (pixBuf_m[index+0] & 0xff) <<16
                                  | (pixBuf_m[index+1] & 0xff) << 8
                                  | (pixBuf_m[index+2] & 0xff) << 0;
                }
            }
            return ipix;
        } catch (RuntimeException e) {
            // A failure during conversion is shown with the index reached and null is returned
            // instead of the array.
            ErrorManager.showError("JawsPreviewImage: exception at index: " + index, ErrorManager.FATAL_NOEXIT);
        } catch (Error err) {
            ErrorManager.showError("JawsPreviewImage: error at index: " + index, ErrorManager.FATAL_NOEXIT);
        }
        return null;
    }

    /**
     * Opens the file named by the first argument and shows it at its native size in a message
     * dialog.
     */
    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("usage: JawsPreviewImage <preview image file>");
            System.exit(1); 
        }

        try {
            JawsPreviewImage preview = new JawsPreviewImage(args[0]);
            ImageIcon image = new ImageIcon(preview.getImage());
            JOptionPane.showMessageDialog(null, new JLabel(image));
        } catch (Exception x) {
            System.err.println("Error: can't open file: " + args[0]);
            System.err.println("Exception: " + x.getMessage());
        }
    }
}
