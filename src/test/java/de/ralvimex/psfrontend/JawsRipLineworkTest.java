/*
 * Writes a three-page PostScript file, stores a profile called lwonly that rips linework only and
 * selects pages with a PostScript procedure, then runs JawsRip on the file. Afterwards the output
 * folder must hold ALF files for pages 1 and 3 only, the input folder must be unchanged, and the
 * ALF of page 3 must carry the profile's resolution and the 72 by 36 point page size.
 */
package de.ralvimex.psfrontend;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.ralvimex.std.pdf.alftopdf.ALFImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A profile that rips linework only, on selected pages, as JawsRip and Submit send it to the RIP. */
class JawsRipLineworkTest {

  @Test
  void lineworkOnlyWritesALFOfTheSelectedPagesToTheLWPath(@TempDir Path dir) throws Exception {
    Path in = Files.createDirectory(dir.resolve("in"));
    Path out = Files.createDirectory(dir.resolve("out"));
    StringBuilder ps = new StringBuilder("%!PS\n<< /PageSize [72 36] >> setpagedevice\n");
    // Each page fills a rectangle 10 points wider than the one before, so the three pages differ.
    for (int page = 1; page <= 3; page++) ps.append("0 0 0 1 setcmykcolor 0 0 " + 10 * page + " 10 rectfill showpage\n");
    Files.writeString(in.resolve("three.ps"), ps);

    // the settings folder, which PSFrontend makes on its first start
    new File(PSFrontend.getDefaultConfigFilename()).getParentFile().mkdirs();
    PSConfig config = new PSConfig();
    // The profile is a folder under the config's profile path. store writes it there, and JawsRip
    // is given the same name, lwonly.
    File profileDir = new File(config.getProfilePath() + "lwonly");
    profileDir.mkdirs();
    PSProfile profile = new PSProfile(profileDir.getPath());
    profile.setCTLW(PSProfile.ONLY_LW);
    profile.setResolution(4.0);                  // per mm, times TFactor 8: 812.8 dpi
    profile.setRangeType(1);
    // For an operand n the procedure leaves true when n is odd, which matches the pages 1 and 3
    // expected below.
    profile.setPSRangeProc("{ 2 mod 0 eq not }");
    profile.store(profileDir.getPath());

    new JawsRip("lwonly", out.toString()).ripFile(in.resolve("three.ps").toString());

    String[] written = out.toFile().list();
    Arrays.sort(written);
    assertArrayEquals(new String[] { "three.1.alf", "three.3.alf" }, written);
    // The input folder still lists only three.ps, so ripping neither moves the input nor writes
    // anything next to it.
    assertArrayEquals(new String[] { "three.ps" }, in.toFile().list());
    ALFImage alf = new ALFImage(out.resolve("three.3.alf").toString());
    // 4.0 per mm times 8 gives 32 per mm, and 32 × 25.4 = 812.8 dpi.
    assertEquals(812.8, alf.getDPIx(), 0.01);
    assertEquals(72, alf.getWidthPoints(), 0.1);
    assertEquals(36, alf.getHeightPoints(), 0.1);
  }
}
