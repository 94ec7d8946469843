/*
 * Checks that ThresholdFile, given a 3 by 2 tile of one-byte thresholds, mirrors and transposes it
 * and saves the result with its new shape.
 */
package de.ralvimex.std.ps;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ThresholdFileTest {

  /** ThresholdInfo turns a 15, 75, 105 or 165 degree screen this way: mirror, then transpose. */
  @Test
  void aTileThatIsNotSquareIsMirroredAndTransposed(@TempDir Path dir) throws Exception {
    // 3 wide and 2 high, one byte a cell, row by row
    File thd = dir.resolve("El60a15Nr2400.thd").toFile();
    Files.write(thd.toPath(), new byte[] { 1, 2, 3, 4, 5, 6 });
    ThresholdFile tile = new ThresholdFile(new HalftoneModelType6(3, 2, thd));

    // Mirroring reverses each row: 1 2 3 / 4 5 6 becomes 3 2 1 / 6 5 4.
    tile.mirrorLeftRight();
    // Order matters: transposing first and mirroring afterwards would give 4 1 / 5 2 / 6 3
    // instead.
    tile.flip();
    File saved = dir.resolve("El60a105Nr2400.thd").toFile();
    tile.saveAs(saved);

    // now 2 wide and 3 high: the rows 3 2 1 / 6 5 4 as columns
    assertArrayEquals(new byte[] { 3, 6, 2, 5, 1, 4 }, Files.readAllBytes(saved.toPath()));
  }
}
