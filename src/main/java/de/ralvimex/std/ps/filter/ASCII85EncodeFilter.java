/*
 * Encodes bytes as ASCII base-85 text onto the wrapped stream. Incoming bytes collect big-endian
 * in fourTuple. Every fourth byte emits either 'z' for an all-zero group or five digits from '!'
 * to 'u', and a newline follows once 75 or more characters are on the line. Bytes of an incomplete
 * group stay pending until terminate, which encodes them, writes "~>" and flushes; close calls
 * terminate and then closes the target.
 */
package de.ralvimex.std.ps.filter;

import de.ralvimex.std.io.HexDump;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Implements an ASCII85Encoder filter as defined in PostScript Language Reference Manual.
 * Base 85 encoding is one of the two ASCII encodings of binary data that are provided for applications that cannot handle
 * 8-bit binary data.
 */
public class ASCII85EncodeFilter extends FilterOutputStream {

    /**
     * Number of bytes held in fourTuple, 0 to 3 between calls.
     */
    private int counter = 0;
    /**
     * A long holds four bytes up to 0xFFFFFFFF without going negative.
     */
    private long fourTuple = 0;
    private byte[] fiveTuple = new byte[5];
    private OutputStream os;
    /**
     * Characters written since the last newline; groups add 5 or 1, so lines end at 75 to 79
     * characters.
     */
    private int outputCounter = 0;

    boolean terminated = false;

    public ASCII85EncodeFilter(OutputStream os) {
        super(os);
        this.os = os;
    }

    public void write(int b) throws IOException {
        fourTuple *= 256;
        // The mask turns sign-extended bytes from the array writes into 0..255.
        fourTuple += b & 0xFF;
        counter++;

        if (counter == 4) {
            if (fourTuple == 0) {
                os.write('z');
                outputCounter++;
            } else {
                // encode fourTuple
                fiveTuple[4] = (byte)(((int)(fourTuple % 85)) + '!');
                fourTuple /= 85;
                fiveTuple[3] = (byte)(((int)(fourTuple % 85)) + '!');
                fourTuple /= 85;
                fiveTuple[2] = (byte)(((int)(fourTuple % 85)) + '!');
                fourTuple /= 85;
                fiveTuple[1] = (byte)(((int)(fourTuple % 85)) + '!');
                fourTuple /= 85;
                fiveTuple[0] = (byte)(((int)(fourTuple % 85)) + '!');
                os.write(fiveTuple);
                outputCounter += 5;
            }
            fourTuple = 0;
            counter = 0;
        }
        if (outputCounter >= 75) {
            os.write('\n');
            outputCounter = 0;
        }
    }

    private void flushInternal() throws IOException {
        if (counter == 0) return;
        // encode whatever we have
        for (int i = counter; i < 4; i++) {
            fourTuple *= 256;
        }
        fiveTuple[4] = (byte)(((int)(fourTuple % 85)) + '!');
        fourTuple /= 85;
        fiveTuple[3] = (byte)(((int)(fourTuple % 85)) + '!');
        fourTuple /= 85;
        fiveTuple[2] = (byte)(((int)(fourTuple % 85)) + '!');
        fourTuple /= 85;
        fiveTuple[1] = (byte)(((int)(fourTuple % 85)) + '!');
        fourTuple /= 85;
        fiveTuple[0] = (byte)(((int)(fourTuple % 85)) + '!');
        // n pending bytes need only n + 1 digits; counter and fourTuple are not reset here, and
        // terminate's flag runs this only once.
        os.write(fiveTuple, 0, counter + 1);
        outputCounter += counter + 1;
    }

    public void write(byte[] buffer) throws IOException {
        for (int i = 0; i < buffer.length; i++) {
            write(buffer[i]);
        }
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        for (int i = 0; i < length; i++) {
            write(buffer[i + offset]);
        }
    }

    public void flush() throws IOException {
        // Only the target is flushed; pending bytes of an incomplete group stay until terminate.
        os.flush();
    }

    public void terminate() throws IOException {
        // The flag keeps a second terminate or a later close from writing the marker twice.
        if(!terminated) {
            // encode the pending bytes
            flushInternal();
            // write terminator
            os.write('~');
            os.write('>');
            // flush to be sure all data is really written
            os.flush();
            terminated = true;
        }
    }

    public void close() throws IOException {
        terminate();
        os.close();
    }

    /**
     * Encodes standard input in memory, dumps the text to standard error, then decodes it back
     * with the matching decoder and dumps that too.
     */
    public static void main(String[] args) {
        byte[] out = new byte[1024];
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ASCII85EncodeFilter a85e = new ASCII85EncodeFilter(bos);
            int bytesread;
            while ((bytesread = System.in.read(out)) != -1) {
                a85e.write(out, 0, bytesread);
            }
            a85e.close();
            byte[] b = bos.toByteArray();
            ByteArrayInputStream bis = new ByteArrayInputStream(b);
            HexDump hd = new HexDump(bis);
            hd.dump(System.err);
            System.err.println("--------------------------------");
            bis = new ByteArrayInputStream(b);
            ASCII85DecodeFilter a85d = new ASCII85DecodeFilter(bis);
            hd = new HexDump(a85d);
            hd.dump(System.err);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
