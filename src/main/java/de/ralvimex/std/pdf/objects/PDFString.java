/*
 * Holds a PDF string as a Java string with one char per byte and converts between that form, raw
 * bytes and PDF syntax. decodePDF turns a hexadecimal or literal token from a file into the
 * one-char-per-byte form. writeTo writes the value back as a literal string with escapes.
 * getJavaString reads text strings that start with a UTF-16 byte order mark. equals and hashCode
 * compare by value across all subclasses.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.utilities.StringConvert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * A PDF string object. The value is held as a Java string with one char per byte of the PDF
 * string, converted with the library's internal string encoding (see StringConvert).
 */
public class PDFString extends PDFConstantObject {

    /** the value, one char per byte; PDFText and PDFDate change it in their constructors */
    String _s;

    public PDFString(String s) {
        this._s = s;
    }

    public PDFString(byte[] b) {
        this._s = StringConvert.toString(b);
    }

    public PDFString(PDFString s) {
        this._s = s._s;
    }

    public String getString() {
        return this._s;
    }

    public byte[] getBytes() {
        // The bytes are rebuilt from the string on every call.
        return StringConvert.toByteArray(this._s);
    }

    public int getLength() {
        // The length is a byte count, computed by converting the whole value each time.
        return getBytes().length;
    }

    /**
     * Returns the text of a PDF text string: a string that starts with a UTF-16 byte order mark is
     * decoded as UTF-16, any other is returned as it is.
     */
    public static String getJavaString(PDFString string) {
        if (string == null) {
            return null;
        }
        byte[] b = string.getBytes();
        try {
            if (b.length >= 2 && b[0] == (byte) 0xFE && b[1] == (byte) 0xFF) {
                // The byte order mark is dropped by starting at offset 2, and the bytes after it
                // are read as big-endian UTF-16.
                return new String(b, 2, b.length - 2, "UTF-16BE");
            }
            if (b.length >= 2 && b[0] == (byte) 0xFF && b[1] == (byte) 0xFE) {
                return new String(b, 2, b.length - 2, "UTF-16LE");
            }
        } catch (UnsupportedEncodingException uee) {
            // UTF-16 is always supported
        }
        // With no byte order mark, the one-char-per-byte value is returned unchanged.
        return string.getString();
    }

    /**
     * Decodes a string token as it stands in a PDF file: a literal string "(...)" with its escapes
     * or a hexadecimal string "<...>". The result holds one char per byte.
     */
    public static String decodePDF(String token) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(token.length());
        int n = token.length();
        if (token.startsWith("<")) {
            int high = -1;
            for (int i = 1; i < n; i++) {
                char c = token.charAt(i);
                if (c == '>') {
                    break;
                }
                int d = Character.digit(c, 16);
                if (d < 0) {
                    // Any character that is not a hex digit is skipped, not only white space.
                    continue; // white space
                }
                if (high < 0) {
                    high = d;
                } else {
                    // Two digits make one byte. For example, "<4A6>" writes 0x4A, and the final 6
                    // is left waiting for a partner.
                    out.write(high * 16 + d);
                    high = -1;
                }
            }
            // an odd last digit counts as followed by 0
            if (high >= 0) {
                out.write(high * 16);
            }
            return StringConvert.toString(out.toByteArray());
        }
        // The parentheses are removed only when they are present, so a token without "(" is
        // decoded in full.
        int start = token.startsWith("(") ? 1 : 0;
        int end = (start == 1 && token.endsWith(")")) ? n - 1 : n;
        for (int i = start; i < end; i++) {
            char c = token.charAt(i);
            // Both CR and CR LF are read as a single LF.
            if (c == '\r') {
                // an end of line in a literal string is read as a newline
                if (i + 1 < end && token.charAt(i + 1) == '\n') {
                    i++;
                }
                out.write('\n');
            } else if (c != '\\') {
                out.write(c);
            } else if (++i < end) {
                c = token.charAt(i);
                switch (c) {
                    case 'n': out.write('\n'); break;
                    case 'r': out.write('\r'); break;
                    case 't': out.write('\t'); break;
                    case 'b': out.write('\b'); break;
                    case 'f': out.write('\f'); break;
                    case '\r':
                        // a backslash before an end of line continues the string
                        if (i + 1 < end && token.charAt(i + 1) == '\n') {
                            i++;
                        }
                        break;
                    case '\n':
                        break;
                    default:
                        // Up to three octal digits are read. For example, "\101" gives 65, and
                        // "\0053" gives byte 5 followed by '3'.
                        if (c >= '0' && c <= '7') {
                            int v = c - '0';
                            for (int k = 0; k < 2 && i + 1 < end; k++) {
                                char o = token.charAt(i + 1);
                                if (o < '0' || o > '7') {
                                    break;
                                }
                                v = v * 8 + (o - '0');
                                i++;
                            }
                            // Only the low byte is kept, so "\777" (511) becomes 255.
                            out.write(v & 0xFF);
                        } else {
                            // \( \) \\ and an unknown escape stand for the char itself
                            out.write(c);
                        }
                }
            }
        }
        return StringConvert.toString(out.toByteArray());
    }

    /**
     * Writes the string as a literal string, escaping parentheses, backslashes and the bytes that
     * are no printable ASCII.
     */
    public long writeTo(OutputStream os) throws IOException {
        byte[] b = getBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream(b.length + 2);
        out.write('(');
        for (int i = 0; i < b.length; i++) {
            // The byte is masked to the range 0 to 255, so bytes above 127 are not negative in the
            // tests below.
            int c = b[i] & 0xFF;
            switch (c) {
                case '(':
                case ')':
                case '\\':
                    out.write('\\');
                    out.write(c);
                    break;
                case '\n': out.write('\\'); out.write('n'); break;
                case '\r': out.write('\\'); out.write('r'); break;
                case '\t': out.write('\\'); out.write('t'); break;
                case '\b': out.write('\\'); out.write('b'); break;
                case '\f': out.write('\\'); out.write('f'); break;
                default:
                    // The three digits are always written, so a digit that follows cannot be read
                    // as part of the escape. For example, byte 200 becomes \310.
                    if (c < 32 || c > 126) {
                        out.write('\\');
                        out.write('0' + ((c >> 6) & 7));
                        out.write('0' + ((c >> 3) & 7));
                        out.write('0' + (c & 7));
                    } else {
                        out.write(c);
                    }
            }
        }
        out.write(')');
        return write(os, out.toByteArray());
    }

    public Object clone() {
        // The copy gets the same string value, even when this object is a subclass instance.
        return new PDFString(this._s);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // PDFText and PDFDate hold the same kind of value, so any two strings compare by value
        return (obj instanceof PDFString) && this._s.equals(((PDFString) obj)._s);
    }

    /**
     * The hash uses the same value that equals compares, so equal strings hash alike.
     */
    public int hashCode() {
        return this._s.hashCode();
    }
}
