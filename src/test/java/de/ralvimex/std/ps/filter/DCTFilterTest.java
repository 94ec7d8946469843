/*
 * Encodes a small synthetic CMYK image to JPEG with DCTEncodeFilter, checks the start of the
 * stream, and decodes it with DCTDecodeFilter. It then compares size, channel count and every
 * sample. Because JPEG is lossy, the samples only need to come back within 15 of the original.
 */
package de.ralvimex.std.ps.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.jupiter.api.Test;

/** JPEG through libdctencode.so: what DCTEncodeFilter writes, DCTDecodeFilter reads back. */
class DCTFilterTest {

  @Test
  void cmykRoundTrip() throws Exception {
    int w = 32, h = 16, n = 4;
    byte[] image = new byte[w * h * n];
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++)
        for (int c = 0; c < n; c++)
          image[(y * w + x) * n + c] = (byte) (c == 0 ? x * 8 : c == 1 ? y * 16 : c == 2 ? 128 : 0);
    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
    DCTEncodeFilter enc = new DCTEncodeFilter(w, h, DCTEncodeFilter.JCS_CMYK, n, 95, jpeg);
    enc.write(image, 0, image.length);
    enc.close();
    byte[] data = jpeg.toByteArray();
    // 0xFF 0xD8 is the JPEG start-of-image marker, so the encoder wrote a JPEG stream from its
    // first byte.
    assertEquals(0xFF, data[0] & 0xff);
    assertEquals(0xD8, data[1] & 0xff);

    DCTDecodeFilter dec = new DCTDecodeFilter(new ByteArrayInputStream(data));
    assertEquals(w, dec.getWidth());
    assertEquals(h, dec.getHeight());
    assertEquals(n, dec.getNumChans());
    // The samples come back interleaved as in the input, 32 × 16 × 4 = 2048 bytes, since they are
    // compared index by index.
    byte[] back = dec.readAllBytes();
    dec.close();
    assertEquals(image.length, back.length);
    int worst = 0;
    for (int i = 0; i < image.length; i++)
      worst = Math.max(worst, Math.abs((image[i] & 0xff) - (back[i] & 0xff)));
    assertTrue(worst < 16, "largest difference " + worst);
  }
}
