/*
 * Reads lines or fixed byte counts with single read() calls, so the stream is left exactly after
 * the text it returns.
 */
package de.ralvimex.std.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads text from a stream one byte at a time, so nothing past the text is taken from
 * the stream: binary data that follows can be read from it directly.
 */
public class IOUtility
{
    private IOUtility()
    {
    }


    /**
     * Reads a line in the platform's default encoding.
     *
     * @see #readLine(InputStream, String)
     */
    public static String readLine(InputStream in)
        throws IOException
    {
        return readLine(in, null);
    }


    /**
     * Reads up to and including the next '\n'. The '\n' and a '\r' before it are not part
     * of the line.
     *
     * @return the line, or null at the end of the stream with nothing read
     */
    public static String readLine(InputStream in, String encoding)
        throws IOException
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream(80);
        int c;
        // Stops at '\n' or at the end of the stream, so a last line without a newline is still
        // returned.
        while ((c = in.read()) >= 0 && c != '\n')
            buf.write(c);
        // A blank line gives "", while null appears only when the stream is already at its end.
        if (c < 0 && buf.size() == 0)
            return null;
        byte[] b = buf.toByteArray();
        int len = b.length;
        // Dropping a final '\r' makes "abc\r\n" read as "abc".
        if (len > 0 && b[len - 1] == '\r')
            len--;
        return encoding == null ? new String(b, 0, len) : new String(b, 0, len, encoding);
    }


    /**
     * Reads n bytes, or fewer at the end of the stream.
     */
    public static String readString(InputStream in, int n, String encoding)
        throws IOException
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream(n);
        int c;
        // The size is checked before read(), so no byte past the first n is consumed.
        while (buf.size() < n && (c = in.read()) >= 0)
            buf.write(c);
        return buf.toString(encoding);
    }
}
