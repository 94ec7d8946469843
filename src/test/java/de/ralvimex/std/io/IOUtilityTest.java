package de.ralvimex.std.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import org.junit.jupiter.api.Test;

class IOUtilityTest {

  @Test
  void readsTextLinesAndLeavesTheBinaryDataAfterThemOnTheStream() throws Exception {
    // a PPM-like header: text lines, then raw bytes that must stay unread
    byte[] data = "P5\r\n# res=300\n2 1\n\u00ff\u0000\u0080".getBytes("ISO-8859-1");
    InputStream in = new ByteArrayInputStream(data);

    assertEquals("P5", IOUtility.readLine(in, "ISO-8859-1"));
    assertEquals("# res=300", IOUtility.readLine(in, "ISO-8859-1"));
    assertEquals("2 1", IOUtility.readLine(in));
    assertEquals(0xff, in.read());
    assertEquals("\u0000\u0080", IOUtility.readString(in, 60, "ISO-8859-1"));
    assertNull(IOUtility.readLine(in, "ISO-8859-1"));
  }

  @Test
  void readStringStopsAfterNBytesAndLastLineNeedsNoNewline() throws Exception {
    InputStream in = new ByteArrayInputStream("abcdef\nlast".getBytes("ISO-8859-1"));
    assertEquals("abc", IOUtility.readString(in, 3, "ISO-8859-1"));
    assertEquals("def", IOUtility.readLine(in, "ISO-8859-1"));
    assertEquals("", IOUtility.readString(in, 0, "ISO-8859-1"));
    assertEquals("last", IOUtility.readLine(in, "ISO-8859-1"));
    assertNull(IOUtility.readLine(in, "ISO-8859-1"));
  }
}
