/*
 * Reads a binary greymap header of 4 by 2 pixels with no resolution comments and checks that both
 * dpi values come out as 72.
 */
package de.ralvimex.std.image;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class PPMFileRasterImageFileReaderTest {

  /** A header without lineResX/lineResY comments gives 72 dpi. */
  @Test
  void headerWithoutResolutionGives72Dpi() throws Exception {
    // The stream ends right after the header, so the reader must get its dpi without any pixel
    // data following.
    PPMFileRasterImageFileReader reader = new PPMFileRasterImageFileReader(
        new ByteArrayInputStream("P5\n4 2\n255\n".getBytes(StandardCharsets.ISO_8859_1)));

    assertEquals(72.0, reader.getDPIX(), 1e-9);
    assertEquals(72.0, reader.getDPIY(), 1e-9);
  }
}
