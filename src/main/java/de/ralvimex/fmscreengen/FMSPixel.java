/*
 * Holds one grid cell's state for the halftone sequence: position, wrap sizes, set flag, order
 * number, proximity and group flag. Subclasses supply the page position through getFX and getFY,
 * the neighbour list and the shape drawing. getDistance, getFWidth, getFHeight and
 * paintProximityText are built on those hooks. Coordinates wrap at wrapx and wrapy, so the grid
 * behaves as a torus for distances.
 */
package de.ralvimex.fmscreengen;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;

import java.util.Vector;

/**
 * Basisklasse für ein Pixel im FMS Raster
 */
public abstract class FMSPixel {

  /**
   * Default order for pixels that are never set, which the gray conversion then treats as order 1.
   */
  private int order = 1;
  private boolean set = false;
  private double proximity;
  private int x;
  private int y;
  /**
   * Grid size along each axis at which coordinates wrap; WX and WY need these to be positive.
   */
  private int wrapx;
  private int wrapy;
  private boolean evil;

  public FMSPixel(int xPos, int yPos, int wrapx, int wrapy) {
    x = xPos;
    y = yPos;
    this.wrapx = wrapx;
    this.wrapy = wrapy;
  }

  public void setX(int newX) {
    x = newX;
  }

  public void setY(int newY) {
    y = newY;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public void setWrapY(int wrapy) {
    this.wrapy = wrapy;
  }

  public void setWrapX(int wrapx) {
    this.wrapx = wrapx;
  }

  public int getWrapY() {
    return wrapy;
  }

  /** WrappedX
   */
  protected int WX(int x) {
    // Adds the wrap size until the value is non-negative, then takes the remainder: with wrapx 8,
    // -3 maps to 5 and 9 maps to 1.
    while (x < 0) {
      x += wrapx;
    }
    return x % wrapx;
  }

  /** WrappedY
   */
  protected int WY(int y) {
    while (y < 0) {
      y += wrapy;
    }
    return y % wrapy;
  }

  public int getWrapX() {
    return wrapx;
  }

  /** Setzt die Nummer der Reihenfolge
   */
  public void setOrder(int newOrder) {
    order = newOrder;
  }

  /** Get die Nummer der Reihenfolge
   */
  public int getOrder() {
    return order;
  }

  public void set(boolean set) {
    this.set = set;
  }

  public boolean isSet() {
    return set;
  }

  /** Zeichnet einen Pixel
   */
  public abstract void paint(ContentGenerator g)
      throws PDFException;

  /** Stellt Proximity und Koordinaten dar
   */
  public void paintProximityText(ContentGenerator g)
      throws PDFException {
    // The fill color is changed inside gSave and gRestore, so the caller's fill color survives.
    g.gSave();
    g.setFillingGray(new PDFResources(), PDFInteger.ZERO);
    g.beginText();
    PDFStandardFont font = new PDFStandardFont(PDFStandardFontName.Helvetica);
    g.setFont(0.1, font);
    // Text starts at the pixel's page position in 0.1-sized Helvetica: the proximity first, then
    // x/y after a 0.1 line move.
    g.setTextPosition(getFX(x, y), getFY(x, y));
    g.showText(new Double(getProximity()).toString());
    g.moveToNextLine(PDFInteger.ZERO, new PDFReal(0.1));
    g.showText(new Integer(getX()).toString() + "/" +
               new Integer(getY()).toString());
    g.endText();
    g.gRestore();
  }

  /** Returns the x position on page
   */
  protected abstract double getFX(int x, int y);

  /** Returns the y position on page
   */
  protected abstract double getFY(int x, int y);

  /** Gibt einen Vektor mit allen Nachbarn zurück
   */
  public abstract Vector getNeighbors(int radius);

  public double getFWidth() {
    // Page position of the corner cell (wrapx, wrapy), which is the extent of the whole wrapping
    // field.
    return getFX(getWrapX(), getWrapY());
  }

  public double getFHeight() {
    return getFY(getWrapX(), getWrapY());
  }

  /** Gibt den Abstand auf der Seite zurück, wobei das Feld
   * an den Rändern umbricht
   */
  public double getDistance(FMSPixel other) {
    // Each axis is compared separately; when the gap exceeds half the field extent, the lower
    // coordinate is shifted by one full extent. With extent 10, x values 1 and 9 give dx 8 > 5, so
    // 1 becomes 11 and dx is 2.
    double wx = getFX(wrapx, wrapy);
    double wy = getFY(wrapx, wrapy);
    double x0 = getFX(x, y);
    double y0 = getFY(x, y);
    double x1 = getFX(other.getX(), other.getY());
    double y1 = getFY(other.getX(), other.getY());
    double dx = Math.abs(x0 - x1);
    if (dx > (wx / 2)) {
      if (x0 < x1) {
        x0 += wx;
      } else {
        x1 += wx;
      }
      dx = Math.abs(x0 - x1);
    }
    double dy = Math.abs(y0 - y1);
    if (dy > (wy / 2)) {
      if (y0 < y1) {
        y0 += wy;
      } else {
        y1 += wy;
      }
      dy = Math.abs(y0 - y1);
    }
    return Math.sqrt(dx * dx + dy * dy);
  }

  /** Setzt die Proximity fest
   */
  public void setProximity(double newProximity) {
    proximity = newProximity;
  }

  /** Gibt die Proximity zurück
   */
  public double getProximity() {
    return proximity;
  }

  /** Zeichnet einen Kreis
   */
  private static void drawCircle(ContentGenerator g, double x, double y,
                                 double r)
      throws PDFException {
    // Moves the origin to the centre, then draws four quarter arcs starting from the bottom point
    // (0,-r).
    g.translate(x, y);
    g.moveto(new PDFReal(0.0), new PDFReal( -r));
    drawArc(g, 0, -r, -r, -r, -r, 0);
    drawArc(g, -r, 0, -r, r, 0, r);
    drawArc(g, 0, r, r, r, r, 0);
    drawArc(g, r, 0, r, -r, 0, -r);
    g.closePath();
  }

  /** Zeichnet ein Kreissegment
   */
  private static void drawArc(ContentGenerator g, double x0, double y0,
                              double x1, double y1,
                              double x2, double y2)
      throws PDFException {
    // Each arc is one cubic Bézier whose control points lie halfway from the end points toward the
    // square corner (x1,y1), approximating a quarter circle.
    g.curveto(new PDFReal(x0 + (x1 - x0) / 2),
              new PDFReal(y0 + (y1 - y0) / 2),
              new PDFReal(x1 + (x2 - x1) / 2),
              new PDFReal(y1 + (y2 - y1) / 2),
              new PDFReal(x2),
              new PDFReal(y2));
  }

  /**
   * Group flag that alternating mode uses to decide which set neighbours count toward proximity.
   */
  public void setEvil(boolean evil) {
    this.evil = evil;
  }

  public boolean isEvil() {
    return evil;
  }

}
