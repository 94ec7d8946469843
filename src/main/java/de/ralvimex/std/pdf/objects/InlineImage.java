/*
 * Parses an inline image: the constructor turns the alternating operands between BI and ID into a
 * header dictionary, and readData then takes the image bytes from the content stream. When the
 * header gives no filter and enough to compute the byte count, readData reads exactly that many
 * bytes. Otherwise it scans byte by byte for white space followed by EI. The header keys can be in
 * abbreviated or full form, and get tries the abbreviation first. readData must be called after
 * construction, because it depends on the header for the size. getData returns null until then.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFColorSpaceFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An inline image of a content stream: the key/value header between BI and ID and the data up
 * to EI (PDF Reference, 4.8.6).
 */
public class InlineImage {

    // the abbreviated keys of an inline image header
    public static final PDFName BITSPERCOMPONENT = new PDFName("BPC");
    public static final PDFName COLORSPACE = new PDFName("CS");
    public static final PDFName DECODE = new PDFName("D");
    public static final PDFName DECODEPARMS = new PDFName("DP");
    public static final PDFName FILTER = new PDFName("F");
    public static final PDFName HEIGHT = new PDFName("H");
    public static final PDFName IMAGEMASK = new PDFName("IM");
    public static final PDFName INTERPOLATE = new PDFName("I");
    public static final PDFName WIDTH = new PDFName("W");

    private final PDFResources resources;
    private final PDFDictionary header = new PDFDictionary();
    private byte[] data;

    /**
     * @param resources the resources that named color spaces are looked up in, may be null
     * @param header    the operands between BI and ID, keys and values alternating
     */
    public InlineImage(PDFResources resources, PDFArray header) {
        this.resources = resources;
        // The pairs are taken two at a time, so an odd trailing operand is ignored. A pair whose
        // key is not a name is dropped together with its value.
        for (int i = 0; i + 1 < header.size(); i += 2) {
            if (header.get(i) instanceof PDFName) {
                this.header.put((PDFName) header.get(i), header.get(i + 1));
            }
        }
    }

    /**
     * If both forms of a key are present, the abbreviated entry wins.
     */
    private PDFObject get(PDFName abbreviation, PDFName full) {
        PDFObject o = header.get(abbreviation);
        return o != null ? o : header.get(full);
    }

    /**
     * The size of unfiltered data from the header, -1 if the data are filtered or the size can
     * not be told.
     */
    private int getUnfilteredSize() throws PDFException {
        // The length of filtered data cannot be known from the header, so the caller has to scan
        // for EI.
        if (get(FILTER, PDFName.FILTER) != null) {
            return -1;
        }
        PDFObject w = get(WIDTH, PDFName.WIDTH);
        PDFObject h = get(HEIGHT, PDFName.HEIGHT);
        if (!(w instanceof PDFNumber) || !(h instanceof PDFNumber)) {
            return -1;
        }
        int bpc = 1;
        int components = 1;
        // An image mask is always 1 bit and 1 component, so BPC and CS are not needed for it.
        if (!PDFBoolean.TRUE.equals(get(IMAGEMASK, PDFName.IMAGEMASK))) {
            PDFObject b = get(BITSPERCOMPONENT, PDFName.BITSPERCOMPONENT);
            if (!(b instanceof PDFNumber)) {
                return -1;
            }
            bpc = (int) ((PDFNumber) b).getDouble();
            components = getComponents(get(COLORSPACE, PDFName.COLORSPACE));
            if (components < 0) {
                return -1;
            }
        }
        int width = (int) ((PDFNumber) w).getDouble();
        int height = (int) ((PDFNumber) h).getDouble();
        // Rows are padded to whole bytes. For example, W 10, DeviceRGB and BPC 8 give (10*3*8+7)/8
        // = 30 bytes per row, and H 5 then gives 150. A mask 10 wide gives (10+7)/8 = 2 bytes per
        // row.
        return ((width * components * bpc + 7) / 8) * height;
    }

    private int getComponents(PDFObject cs) throws PDFException {
        if (cs == null) {
            return -1;
        }
        String name = cs instanceof PDFName ? ((PDFName) cs).getString() : null;
        if ("G".equals(name) || "DeviceGray".equals(name)) {
            return 1;
        } else if ("RGB".equals(name) || "DeviceRGB".equals(name)) {
            return 3;
        } else if ("CMYK".equals(name) || "DeviceCMYK".equals(name)) {
            return 4;
        } else if (cs instanceof PDFArray && ((PDFArray) cs).size() > 0) {
            PDFObject family = ((PDFArray) cs).get(0);
            if (new PDFName("I").equals(family) || PDFName.INDEXED.equals(family)) {
                return 1;
            }
            return PDFColorSpaceFactory.getInstance(cs).getComponents();
        } else if (name != null && resources != null) {
            // A name other than the device names is looked up in the resources. Without resources
            // the count is -1, and the caller then scans for EI.
            return resources.getColorSpace((PDFName) cs).getComponents();
        }
        return -1;
    }

    /**
     * Reads the image data that follow the ID operator, leaving EI in the stream. The stream
     * stands on the first data byte (the tokenizer has read the white space after ID) and must
     * support mark and reset.
     */
    public void readData(InputStream in) throws IOException, PDFException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size = getUnfilteredSize();
        if (size >= 0) {
            byte[] b = new byte[size];
            int n = 0;
            // A single read may return fewer bytes than asked for, so the loop keeps reading until
            // size bytes are in.
            while (n < size) {
                int r = in.read(b, n, size - n);
                if (r < 0) {
                    throw new IOException("unexpected end of inline image data");
                }
                n += r;
            }
            data = b;
            return;
        }
        // filtered data end before white space, EI and white space or the end of the stream
        byte[] peek = new byte[4];
        while (true) {
            in.mark(4);
            int n = 0;
            int r;
            while (n < 4 && (r = in.read()) >= 0) {
                peek[n++] = (byte) r;
            }
            in.reset();
            // Nothing could be read at all, so the stream ended before any EI was found.
            if (n == 0) {
                throw new IOException("inline image without EI");
            }
            // EI must be followed by white space, a delimiter or the end of the stream, so EI
            // inside binary data followed by another byte is not taken as the end. The white space
            // before EI stays in the stream and is not part of the data.
            if (n >= 3 && isWhite(peek[0]) && peek[1] == 'E' && peek[2] == 'I'
                    && (n == 3 || isWhite(peek[3]) || isDelimiter(peek[3]))) {
                break;
            }
            // The stream advances by one byte and then checks again. The read cannot return -1
            // here, because at least one byte was peeked.
            out.write(in.read());
        }
        data = out.toByteArray();
    }

    private static boolean isWhite(byte b) {
        // Besides the usual white space, NUL also counts as white space here.
        return b == ' ' || b == '\n' || b == '\r' || b == '\t' || b == '\f' || b == 0;
    }

    private static boolean isDelimiter(byte b) {
        return "()<>[]{}/%".indexOf((char) b) >= 0;
    }

    public byte[] getData() {
        return data;
    }
}
