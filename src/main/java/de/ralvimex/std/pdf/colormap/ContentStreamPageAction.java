package de.ralvimex.std.pdf.colormap;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.interpreter.PDFColorStateGraphics;
import de.ralvimex.std.pdf.interpreter.PDFCopyGraphics;
import de.ralvimex.std.pdf.interpreter.PDFCopyInterpreter;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.pageaction.PDFPageAction;

import java.util.Vector;

/**
 * This class processes content streams by using the
 * PDFCopyGraphics class.
 * PDFCopyGraphics collects the PDFOperators that are given to it by the
 * interpreter PDFCopyInterpreter and writes them out into a new content
 * stream.
 * The ColorTable is used to create a mapped content stream and new
 * PDFColorSpace objects incl. their tintTransform and alternate color
 * spaces.
 */

public class ContentStreamPageAction extends PDFPageAction {
  /**
   * Passed through unchanged to MapColorTableFilter.
   */
  Vector indexedSpaces;
  ColorTable colorTable;
  PDFCopyInterpreter interpreter;

  public ContentStreamPageAction(Vector indexedSpaces,
                                 ColorTable colorTable) {
    this.indexedSpaces = indexedSpaces;
    this.colorTable = colorTable;
  }

  /**
   * The chain is: interpreter, then VerboseXObjectFilter, then MapColorTableFilter, then
   * PDFColorStateGraphics, then PDFCopyGraphics, which writes into newContent and newResources.
   * The page is replaced only if the mapper reports a change, so unchanged pages keep their
   * original streams.
   */
  @Override
  public void processPage(PDF currentPDF, PDFPage page)
      throws PDFException {
    this.pdf = currentPDF;
    PDFArray newContent = new PDFArray();

    PDFResources newResources = new PDFResources();
    PDFResources oldResources = page.getResources();

    PDFCopyGraphics cg =
        new PDFCopyGraphics(newContent, newResources, oldResources);
    PDFColorStateGraphics csg = new PDFColorStateGraphics(cg, oldResources);
    MapColorTableFilter mctf =
        new MapColorTableFilter(csg, oldResources, indexedSpaces, colorTable);
    VerboseXObjectFilter vxof = new VerboseXObjectFilter(mctf, oldResources);
    interpreter =
        new PDFCopyInterpreter(oldResources, oldResources, vxof);

    processContent(page);
    // The filter is closed before its modified flag is read.
    mctf.close();
    if (mctf.isModified()) {
      page.setContents(newContent);
      page.setResources(newResources);
    }
  }

  @Override
  public String getName() {
    return "ColorMap content stream mapper";
  }

  /**
   * Uses the interpreter built in processPage. Returns null because the output goes to newContent
   * rather than a replacement stream.
   */
  @Override
  public PDFStream processContentStream(PDFStream content)
      throws PDFException {
    try {
      PDFStream decoded = content.decode(true);
      interpreter.exec(decoded);
      // Only a separate decoded copy is freed, never the page's own stream.
      if (decoded != content) {
        decoded.free();
      }
      return null;
    } catch (Exception e) {
      if (e instanceof PDFException) {
        throw (PDFException) e;
      }
      PDFException pdfe =
          new PDFException("Mapping of content stream failed: " + e);
      pdfe.addOriginalException(e);
      throw pdfe;
    }
  }
}
