/*
 * A pixel shape that is a unit square at integer grid coordinates, filled as a closed path. Its
 * fractional position equals its grid position, and neighbour lookup is implemented only for
 * radius 1.
 */
package de.ralvimex.fmscreengen;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.ContentGenerator;

import java.util.Vector;

public class SquarePixel  extends FMSPixel
{

  public SquarePixel(int x, int y, int wrapx, int wrapy)
  {
    super(x, y, wrapx, wrapy);
  }


  @Override
  public void paint(ContentGenerator g)
    throws PDFException
  {
    // gSave and gRestore bracket the path and fill, so the state changes stay local to this pixel.
    g.gSave();
    g.moveto(getX(), getY());
    g.lineto(1 + getX(), getY());
    g.lineto(1 + getX(), 1 + getY());
    g.lineto(getX(), 1 + getY());
    g.closePath();
    g.fill();
    g.gRestore();
  }


  @Override
  protected double getFX(int x, int y)
  {
    return x;
  }


  @Override
  protected double getFY(int x, int y)
  {
    return y;
  }


  /*
   * Liefert die acht umliegenden Pixel (nur fuer radius 1).
   */
  @Override
  public Vector getNeighbors(int radius)
  {
    // Any radius other than 1 throws a RuntimeException.
    if (radius != 1)
      throw new RuntimeException("Not implemented yet");

    Vector result = new Vector();
    // Eight pairs passed through WX and WY: y+1 and y-1 in the same column, then three in column
    // x+1, then three in column x-1. The pixel itself is not included.
    result.addElement(new Pair(WX(getX()), WY(getY() + 1)));
    result.addElement(new Pair(WX(getX()), WY(getY() - 1)));
    result.addElement(new Pair(WX(getX() + 1), WY(getY() + 1)));
    result.addElement(new Pair(WX(getX() + 1), WY(getY())));
    result.addElement(new Pair(WX(getX() + 1), WY(getY() - 1)));
    result.addElement(new Pair(WX(getX() - 1), WY(getY() + 1)));
    result.addElement(new Pair(WX(getX() - 1), WY(getY())));
    result.addElement(new Pair(WX(getX() - 1), WY(getY() - 1)));
    return result;
  }

}
