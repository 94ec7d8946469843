/*
 * Builds a one-page PDF with Ghostscript from a PostScript program that paints a gray rectangle
 * through a Form XObject, masks it with NTMask using the parameter dictionary's default page
 * selection, and checks the masked page's content. The test needs a gs program on the path, and a
 * nonzero exit fails it before NTMask runs.
 */
package de.ralvimex.rip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.XObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The negative text mask that APPE rips in a run of its own. */
class NTMaskTest {

  @Test
  void theContentOfAFormIsMasked(@TempDir Path dir) throws Exception {
    Path ps = dir.resolve("form.ps");
    // The program is plain ASCII, and ISO-8859-1 writes each char as one byte.
    Files.write(ps, ("%!PS\n<< /PageSize [100 100] >> setpagedevice\n"
        + "/F << /FormType 1 /BBox [0 0 50 50] /Matrix [1 0 0 1 0 0]"
        + " /PaintProc { pop 0.5 setgray 0 0 40 40 rectfill } >> def\n"
        + "10 10 translate F execform showpage\n").getBytes("ISO-8859-1"));
    File pdf = dir.resolve("form.pdf").toFile();
    Process p = new ProcessBuilder("gs", "-q", "-dBATCH", "-dNOPAUSE", "-dSAFER", "-sDEVICE=pdfwrite",
        "-sOutputFile=" + pdf, ps.toString()).inheritIO().start();
    assertEquals(0, p.waitFor());

    PDF mask = NTMask.mask(new PDF(pdf.getPath()),
        new SelectPage(new RipParameterDict().getValue_SelectPage()));
    ContentObjectSequence content = mask.getPage(1).getContentSequence();
    // The masked page holds exactly one content object, and the next line shows it is the form.
    assertEquals(1, content.size());
    assertTrue(((XObject) content.get(0)).isForm());
  }
}
