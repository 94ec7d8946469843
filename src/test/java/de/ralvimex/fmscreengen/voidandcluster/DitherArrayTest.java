/*
 * Fills a 3 by 2 DitherArray with ranks 0 to 5, row by row, writes it with toPGM and checks that
 * the six pixel bytes rise strictly. That holds only if toPGM writes rows top to bottom and each
 * row left to right, with grey levels in rank order.
 */
package de.ralvimex.fmscreengen.voidandcluster;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A dither array written as a PGM threshold image. */
class DitherArrayTest {

  @Test
  void writesTheRanksRowByRow(@TempDir Path dir) throws Exception {
    // 3 wide and 2 high, ranked along the rows: the grey levels must rise through the pixel data
    DitherArray ranks = new DitherArray(3, 2);
    for (int y = 0; y < 2; y++)
      for (int x = 0; x < 3; x++)
        ranks.setRank(x, y, 3 * y + x);
    Path pgm = dir.resolve("ranks.pgm");
    ranks.toPGM(pgm.toString());
    byte[] file = Files.readAllBytes(pgm);
    // The header length is not fixed, so the pixels are taken as the last width × height = 6
    // bytes.
    byte[] pixels = Arrays.copyOfRange(file, file.length - 6, file.length);
    for (int i = 1; i < 6; i++) {
      assertTrue((pixels[i] & 0xff) > (pixels[i - 1] & 0xff), Arrays.toString(pixels));
    }
  }
}
