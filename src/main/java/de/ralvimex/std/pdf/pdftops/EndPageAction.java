package de.ralvimex.std.pdf.pdftops;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.pageaction.PDFPageAction;

/**
 * This class ends each page of the PostScript output and closes the output when finished.
 *
 */

public class EndPageAction extends PDFPageAction {
  private PSOutputGraphics psGraphics;

  /**
   * Creates a new EndPageAction.
   *
   * @param psGraphics The PSOutputGraphics
   */

  public EndPageAction(PSOutputGraphics psGraphics) {
    this.psGraphics = psGraphics;
  }

  /* (non-Javadoc)
   * @see de.ralvimex.std.pdf.pageaction.PDFPageAction#getName()
   */
  public String getName() {
    return "EndPage";
  }

  /* (non-Javadoc)
   * @see de.ralvimex.std.pdf.pageaction.PDFPageAction#finish()
   */
  public void finish() throws PDFException {
    // Called once after the last page, so the shared output is closed only when every page has
    // ended.
    psGraphics.close();
  }

  /* (non-Javadoc)
   * @see de.ralvimex.std.pdf.pageaction.PDFPageAction#processPage(de.ralvimex.std.pdf.PDF, de.ralvimex.std.pdf.objects.PDFPage)
   */
  public void processPage(PDF pdf, PDFPage page) throws PDFException {
    // Closes the page begun by BeginPageAction with the same PSOutputGraphics.
    psGraphics.endPage();
  }
}
