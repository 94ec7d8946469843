/*
 * Encodes each byte as two lowercase hexadecimal digits on the wrapped stream, starting a new line
 * after every 40 bytes (80 characters). terminate writes the '>' end marker and flushes once;
 * close terminates and then closes the target.
 */
package de.ralvimex.std.ps.filter;

import de.ralvimex.std.io.HexDump;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Implements an ASCIIHexEncode filter as defined in PostScript Language Reference Manual.
 */
public class ASCIIHexEncodeFilter extends FilterOutputStream {

    private OutputStream os;
    /**
     * Bytes written on the current line; reset to 0 at 40.
     */
    int count = 0;
    boolean terminated = false;

    public ASCIIHexEncodeFilter(OutputStream os) {
        super(os);
        this.os = os;
    }

    public void write(int b) throws IOException {
        // toHexString gives lowercase digits with no leading zero, so 0x0A becomes "a" and is
        // padded to "0a".
        String hex = Integer.toHexString(b & 0xFF);
        if (hex.length() == 1) {
            hex = "0" + hex;
        }
        os.write(hex.getBytes());
        count++;
        if (count == 40) {
            count = 0;
            os.write('\n');
        }
    }

    public void write(byte[] buffer) throws IOException {
        // Each byte goes through write(int), so the line count stays right for array writes.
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
        os.flush();
    }

    public void terminate() throws IOException {
        // The flag stops a second terminate or a later close from writing another '>'.
        if(!terminated) {
            // write terminator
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
     * Round trip: encodes standard input in memory, dumps the text to standard error, then decodes
     * it and dumps the result.
     */
    public static void main(String[] args) {
        byte[] out = new byte[1024];
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ASCIIHexEncodeFilter hexEncoder = new ASCIIHexEncodeFilter(bos);
            int bytesread;
            while ((bytesread = System.in.read(out)) != -1) {
                hexEncoder.write(out, 0, bytesread);
            }
            hexEncoder.close();
            byte[] b = bos.toByteArray();
            ByteArrayInputStream bis = new ByteArrayInputStream(b);
            HexDump hd = new HexDump(bis);
            hd.dump(System.err);
            System.err.println("--------------------------------");
            bis = new ByteArrayInputStream(b);
            ASCIIHexDecodeFilter hexDecoder = new ASCIIHexDecodeFilter(bis);
            hd = new HexDump(hexDecoder);
            hd.dump(System.err);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
