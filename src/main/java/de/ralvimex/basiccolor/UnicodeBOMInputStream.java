/*
 * Lets a reader drop a leading Unicode byte order mark. The constructor peeks at up to four bytes,
 * matches them against the known marks and pushes all of them back, so nothing is lost. skipBOM()
 * later skips exactly the matched length.
 */
package de.ralvimex.basiccolor;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * An input stream that can skip the Unicode byte order mark (UTF-8, UTF-16 or UTF-32, big or
 * little endian) at the start of its stream.
 */
public class UnicodeBOMInputStream extends PushbackInputStream
{
  /**
   * Longer marks come before shorter ones that share their first bytes, so the first match found
   * is the longest.
   */
  private static final int[][] BOMS = {
    { 0x00, 0x00, 0xFE, 0xFF },
    { 0xFF, 0xFE, 0x00, 0x00 },
    { 0xEF, 0xBB, 0xBF },
    { 0xFE, 0xFF },
    { 0xFF, 0xFE },
  };

  private final int bomLength;
  private boolean skipped = false;

  public UnicodeBOMInputStream(InputStream in) throws IOException
  {
    super(in, 4);
    byte[] head = new byte[4];
    int n = 0;
    int r;
    // Reads from the wrapped stream, not the pushback buffer, until four bytes are in or read
    // returns -1 or 0; a short stream leaves n below 4.
    while (n < 4 && (r = in.read(head, n, 4 - n)) > 0) {
      n += r;
    }
    int found = 0;
    for (int i = 0; i < BOMS.length && found == 0; i++) {
      // The length check keeps a mark longer than the bytes read from matching leftover zeros in
      // head.
      if (BOMS[i].length <= n && startsWith(head, BOMS[i])) {
        found = BOMS[i].length;
      }
    }
    bomLength = found;
    if (n > 0) {
      unread(head, 0, n);
    }
  }

  private static boolean startsWith(byte[] head, int[] bom)
  {
    for (int i = 0; i < bom.length; i++) {
      // Masking turns the signed byte into 0..255 so it compares with the int table.
      if ((head[i] & 0xFF) != bom[i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Skips the byte order mark, if the stream starts with one and it was not skipped yet.
   */
  public UnicodeBOMInputStream skipBOM() throws IOException
  {
    if (!skipped) {
      // Skips from the pushed-back bytes; without a mark bomLength is 0 and nothing moves, and
      // later calls do nothing.
      skip(bomLength);
      skipped = true;
    }
    return this;
  }
}
