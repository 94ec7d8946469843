package de.ralvimex.std.pdf.objects;

import java.io.UnsupportedEncodingException;

/**
 * A PDF Text String.
 * <p/>
 * A leading UTF-16 byte order mark is stripped and the
 * remaining bytes are decoded with the matching byte order.
 */
public class PDFText extends PDFString {

    /**
     * Needs at least two bytes to hold a mark. Before Java 1.4, or if the encoding is unsupported,
     * the string is kept unchanged and only a message is printed.
     */
    public PDFText(String s) {
        super(s);
        try {
            byte[] b = _s.getBytes("ISO-8859-1");
            if (b.length >= 2) {
                // FF FE marks little-endian, FE FF big-endian. Both mark bytes are dropped before
                // decoding.
                if (b[0] == (byte)0xFF && b[1] == (byte)0xFE) {
                    if (System.getProperty("java.version").compareTo("1.4") >= 0) {
                        _s = new String(b, 2, b.length - 2, "UTF-16LE");
                    } else {
                        System.err.println("Warning: Unicode String not handled. Upgrade to Java 1.4");
                    }
                } else if (b[1] == (byte)0xFF && b[0] == (byte)0xFE) {
                    if (System.getProperty("java.version").compareTo("1.4") >= 0) {
                        _s = new String(b, 2, b.length - 2, "UTF-16BE");
                    } else {
                        System.err.println("Warning: Unicode string not handled. Upgrade to Java 1.4");
                    }
                }
            }
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
    }

    public String getText() {
        return super.getString();
    }


    /**
     * Determines if a PDFObject can be represented as a PDFText
     *
     * @param object the PDFObject to test
     * @return <CODE>true</CODE> if the object is a PDFString,
     *         <CODE>false</CODE> otherwise.
     */

    public static boolean isInstance(PDFObject object) {
        return (object instanceof PDFString);
    }

    /**
     * Precondition: object is a PDFString, as isInstance checks. An existing PDFText is returned
     * as is; any other string is rewrapped so its byte order mark is handled.
     */
    public static PDFText getInstance(PDFObject object) {
        if (object instanceof PDFText) {
            return (PDFText)object;
        }

        return new PDFText(((PDFString)object).getString());
    }
}
