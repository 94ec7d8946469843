/*
 * Renders a one-page grey plate as a 600 dpi gray TIFF with Ghostscript, stamps a text on it with
 * StampIt at set offsets, and checks that the file's bytes changed. This shows that the stamp is
 * written back into the input file itself.
 */
package de.ralvimex.fmscreengen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** StampIt, run outside $TMP, with the psfrontend profile "standard" of the example settings. */
class StampItTest {

  @Test
  void stampsThePlateInPlace(@TempDir Path dir) throws Exception {
    // The profile goes under the folder named by AC_CUSTOMER; if that variable is unset, Paths.get
    // throws a NullPointerException.
    Path profile = Paths.get(System.getenv("AC_CUSTOMER"), "psfrontend/profiles/standard/standard.rc");
    Files.createDirectories(profile.getParent());
    Files.copy(Paths.get("customer/psfrontend/profiles/standard/standard.rc"), profile,
        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    Path ps = Files.writeString(dir.resolve("plate.ps"),
        "%!PS\n<< /PageSize [200 100] >> setpagedevice 0.3 setgray 0 0 200 100 rectfill showpage\n");
    Path plate = dir.resolve("plate.tif");
    // A nonzero exit status from Ghostscript fails the test before StampIt runs. inheritIO lets
    // Ghostscript's messages show in the test output.
    assertEquals(0, new ProcessBuilder("gs", "-q", "-dBATCH", "-dNOPAUSE", "-sDEVICE=tiffgray", "-r600",
        "-sOutputFile=" + plate, ps.toString()).inheritIO().start().waitFor());
    // The bytes are saved before stamping because StampIt writes to the same path it reads.
    byte[] before = Files.readAllBytes(plate);

    StampIt stamp = new StampIt();
    stamp.setInput(plate.toString());
    stamp.setText("A B");
    stamp.setXOffset(200);
    stamp.setYOffset(50);
    stamp.doIt();
    assertFalse(Arrays.equals(before, Files.readAllBytes(plate)));
  }
}
