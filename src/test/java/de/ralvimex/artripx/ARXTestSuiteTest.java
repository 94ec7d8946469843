/*
 * Runs ArtRipX and ARXTestSuite as separate JVMs on small PostScript and PDF files. inRunFolders
 * points their environment at folders in the temporary directory, and pdf makes the PDF inputs
 * with Ghostscript. The tests then check the protocol and the TIFF pages that were written.
 * Ghostscript must be on the PATH.
 */
package de.ralvimex.artripx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ralvimex.std.pdf.commandlineapps.PageAppsTest;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ARXTestSuite rips each file below its start folder with ArtRipX, which ends every file as its
 * program does, and writes the protocol; it runs in a JVM of its own with its own folders.
 */
class ARXTestSuiteTest {

  @TempDir
  Path dir;

  @Test
  void ripsEveryFileAndWritesTheProtocol() throws Exception {
    // the suite's profile is /projects/tmp/.artripx.rc; an empty screen set lets the job reach the RIP
    Path profile = Paths.get("/projects/tmp/.artripx.rc");
    Files.createDirectories(profile.getParent());
    // A default profile is saved at the fixed path the suite reads, and the finally block deletes
    // it so it does not outlast the test.
    new ArtRipXProfile().save(profile.toString());
    Path run = dir.resolve("run");
    Path start = Files.createDirectories(dir.resolve("start"));
    // One 20 by 20 point page with a filled square, enough for the RIP to make exactly one page.
    Files.writeString(start.resolve("a.ps"), "%!PS\n<< /PageSize [20 20] >> setpagedevice 0 0 10 10 rectfill showpage\n");
    pdf(start.resolve("a.ps"), start.resolve("b.pdf"));
    try {
      // The child inherits the test's console, so its output shows up in the test log.
      Process p = inRunFolders(PageAppsTest.java(ARXTestSuite.class, "-startDir", start.toString()).inheritIO()).start();
      assertTrue(p.waitFor(300, TimeUnit.SECONDS));
      assertEquals(0, p.exitValue());
    } finally {
      Files.delete(profile);
    }
    // The protocol lands in the folder that TMP names; the suffix filter finds it whatever prefix
    // the run gives it.
    File[] protocols = run.resolve("projects/tmp").toFile().listFiles((d, n) -> n.endsWith("protocol.xml"));
    assertEquals(1, protocols.length);
    String protocol = Files.readString(protocols[0].toPath());
    // Each file must be marked successful and its first page must be named, for example a.ps with
    // a.1.tif.
    assertTrue(protocol.contains("a.ps\" success=\"true\"") && protocol.contains("a.1.tif"), protocol);
    assertTrue(protocol.contains("b.pdf\" success=\"true\"") && protocol.contains("b.1.tif"), protocol);
  }

  @Test
  void noGUIWritesThePagesIntoTheWorkingFolder() throws Exception {
    // the README's ArtRipX -noGUI p3.pdf p1.pdf, without an output path, through the job queue
    Path work = Files.createDirectories(dir.resolve("work"));
    new ArtRipXProfile().save(work.resolve(".artripx.rc").toString());
    String page = "%!PS\n<< /PageSize [20 20] >> setpagedevice 0 0 10 10 rectfill showpage\n";
    // The page text ends with one showpage, and two more are added here, so p3 has three pages and
    // p1 has one; this gives the four names below.
    Files.writeString(work.resolve("p3.ps"), page + "showpage showpage\n");
    Files.writeString(work.resolve("p1.ps"), page);
    pdf(work.resolve("p3.ps"), work.resolve("p3.pdf"));
    pdf(work.resolve("p1.ps"), work.resolve("p1.pdf"));
    Process p = inRunFolders(PageAppsTest.java(ArtRipX.class, "-noGUI", "p3.pdf", "p1.pdf").directory(work.toFile()).inheritIO()).start();
    assertTrue(p.waitFor(300, TimeUnit.SECONDS));
    assertEquals(0, p.exitValue());
    // the queued jobs run on after ArtRipX ends; each removes its RipWrapper folder in $TMP at its end
    String[] pages = { "p3.1.tif", "p3.2.tif", "p3.3.tif", "p1.1.tif" };
    File tmp = dir.resolve("run/projects/tmp").toFile();
    // Polls at most 600 times at 100 ms, about 60 seconds, until all four pages exist and no
    // RipWrapper folder is left in TMP, because the queued jobs keep running after the process has
    // exited.
    for (int i = 0; i < 600 && !(Arrays.stream(pages).allMatch(n -> Files.isRegularFile(work.resolve(n)))
        && tmp.list((d, n) -> n.startsWith("RipWrapper.")).length == 0); i++) Thread.sleep(100);
    for (String n : pages) assertTrue(Files.isRegularFile(work.resolve(n)), n);
  }

  private static void pdf(Path ps, Path pdf) throws Exception {
    // pdfwrite converts the PostScript into a PDF; a nonzero exit fails the test at once.
    assertEquals(0, new ProcessBuilder("gs", "-q", "-dBATCH", "-dNOPAUSE", "-sDEVICE=pdfwrite",
        "-sOutputFile=" + pdf, ps.toString()).inheritIO().start().waitFor());
  }

  /** The program's folders below dir/run; an empty screen set lets the job reach the RIP. */
  private ProcessBuilder inRunFolders(ProcessBuilder pb) throws Exception {
    Path run = dir.resolve("run");
    Path halftone = Files.createDirectories(run.resolve("customer/psfrontend/halftone"));
    // The Standard halftone is a bare type 5 dictionary that lists no screens.
    Files.writeString(halftone.resolve("Standard"), "<< /HalftoneType 5 >>\n");
    Files.createDirectories(run.resolve("projects/tmp"));
    Map<String, String> env = pb.environment();
    // Each variable ends with a slash, so the program can append file names to it directly.
    env.put("AC_CUSTOMER", run.resolve("customer") + "/");
    env.put("AC_PROJECTS", run.resolve("projects") + "/");
    env.put("BITSDAT", run + "/");
    env.put("TMP", run.resolve("projects/tmp") + "/");
    return pb;
  }
}
