/*
 * Removes resources a page's content never names: the content streams are run through an
 * UnusedResourceRemover that records used names, and then the remover deletes the rest.
 */
package de.ralvimex.std.pdf.pageaction;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;

public class UnusedResourceAction extends PDFPageAction {
  private UnusedResourceRemover remover;

  public UnusedResourceAction() {
  }

  public void processPage(PDF pdf, PDFPage page) throws PDFException {
    this.pdf= pdf;
    PDFResources pageResources= page.getResources();
    // The page's resources serve as both the current and the page-level resources; a new remover
    // per page keeps used names from leaking between pages.
    remover= new UnusedResourceRemover(pageResources, pageResources);
    processContent(page);
    // Must come after processContent, because removal relies on the full set of names recorded
    // from all content streams.
    remover.removeUnusedResources();
  }
  
  public String getName() {
    return "Remove unused resources";
  }
  
  public PDFStream processContentStream( PDFStream content) throws PDFException {
    try {
      PDFStream decoded= content.decode(true);
      remover.exec(decoded);
      // Frees the decoded copy only when decoding made a new stream, leaving the page's own stream
      // untouched.
      if( decoded!= content)
        decoded.free();
      return null;
    } catch( Exception e) {
      // PDFExceptions pass through unchanged; any other failure is wrapped with a generic message.
      if( e instanceof PDFException)
        throw (PDFException)e;
      throw new PDFException("Removal of unused objects failed");
    }
  }
}
