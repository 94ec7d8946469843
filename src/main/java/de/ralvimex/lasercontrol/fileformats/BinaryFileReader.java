/*
 * Serves as the base for the format readers. It holds byte orders and a charset, offers primitive
 * reads from a ByteBuffer, and provides a loop that fills a byte array from a stream.
 */
package de.ralvimex.lasercontrol.fileformats;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BinaryFileReader {

    /** Endianness of the integer values inside the file. */
    private ByteOrder intByteOrder = ByteOrder.BIG_ENDIAN;
    
    /** Endianness of the double values inside the file. */
    private ByteOrder doubleByteOrder = ByteOrder.BIG_ENDIAN;
    
    /** Character set name to be used to decode strings read from
     *  file. 
     */
    private String charset = "ISO8859_15";

    protected BinaryFileReader(ByteOrder intByteOrder,
                               ByteOrder doubleByteOrder,
                               String charset)
    {
        this.intByteOrder = intByteOrder;
        this.doubleByteOrder = doubleByteOrder;
        this.charset = charset;
    }

    protected boolean readBoolean(ByteBuffer bb) {
        return bb.get() != 0;
    }
    
    /**
     * Sets the buffer's order before every read, so integers and doubles in different byte orders
     * can be mixed on one buffer; that order stays set on the buffer afterwards.
     */
    protected int readInt(ByteBuffer bb) {
        return bb.order(intByteOrder).getInt();
    }
    
    protected long readLong(ByteBuffer bb) {
        return bb.order(intByteOrder).getLong();
    }

    protected double readDouble(ByteBuffer bb) {
        return bb.order(doubleByteOrder).getDouble();
    }

    /**
     * Decodes exactly length bytes, including any padding; nothing is trimmed.
     */
    protected String readString(ByteBuffer bb, int length) {
        byte[] str = new byte[length];
        bb.get(str, 0, length);
        try {
            return new String(str, charset);
        } catch (UnsupportedEncodingException e) {
            // fall back to the platform charset
            return new String(str);
        }
    }

    /**
     * Loops because read may return fewer bytes than asked for. Returns false at end of stream or
     * on an IOException, which is swallowed and leaves the buffer partly filled; asking for zero
     * bytes returns true at once.
     */
    protected boolean readData(DataInputStream is, byte[] buffer, int toRead) {
        int bufferPos = 0;
        while (toRead > 0) {
            try {
                int read = is.read(buffer, bufferPos, toRead);
                if (read >= 0) {
                    toRead -= read;
                    bufferPos += read;
                }
                else {
                    return false;
                }
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

}
