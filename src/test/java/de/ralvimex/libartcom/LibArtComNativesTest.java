/*
 * Drives the JNI-backed helpers of libartcom and libprotect through their Java entry points. These
 * cover environment access, symlinks and file modes, licence checks, ICC colour transforms and
 * rule sets, the spot colour table, message catalogues, background jobs, rename schemes and
 * process signals. Each test works on real files in a temporary folder or on the process
 * environment, so the native libraries must be loadable and TMP must be set.
 */
package de.ralvimex.libartcom;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.protect.Protect;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of libartcom2java.so and libprotect.so, through the classes that programs call. */
class LibArtComNativesTest {

  @Test
  void artComReadsTheEnvironmentThroughDirAcces() {
    String tmp = System.getenv("TMP");
    // The paths are compared in absolute form, so a relative TMP or a trailing separator still
    // matches.
    assertEquals(new File(tmp).getAbsolutePath(), new File(ArtCom.getTempDirPath()).getAbsolutePath());
    // An unset variable yields null rather than an empty string.
    assertNull(DirAcces.envVar("RALVIMEX_SURELY_UNSET"));
    // getenv returns the whole environment as NAME=value strings.
    assertTrue(Arrays.asList(DirAcces.getenv()).contains("TMP=" + tmp));
    // a value set through Utilities is seen by the same process
    assertTrue(Utilities.setenv("RALVIMEX_NATIVES_TEST", "x y"));
    assertEquals("x y", DirAcces.envVar("RALVIMEX_NATIVES_TEST"));
    Utilities.unsetenv("RALVIMEX_NATIVES_TEST");
    // After unsetenv, the flag check is false; only absence is tested here.
    assertFalse(DirAcces.checkFlag("RALVIMEX_NATIVES_TEST"));
  }

  @Test
  void symlinksAndModes(@TempDir Path dir) throws Exception {
    Path file = Files.createFile(dir.resolve("f"));
    // The first argument is the existing target and the second the link that is created.
    assertTrue(DirAcces.createSymlink(file.toString(), dir.resolve("l").toString()));
    assertTrue(DirAcces.isSymlink(dir.resolve("l").toString()));
    assertFalse(DirAcces.isSymlink(file.toString()));
    // 0600 is an octal literal: read and write for the owner and nothing for group or others,
    // shown as rw-------.
    assertTrue(DirAcces.chmod(file.toString(), 0600));
    assertEquals("rw-------", java.nio.file.attribute.PosixFilePermissions.toString(Files.getPosixFilePermissions(file)));
  }

  @Test
  void licenceChecksRefuse() {
    // Every package is refused, including CESYS8, which limits the laser settings to 4 beams.
    for (String pkg : new String[] {"ACESYS", "CESYS8", "ATRAP", "ANORM", "AJAWS", "JDIST", "JFMRAST", "JXMRAST", "SANDY"}) {
      assertFalse(CppsProtect.CheckPackage(pkg), pkg);
    }
    assertFalse(new Protect().mayExecute("ls"));
  }

  @Test
  void sclMatch2TransformsThroughIccProfiles() throws Exception {
    // sRGB from icc-profiles-free to ghostscript's CMYK profile, found in the profiles folder
    SClMatch2 rgbToCmyk = new SClMatch2("sRGB.icc", "default_cmyk.icc", SClMatch2.RINTENT_relative, SClMatch2.LINKTYPE_standard);
    assertEquals(SClMatch2.COLORSPACE_rgb, rgbToCmyk.getSrcColorSpace());
    assertEquals(SClMatch2.COLORSPACE_cmyk, rgbToCmyk.getDstColorSpace());
    byte[] out = new byte[8];
    // Two RGB pixels, white then black, produce two CMYK pixels of 4 bytes each in out.
    rgbToCmyk.transformScan(2, new byte[] {(byte) 255, (byte) 255, (byte) 255, 0, 0, 0}, out);
    rgbToCmyk.destroy();
    assertArrayEquals(new byte[] {0, 0, 0, 0}, Arrays.copyOf(out, 4), "white takes no ink");
    int black = 0;
    // Adds the black pixel's four ink bytes, each masked to 0..255; a sum above 500 out of 1020
    // means heavy coverage.
    for (int i = 4; i < 8; i++) black += out[i] & 0xff;
    assertTrue(black > 500, "black takes much ink: " + black);
    assertNotNull(SClMatch2.getProfileName("sRGB.icc"));
    assertNull(SClMatch2.ProfileInfo.readProfileInfo("no-such-profile.icc"));
  }

  @Test
  void spotColoursComeFromTheColourTable() {
    Misc.SpotColors_colorRec rec = Misc.SpotColors_LookupColor("PANTONE 101 CVC");
    assertTrue(rec.cmykValid);
    // The CMYK values are fractions from 0 to 1; this entry carries only yellow, at 0.69.
    assertArrayEquals(new float[] {0f, 0f, 0.69f, 0f}, rec.getCMYKValue(), 1e-6f);
    // L above 80 and b above 30 in Lab mean a light, yellowish colour.
    assertTrue(rec.labValid && rec.L > 80 && rec.b > 30, "a light yellow");
    // An unknown name still returns a record, with cmykValid false, rather than null.
    assertFalse(Misc.SpotColors_LookupColor("No such colour").cmykValid);
  }

  @Test
  void messagesComeFromTheCatalogues() {
    // UseMsgCat selects the catalogue that the following lookups read.
    Messages.UseMsgCat("IMAGEmsg");
    assertEquals("Das Bild hat zu viele Kan\u00e4le.", Messages.GetForeignMsg("deu", "EBVtpBas", 2));
    // A missing message number yields null from GetForeignMsg, while GetMsg below returns an empty
    // string for an unknown key.
    assertNull(Messages.GetForeignMsg("deu", "EBVtpBas", 9999));
    assertEquals("", Messages.GetMsg("GibsNich", 1));
  }

  @Test
  void ccJobRunsTheCommandInItsFolder(@TempDir Path dir) throws Exception {
    // submit only queues the job; the command runs later in dir, so the test polls for its result.
    assertTrue(CCJob.submit("echo done > result", "natives test job", dir.toString()));
    Path result = dir.resolve("result");
    // Polls up to 100 times at 100 ms, about 10 seconds, for the file to appear, then waits 100 ms
    // more so the shell can finish writing it.
    for (int i = 0; i < 100 && !Files.exists(result); i++) Thread.sleep(100);
    Thread.sleep(100);
    assertEquals("done\n", Files.readString(result));
  }

  @Test
  void renameSchemeNamesThePages(@TempDir Path dir) throws Exception {
    // what PDFSplitPagesSchema does: the first page number from key 5, then the next page's name
    Path scheme = dir.resolve("scheme.ars");
    // The match pattern captures NAME1 and NUM1 from a file name, and the rename pattern builds
    // the new name from them.
    Files.writeString(scheme, "match <NAME1>_<NUM1>.pdf\nrename <NAME1>-S<NUM1>.pdf\n");
    SRename r = SRename.Load(scheme.toString());
    assertNotNull(r);
    assertFalse(r.Match("book.pdf"));
    assertTrue(r.Match("book_0012.pdf"));
    // For book_0012.pdf, NUM1 captures 0012 with its leading zeros.
    assertEquals("0012", r.GetContentForKey(SRename.SRenamOp_KeywordType_NUM1));
    // Replacing NUM1 in the matched name with 0013 gives the next page's name.
    String next = r.GetContentKeyReplaced(SRename.SRenamOp_KeywordType_NUM1, "0013");
    assertEquals("book_0013.pdf", next);
    assertTrue(r.IsRenaming());
    // Rename fills the rename pattern from the given name: book, then -S, then 0013.
    assertEquals("book-S0013.pdf", r.Rename(next));
    r.Destroy();
    // A missing scheme file yields null.
    assertNull(SRename.Load(dir.resolve("missing.ars").toString()));
  }

  @Test
  void ruleSetsPickTheTransform(@TempDir Path dir) throws Exception {
    CXRuleSet rules = new CXRuleSet();
    rules.addRule(null, SClMatch2.COLORSPACE_rgb, 0, "sRGB.icc", "default_cmyk.icc", SClMatch2.RINTENT_relative, 0, false, false, false);
    // The lookup matches colour space rgb and returns the transform that the rule built, which
    // maps white to no ink.
    SClMatch2 rgb = rules.getTransformation(null, null, SClMatch2.COLORSPACE_rgb, 0, 1, false);
    byte[] out = new byte[4];
    rgb.transformScan(1, new byte[] {(byte) 255, (byte) 255, (byte) 255}, out);
    assertArrayEquals(new byte[] {0, 0, 0, 0}, out);
    // no rule for gray: ignored by a prepared set
    assertNull(rules.getTransformation(null, null, SClMatch2.COLORSPACE_monochrome, 0, 1, false));
    rules.Destroy();

    Path file = dir.resolve("rules.txt");
    // A rule set read from text, with one cmyk rule and an output intent; the profile names
    // resolve in the profiles folder, as canRead below shows.
    Files.writeString(file, "rule cmyk any ps_cmyk.icc default_cmyk.icc perceptual\n"
        + "outputIntent default_cmyk.icc Coated stand-in\n");
    CXRuleSet loaded = new CXRuleSet(file.toString());
    assertEquals("Coated stand-in", loaded.getNewOutputIntentName());
    assertTrue(new File(loaded.getNewOutputIntentFilename()).canRead());
    assertNotNull(loaded.getTransformation(null, null, SClMatch2.COLORSPACE_cmyk, 0, 2, false));
    // Unlike the set built in code, a set loaded from a file throws when no rule matches, here for
    // rgb.
    Exception e = org.junit.jupiter.api.Assertions.assertThrows(Exception.class,
        () -> loaded.getTransformation(null, null, SClMatch2.COLORSPACE_rgb, 0, 2, false));
    assertTrue(e.getMessage().contains("no rule"), e.getMessage());
    assertTrue(new File(CXRuleSet.getProfilesDir(), "sRGB.icc").canRead());
  }

  @Test
  void sendSignalReachesTheProcess() throws Exception {
    Process p = new ProcessBuilder("sleep", "30").start();
    // pid is narrowed to int for the native call.
    LibArtCom.sendSignal((int) p.pid(), LibArtCom.SIGNAL_TERM);
    assertTrue(p.waitFor(10, java.util.concurrent.TimeUnit.SECONDS));
    // On Unix, Java reports a process killed by a signal as 128 plus the signal number.
    assertEquals(128 + LibArtCom.SIGNAL_TERM, p.exitValue());
  }
}
