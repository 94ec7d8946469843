/*
 * Starts each page of the PostScript output. It opens the page under its internal name and adds a
 * plate-colour comment for separation pages. It also grows the shared bounding box by the page's
 * rotated crop box, then writes a rotate-and-translate that turns the page's /Rotate value back
 * into upright output. It uses the PSOutputGraphics shared with the other page actions, so it has
 * to run before the page's content is interpreted.
 */
package de.ralvimex.std.pdf.pdftops;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.pageaction.PDFPageAction;

/**
 * This class writes the prolog of a page.
 */

public class BeginPageAction extends PDFPageAction {
  private PSOutputGraphics psGraphics;

  /**
   * Creates a new BeginPageAction.
   *
   * @param psGraphics The PSOutputGraphics
   */

  public BeginPageAction(PSOutputGraphics psGraphics) {
    this.psGraphics = psGraphics;
  }

  /* (non-Javadoc)
   * @see de.ralvimex.std.pdf.pageaction.PDFPageAction#getName()
   */
  public String getName() {
    return "BeginPage";
  }

  /* (non-Javadoc)
   * @see de.ralvimex.std.pdf.pageaction.PDFPageAction#processPage(de.ralvimex.std.pdf.PDF, de.ralvimex.std.pdf.objects.PDFPage)
   */
  public void processPage(PDF pdf, PDFPage page) throws PDFException {
    psGraphics.beginPage(page.getInternalPageName().getString());
    if (page.isSeparation()) {
      psGraphics.writeDSCComment("PlateColor", page.getDeviceColorant().getString());
    }
    // Folds any rotation into 0..359: 450 becomes 90, and -90 gives -90 from the remainder, which
    // the next line lifts to 270.
    int rotate = (int)page.getRotate().getInt()%360;
    if (rotate<0) rotate += 360;

    // Add Pagesize to boundingbox;
    PDFRectangle oldBBox = psGraphics.getBoundingBox();
    PDFRectangle bbox = page.getCropBox().getRotatedBBoxInstance(rotate);
    // The document bounding box is the union of every page's rotated crop box so far; the first
    // page starts it.
    if(oldBBox == null) {
      psGraphics.setBoundingBox(bbox);
    }
    else
      psGraphics.setBoundingBox(PDFRectangle.union(oldBBox, bbox));

    ContentGenerator cg = new ContentGenerator(psGraphics, page.getResources());

    // Each case rotates by the negative of /Rotate and shifts by the media box width or height so
    // that the rotated page lands in positive coordinates again. A value that is not a multiple of
    // 90 is only reported, and no transform is written.
    switch (rotate) {
      case 0: ;
              break;
      case 90:
                // Drehe um -90 Grad
                cg.rotate(-90d);
                cg.translate(-page.getMediaBox().getWidth(), 0);
                break;
      case 180:
                cg.rotate(-180d);
                cg.translate(-page.getMediaBox().getWidth(), -page.getMediaBox().getHeight());
                break;
      case 270:
                cg.rotate(-270d);
                cg.translate(0, -page.getMediaBox().getHeight());
                break;
      default:
                page.err("Unknown Rotate: "+rotate);
                break;
    } // switch
  } // process
} // class
