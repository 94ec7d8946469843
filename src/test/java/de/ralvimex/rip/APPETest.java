/*
 * Runs APPE on PDFs that Ghostscript (gs, found on the PATH) makes from PostScript written by each
 * test, with the job given as a PostScript dictionary string or as a RipParameterDict. The tests
 * check four things. Every page yields an output file named after the input and the page number,
 * and the spot colour is listed after the process colours. Two jobs sharing one dictionary keep
 * separate temporary folders and outputs. FM screening without a licence ends in APPEException,
 * and so does a missing input. After each test the static temporary folder is cleared so the next
 * APPE does not start with it.
 */
package de.ralvimex.rip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.ps.PSString;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A RIP job as RipWrapper runs it: APPE prepares the PDF and the JDF, the engine stand-in renders. */
class APPETest {

  @AfterEach
  void forgetTheJobsTemporaryFolder() {
    // APPE makes its folder the temporary folder of the program.
    RipBase.myTmpDir = null;
    ArtCom.cleanTempDirPath();
  }

  /** A two page PDF with a spot colour on page 2, made by Ghostscript. */
  private static File makePDF(Path dir) throws Exception {
    // Page 1 is filled with process cyan. Page 2 uses a Separation colour space named Orange with
    // a DeviceCMYK alternate, drawn at tint 1.
    return makePDF(dir, "in", "1 0 0 0 setcmykcolor 10 10 50 50 rectfill showpage\n"
        + "[/Separation (Orange) /DeviceCMYK { dup 0 exch 0.6 mul exch 0.9 mul 0 } ] setcolorspace\n"
        + "1 setcolor 20 20 40 40 rectfill showpage\n");
  }

  private static File makePDF(Path dir, String name, String pages) throws Exception {
    Path ps = dir.resolve(name + ".ps");
    Files.write(ps, ("%!PS\n<< /PageSize [100 100] >> setpagedevice\n" + pages).getBytes("ISO-8859-1"));
    File pdf = dir.resolve(name + ".pdf").toFile();
    Process p = new ProcessBuilder("gs", "-q", "-dBATCH", "-dNOPAUSE", "-dSAFER", "-sDEVICE=pdfwrite",
        "-sOutputFile=" + pdf, ps.toString()).inheritIO().start();
    // Exit status 0 shows that Ghostscript wrote the PDF. inheritIO puts its messages in the test
    // log.
    assertEquals(0, p.waitFor());
    return pdf;
  }

  @Test
  void ripsEveryPageAndFindsTheSpotColour(@TempDir Path dir) throws Exception {
    makePDF(dir);
    // With OutputFormatCT atf the files are named in.N.atf. At 36 dpi the 100 point page renders
    // at 100 / 72 × 36 = 50 pixels a side, which keeps the job small.
    APPE appe = new APPE("<< /InputPath (" + dir + ") /InputFile (in.pdf) /OutputPathCT (" + dir
        + ") /OutputFormatCT (atf) /HWResolution [ 36 36 ] /OutputSeparated true >>", 0);
    // With run(false) the pages exist as soon as run returns. With run(true), in the queued test,
    // they appear later and the test has to poll for them.
    assertEquals(0, appe.run(false));
    assertTrue(new File(dir.toFile(), "in.1.atf").isFile());
    assertTrue(new File(dir.toFile(), "in.2.atf").isFile());
    // process colours first, then the spot colour; composite input
    assertEquals(null, appe.getInputSeparations());
    assertEquals("Orange", appe.acColors[4].getName());
    // The JDF is written into the job's own temporary folder, next to the prepared PDF.
    assertTrue(new File(appe.getMyTmpDir(), "appe.jdf").isFile());
  }

  @Test
  void queuedJobsOfOneProgramKeepTheirOwnFolders(@TempDir Path dir) throws Exception {
    // ArtRipX -noGUI in.pdf one.pdf: one APPE per file on the same dictionary, each job queued
    makePDF(dir);
    makePDF(dir, "one", "0 0 1 0 setcmykcolor 0 0 30 30 rectfill showpage\n");
    RipParameterDict dict = new RipParameterDict("<< /InputPath (" + dir + ") /InputFile (in.pdf) /OutputPathCT ("
        + dir + ") /OutputFormatCT (atf) /HWResolution [ 36 36 ] >>");
    APPE first = new APPE(dict, 0);
    assertEquals(0, first.run(true));
    // The same dictionary object is changed between the two jobs. The page counts below show that
    // the first job still worked on in.pdf.
    dict.setValue_InputFile(new PSString("one.pdf"));
    APPE second = new APPE(dict, 0);
    assertEquals(0, second.run(true));
    // appe.pdf in each temporary folder is that job's prepared PDF: 2 pages for in.pdf and 1 for
    // one.pdf, so the two jobs do not share a folder.
    assertEquals(2, new PDF(first.getMyTmpDir() + "appe.pdf").getPageCount());
    assertEquals(1, new PDF(second.getMyTmpDir() + "appe.pdf").getPageCount());
    // the queued engine runs, each on its own file
    File[] out = { new File(dir.toFile(), "in.2.atf"), new File(dir.toFile(), "one.1.atf") };
    // Polls every 100 ms, up to 600 times (one minute in all), until both the last page of the
    // first job and the page of the second job exist.
    for (int i = 0; i < 600 && !(out[0].isFile() && out[1].isFile()); i++) Thread.sleep(100);
    assertTrue(out[0].isFile() && out[1].isFile());
  }

  @Test
  void fmScreensNeedTheirLicence(@TempDir Path dir) throws Exception {
    makePDF(dir);
    APPE appe = new APPE("<< /InputPath (" + dir + ") /InputFile (in.pdf) /OutputPathCT (" + dir
        + ") /OutputBits 1 /HalftoneDict << /HalftoneType 5 /HiJack true >> >>", 0);
    APPEException e = assertThrows(APPEException.class, () -> appe.run(false));
    assertTrue(e.getMessage().contains("No license for FM"), e.getMessage());
    assertTrue(!new File(dir.toFile(), "in.1.aif").exists());
  }

  @Test
  void aMissingInputIsAnError(@TempDir Path dir) throws Exception {
    // none.pdf does not exist in dir, so the job cannot start.
    APPE appe = new APPE("<< /InputPath (" + dir + ") /InputFile (none.pdf) >>", 0);
    assertThrows(APPEException.class, () -> appe.run(false));
  }
}
