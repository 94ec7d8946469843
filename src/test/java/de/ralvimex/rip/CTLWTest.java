/*
 * Tests blend detection on the paths of one PDF page. Ghostscript turns five touching grey stripes
 * into a PDF, the page's content sequence is read through PDF, and CTLW.BlendDetection must mark
 * each of the five objects as part of a blend, the first and the last included.
 */
package de.ralvimex.rip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The separation of contone and line work: blends are found among the paths of a page. */
class CTLWTest {

  @Test
  void everyStepOfABlendIsPartOfIt(@TempDir Path dir) throws Exception {
    // five touching stripes whose grey steps by 1 percent
    StringBuilder ps = new StringBuilder("%!PS\n<< /PageSize [100 100] >> setpagedevice\n");
    // Stripe i has grey 0.50 + i/100 (0.50 to 0.54) and starts at x = 10 + 10i, 10 wide and 50
    // tall, so each stripe touches the next: stripe 0 spans 10 to 20, stripe 1 spans 20 to 30.
    for (int i = 0; i < 5; i++) {
      ps.append(0.5 + i / 100.0).append(" setgray ")
        .append(10 + 10 * i).append(" 10 10 50 rectfill\n");
    }
    ps.append("showpage\n");
    Files.write(dir.resolve("blend.ps"), ps.toString().getBytes("ISO-8859-1"));
    File pdf = dir.resolve("blend.pdf").toFile();
    Process p = new ProcessBuilder("gs", "-q", "-dBATCH", "-dNOPAUSE", "-dSAFER", "-sDEVICE=pdfwrite",
        "-sOutputFile=" + pdf, dir.resolve("blend.ps").toString()).inheritIO().start();
    assertEquals(0, p.waitFor());

    ContentObjectSequence content = new PDF(pdf.getPath()).getPage(1).getContentSequence();
    // Five content objects show that pdfwrite kept one filled path per stripe without merging
    // them. The index loop below relies on this.
    assertEquals(5, content.size());
    CTLW.BlendDetection blends = new CTLW.BlendDetection(content);
    for (int i = 0; i < 5; i++) {
      // The message names the step, so a failure shows which stripe was left out of the blend.
      assertTrue(blends.isPartOfBlend(i), "step " + i);
    }
  }
}
