/*
 * Checks the two ways a threshold image becomes a type 6 halftone. The first test writes a binary
 * PGM by hand and points both the default colour and black at it, then reads back the dictionary
 * and the raw threshold file that ScreenFromThresholdArray writes. The second test rips a two-tone
 * PostScript field at one pixel per point into an 8-bit composite file. HalftoneModelType6 then
 * reads that file, and the test checks its size and threshold bytes.
 */
package de.ralvimex.fmscreengen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ralvimex.psfrontend.JawsRip;
import de.ralvimex.psfrontend.PSFrontend;
import de.ralvimex.std.ps.HalftoneModelType6;
import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSBool;
import de.ralvimex.std.ps.PSInt;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSString;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Threshold arrays become type 6 screens: from a plain PGM and from a ripped FM field. */
class ThresholdScreenTest {

  @Test
  void screenFromAPlainPGM(@TempDir Path dir) throws Exception {
    byte[] pixels = new byte[16 * 8];
    // Multiplying by 37 and keeping the low byte spreads the values over 0 to 255. For example, i
    // = 7 gives 259, which is stored as 3.
    for (int i = 0; i < pixels.length; i++) pixels[i] = (byte) (i * 37);
    // The header is magic P5, width 16, height 8 and maxval 255, each followed by one newline, so
    // the 128 pixel bytes start right after it.
    byte[] head = "P5\n16 8\n255\n".getBytes("ISO-8859-1");
    byte[] pgm = new byte[head.length + pixels.length];
    System.arraycopy(head, 0, pgm, 0, head.length);
    System.arraycopy(pixels, 0, pgm, head.length, pixels.length);
    Path thr = Files.write(dir.resolve("plain.pgm"), pgm);
    // setOutputFile takes a path relative to the base dir, so the halftone folder is created under
    // dir first.
    Files.createDirectory(dir.resolve("halftone"));

    ScreenFromThresholdArray screen = new ScreenFromThresholdArray();
    screen.setBaseDir(dir.toString());
    screen.setOutputFile("halftone/Plain");
    screen.setDefaultColor(thr.toString());
    screen.setBlack(thr.toString());
    screen.doIt();

    String dict = Files.readString(dir.resolve("halftone/Plain"));
    assertTrue(dict.contains("/Width 16") && dict.contains("/Height 8") && dict.contains("/Black"), dict);
    // The threshold file must hold exactly the PGM's pixel bytes with the header stripped. It is
    // named after the PGM, under dir/threshold.
    assertArrayEquals(pixels, Files.readAllBytes(dir.resolve("threshold/plain.thd")));
  }

  @Test
  void theRippedFieldIsOneChannel(@TempDir Path dir) throws Exception {
    // a gray field, ripped as FMScreenGen.ripPDFField does
    Files.writeString(dir.resolve("field.ps"), "%!PS\n<< /PageSize [6 4] >> setpagedevice\n"
        + "0.25 setgray 0 0 3 4 rectfill 0.75 setgray 3 0 3 4 rectfill showpage\n");
    // the psfrontend settings folder, which PSFrontend makes on its first start
    new File(PSFrontend.getDefaultConfigFilename()).getParentFile().mkdirs();
    JawsRip rip = new JawsRip(dir.toString());
    rip.overrideParameter("OutputFormatCT", new PSString("atf"));
    rip.overrideParameter("OutputPathCT", new PSString(dir.toString()));
    rip.overrideParameter("OutputSeparated", PSBool.FALSE);
    // The rip writes one 8-bit composite image into dir. At 72 dpi the 6 by 4 point page becomes 6
    // by 4 pixels.
    rip.overrideParameter("OutputBits", new PSInt(8));
    rip.overrideParameter("SeparationFallBack", new PSName("Separated"));
    PSArray resolution = new PSArray();
    resolution.put(new PSInt(72));
    resolution.put(new PSInt(72));
    rip.overrideParameter("HWResolution", resolution);
    rip.ripFile(dir.resolve("field.ps").toString());

    HalftoneModelType6 ht6 = new HalftoneModelType6(dir.toFile(), dir.resolve("field.1.atf").toString());
    assertEquals(6, ht6.getWidth());
    assertEquals(4, ht6.getHeight());
    byte[] t = Files.readAllBytes(new File(dir.toFile(), "threshold/field.1.thd").toPath());
    // 24 = 6 × 4, one byte per pixel, so the ripped field has exactly one channel.
    assertEquals(24, t.length);
    // Byte 0 is x = 0, in the left half: 0.25 × 255 ≈ 64. Byte 5 is x = 5 in the first row, in the
    // right half: 0.75 × 255 ≈ 191. Both are checked within 1.
    assertEquals(64, t[0] & 0xff, 1);            // 0.25 gray
    assertEquals(191, t[5] & 0xff, 1);           // 0.75 gray
  }
}
