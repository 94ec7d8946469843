/*
 * Collects the spot colours used on a page by walking its object tree with a SpotColorInfoVisitor,
 * and keeps the visitor's colour dictionary as the info for that page.
 */
package de.ralvimex.std.pdf.pageaction;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFTraverse;
import de.ralvimex.std.pdf.SpotColorInfoVisitor;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;

public class SpotColorInfoPageAction extends PDFPageInfoAction 
{

  public void processPage (PDF pdf, PDFPage page) throws PDFException 
  {
    this.pdf = pdf;
    SpotColorInfoVisitor visitor= new SpotColorInfoVisitor(pdf);
    PDFTraverse.traverseAbstractDictionary(pdf, page, visitor);
    // Replaced on every page, so getInfo returns the last processed page's result, or null before
    // any page.
    currentPageInfo = visitor.getColors();
  }

  private PDFDictionary currentPageInfo = null;

  protected PDFObject getInfo () throws PDFException 
  {
    return currentPageInfo;
  }

  public String getName () 
  {
    return ("SpotColorPageArray");
  }
}
