/*
 * Decodes hexadecimal text from the wrapped stream into bytes, two digits per byte, skipping
 * whitespace between and inside pairs. Reading stops at '>' or end of input, after which the eof
 * flag makes every further read return -1. The bulk read and skip methods loop over single-byte
 * read.
 */
package de.ralvimex.std.ps.filter;

import de.ralvimex.std.io.HexDump;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implements an ASCIIHexDecode filter as defined in PostScript Language Reference Manual.
 */
public class ASCIIHexDecodeFilter extends FilterInputStream {

    /**
     * Constructs a new ASCIIHexDecodeFilter.
     */
    public ASCIIHexDecodeFilter(InputStream in) {
        super(in);
    }

    public int read() throws IOException {
        if (eof) {
            return -1;
        }
        int d1 = super.read();
        while(isWhiteSpace(d1))
            d1 = super.read();
        // '>' or end of input before the first digit of a pair ends the data without a byte.
        if (d1 == (int)'>' || d1 == -1) {
            eof = true;
            return -1;
        }
        int val1 = val(d1);
        int d2 = super.read();
        while (isWhiteSpace(d2))
            d2 = super.read();
        // end of hex string reached before val2 is found
        // simulate a 0 to end the word
        if (d2 == (int)'>' || d2 == -1) {
            // An odd final digit is paired with 0, so "A>" yields 0xA0 (160); eof is set so the
            // next call ends.
            eof = true;
            d2 = (int)'0';
        }
        int val2 = val(d2);
        return 16 * val1 + val2;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (eof) {
            return -1;
        }
        int bytesread = 0;
        while (len > 0) {
            len--;
            int c = read();
            if (c == -1) break;
            b[off++] = (byte)c;
            bytesread++;
        }
        return bytesread;
    }

    public long skip(long len) throws IOException {
        int bytesread = 0;
        while (len > 0) {
            len--;
            if (read() == -1) break;
            bytesread++;
        }
        return bytesread;
    }

    public int available() throws IOException {
        // Each byte needs two characters, so half the raw count is an estimate; whitespace in the
        // raw input makes it high.
        return (super.available() / 2);
    }

    public boolean markSupported() {
        return false;
    }

    private boolean isWhiteSpace(int c) {
        if (c == 0)  return true;
        if (c == 9)  return true;
        if (c == 10) return true;
        if (c == 12) return true;
        if (c == 13) return true;
        if (c == 32) return true;
        return false;
    }

    /**
     * Accepts upper- and lower-case hex digits and throws an IOException for any other character.
     */
    private int val(int c) throws IOException {
        if ('A' <= c  && c <= 'F') {
            return 10 + (c - 'A');
        }
        if ('a' <= c && c <= 'f') {
            return 10 + (c - 'a');
        }
        if ('0' <= c && c <= '9') {
            return (c - '0');
        }
        throw new IOException("Invalid character in hexstring: " + new Character((char)c));
    }

    private boolean eof = false;

    public static void main(String[] args) {
        ASCIIHexDecodeFilter hex = new ASCIIHexDecodeFilter(System.in);
        byte[] out = new byte[1024];
        try {
            HexDump hd = new HexDump(hex);
            hd.dump(System.out);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

}
