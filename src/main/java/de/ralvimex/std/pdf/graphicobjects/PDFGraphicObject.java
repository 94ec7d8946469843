/*
 * Contract for a node in a tree of PDF graphic objects: it paints itself onto PDFGraphics, reports
 * its bounding box and graphics state, writes info into a content stream, and links to a composite
 * parent.
 */
package de.ralvimex.std.pdf.graphicobjects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFRectangle;

public interface PDFGraphicObject
{

  public void paint( PDFGraphics g )
    throws PDFException;

  public PDFRectangle getBoundingBox() throws PDFException;

  public GObjectTreeGState getGState();

  /**
   * @param g A ContentGenerator containing an open content stream
   */
  public void paintInfo( ContentGenerator g )
    throws PDFException;

  public void setParent( PDFCompositeGObject parent );

  public PDFCompositeGObject getParent();

}
