/*
 * Decodes ASCII base-85 text from the wrapped stream into bytes, one group at a time. Each read
 * drains the up to four bytes held in out, and when they are used up getGroup pulls the next five
 * significant characters, expands 'z', stops at "~>" or end of input, and decodes them. The field
 * eofp caps how many bytes of the last group may be delivered, and until the end is seen it stays
 * above 4, so full groups pass through. The bulk read and skip methods loop over single-byte read.
 */
package de.ralvimex.std.ps.filter;

import de.ralvimex.std.io.HexDump;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implements an ASCII85 decode filter as defined in PostScript Language Reference Manual.
 */
public class ASCII85DecodeFilter extends FilterInputStream {

    public ASCII85DecodeFilter(InputStream in) {
        super(in);
    }

    public int read() throws IOException {
        // Checked before fetching, so once the last group is drained no further input is read.
        if (outp >= eofp) {
            return -1;
        }
        if (outp >= 4) {
            getGroup();
        }
        if (outp >= eofp) {
            return -1;
        }
        return out[outp++];
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (outp >= eofp) {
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
        // inp - 1 is the number of bytes the current group yielded (4 for a full or 'z' group, 2
        // for a three-character tail), so this counts the undelivered ones; before the first group
        // it gives 5 - 1 - 4 = 0.
        return (inp - 1) - outp;
    }

    public boolean markSupported() {
        return false;
    }

    private int[] out = new int[4];
    /**
     * Starting at 4 marks the buffer as used up, so the first read calls getGroup.
     */
    private int outp  = 4;

    private int[] in = new int[5];
    private int inp  = 5;

    /**
     * Any value above 4 lets full groups through; at end of data it is lowered to the final
     * group's byte count.
     */
    private int eofp = 10;

    private void getGroup() throws IOException {
        boolean inputeof = false;
        inp = 0;
        inp = 0;
        while (inp < 5) {
            // Skip whitespace
            while (isWhiteSpace(in[inp] = super.read()));
            // unexpected eof
            if (in[inp] == -1) {
                inputeof = true;
                break;
            }
            // 'z' stands for a whole group of zeros
            if (in[inp] == (int)'z') {
                // 'z' is legal only as the first character of a group; five '!' digits decode to
                // zero, giving four zero bytes.
                if (inp != 0) {
                    throw new IOException("z character occurs in middle of a group");
                }
                in[0] = in[1] = in[2] = in[3] = in[4] = (int)'!';
                inp = 5;
                break;
            }
            // end of data marker "~>"
            if (in[inp] == (int)'~') {
                 if (super.read() != (int)'>') {
                     throw new IOException("Illegal character in stream (~)");
                 } else {
                     inputeof = true;
                     break;
                 }
            }
            if (in[inp] < (int)'!' || in[inp] > (int)'u') {
                throw new IOException("Illegal character in stream: " + in[inp]);
            }
            // we have a character between '!' and 'u' that is no whitespace
            inp++;
        }
        // A one-character tail cannot carry a byte, so it is rejected; a tail of n characters
        // yields n - 1 bytes.
        if (inp == 1) {
            throw new IOException("A final partial group contains only one character");
        }
        // fill remaining slots in in[] with '!'
        for(int i = inp; i < 5; i++) {
            in[i] = (int)'!';
        }
        // now in[0],in[1],in[2],in[3],in[4] are filled with input
        // decode in[] and place output in out[]
        long sum = 0L;
        for (int i = 0; i < 5; i++) {
            // Digits are the character minus '!', most significant first, so digits 0,0,0,0,1 give
            // 1 and the bytes 0,0,0,1; five 'u' would exceed 32 bits, hence the check below.
            sum = sum * 85L + (long)in[i] - (long)'!';
        }
        if (sum > 4294967295L) {
            throw new IOException("value of group greater then 2^32-1");
        }

        // drop the bytes missing in a partial group, rounding each step
        for(int i = 3; i > (inp - 2); i--) {
            sum = (int)(Math.round(sum / 256.0));
        }
        // Fill out[] with desired values
        for(int i = (inp - 2); i >= 0; i--) {
            out[i] = (int)(sum & 0xffL);
            sum >>>= 8;
        }
        // restart output at the first decoded byte
        outp = 0;
        if (inputeof) {
            // eofp becomes the number of valid bytes in out, so read stops after them; an empty
            // final group sets it to -1, ending at once.
            eofp = inp - 1;
        }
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

    public static void main(String[] args) {
        ASCII85DecodeFilter a85 = new ASCII85DecodeFilter(System.in);
        byte[] out = new byte[1024];
        try {
            HexDump hd = new HexDump(a85);
            hd.dump(System.out);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
