/*
 * Models one cell of a hexagonal screen whose cell centers are shifted by a shared, lazily built
 * displacement map, and paints each cell as a filled PDF path. The first cell constructed triggers
 * init. init fills the static displacement table either from two seeded fractal images (x and y
 * shift) or from a PPM file (x shift only), so the values init reads matter only if set before
 * that point or before init is called again. getFX and getFY give displaced centers, and
 * drawHexagon builds vertices from them. paint repeats the cell shifted by the wrap size so the
 * pattern tiles, while getNeighbors and getDistance work on the undisplaced grid.
 */
package de.ralvimex.fmscreengen;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.image.FractalImage;
import de.ralvimex.std.image.PPMFile;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.ContentGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DisplacedHexagonPixel
extends FMSPixel {

  /**
   * Neighbor indices in the order drawHexagon walks around the cell; each vertex lies between two
   * consecutive entries, with UPPERLEFT_NB wrapping back to TOP_NB.
   */
  private static final int TOP_NB = 0;
  private static final int UPPERRIGHT_NB = 1;
  private static final int LOWERRIGHT_NB = 2;
  private static final int DOWN_NB = 3;
  private static final int LOWERLEFT_NB = 4;
  private static final int UPPERLEFT_NB = 5;

  /**
   * Shift per map cell, x in [i][j][0] and y in [i][j][1], sized displacementWidth by
   * displacementHeight; null until init has run.
   */
  private static double[][][] displacement;

  protected static CommandLineParser clp;
  /**
   * Set only at the end of init; the constructor calls init while this is false.
   */
  private static boolean initialized = false;

  /**
   * In the fractal branch fracMaxShift scales both shifts, while in the PPM branch fracFac alone
   * scales the x shift.
   */
  private static double fracFac = 0.5;
  private static double fracMaxShift = 0.5;
  private static int displacementRandomSeed = 42;
  /**
   * squareDistance and roundEdges are read on every getDistance or drawHexagon call, so changes
   * take effect at once, unlike the values used only by init.
   */
  private static boolean squareDistance = false;
  private static boolean roundEdges = false;
  /**
   * An empty path selects the fractal map in init; otherwise the named PPM file supplies it.
   */
  private static String pgmDisplacement = "";

  private static int displacementWidth;
  private static int displacementHeight;

  public static void setFracFac(double fracFac) {
	  DisplacedHexagonPixel.fracFac = fracFac;
  }
  
  public static void setFracMaxShift(double fracMaxShift) {
	  DisplacedHexagonPixel.fracMaxShift = fracMaxShift;
  }
  
  public static void setDisplacementRandomSeed(int displacementRandomSeed) {
	  DisplacedHexagonPixel.displacementRandomSeed = displacementRandomSeed;
  }
  
  public static void setSquareDistance(boolean squareDistance) {
	  DisplacedHexagonPixel.squareDistance = squareDistance;
  }
  
  public static void setRoundEdges(boolean roundEdges) {
	  DisplacedHexagonPixel.roundEdges = roundEdges;
  }
  
  public static void setPGMDisplacement(String pgmDisplacement) {
	  DisplacedHexagonPixel.pgmDisplacement = pgmDisplacement;
  }

  
  public static double getFracFac(){
	  return fracFac;
  }

  public static double getFracMaxShift(){
	  return fracMaxShift;
  }

  public static int getDisplacementRandomSeed(){
	  return displacementRandomSeed;
  }
  
  public static boolean getSquareDistance(){
	  return squareDistance;
  }
  
  public static boolean getRoundEdges(){
	  return roundEdges;
  }
  
  public static String getPGMDisplacement(){
	  return pgmDisplacement;
  }

  public static void init(int width, int height) {
      if ( pgmDisplacement.length() == 0 ) {
          displacementWidth = width;
          displacementHeight = height;
          // Here the map has the wrap size, so when init comes from the constructor, getFX's
          // modulo indexing gives a copy shifted by one period the same displacement as the
          // original.
          displacement = new double[width][height][2];

          // calculate two fractal map for x/y
          try {
              FractalImage imageX = new FractalImage(width, height, displacementRandomSeed, fracMaxShift, fracFac);
              InputStream pixelDataX = imageX.getPixelData();
              // we need different random value for image x and y
              FractalImage imageY = new FractalImage(width, height, imageX.getRandomSeed(), fracMaxShift, fracFac);
              InputStream pixelDataY = imageY.getPixelData();
              // One byte per cell is read from each stream, with i in the outer loop and j in the
              // inner loop.
              for (int i = 0; i < displacementWidth; i++) {
                  for (int j = 0; j < displacementHeight; j++) {
                      int pixelX = pixelDataX.read();
                      int pixelY = pixelDataY.read();
                      // A byte p in 0..255 maps to (p/255 - 0.5) * fracMaxShift; with the default
                      // 0.5, 0 gives -0.25, 255 gives 0.25 and 128 about 0.001.
                      displacement[i][j][0] = ((double)pixelX / 255 - 0.5) * fracMaxShift;
                      displacement[i][j][1] = ((double)pixelY / 255 - 0.5) * fracMaxShift;
                  }
              }
          } catch (IOException ioe) {
              // Rethrown unchecked so constructors need no throws clause; initialized stays false.
              throw new RuntimeException(ioe.getMessage());
          }
      } else {
          try {
              // The map size comes from the file, not from the wrap size, so it can differ from
              // the grid period.
              PPMFile ppmfile = new PPMFile(pgmDisplacement);
              displacementWidth = ppmfile.getWidth();
              displacementHeight = ppmfile.getHeight();
              displacement = new double[displacementWidth][displacementHeight][2];

              InputStream pixelData = ppmfile.getPixelData();
              for (int i = 0; i < displacementWidth; i++) {
                  for (int j = 0; j < displacementHeight; j++) {
                      int pixel = pixelData.read();
                      // only displace in x
                      displacement[i][j][0] = ((double)pixel / 255 - 0.5) * fracFac;
                      displacement[i][j][1] = 0;
                  }
              }
          } catch (Exception e) {
              // Any exception while reading surfaces as a RuntimeException carrying the original
              // exception's text.
              throw new RuntimeException(e.toString());
          }
      }
      // Set only after the table is complete, so a failed init leaves the flag false and the next
      // constructor retries.
      initialized = true;
  }

  /**
   * The first instance decides the fractal map size from its wrap values; later instances reuse
   * the static table even if their wrap sizes differ.
   */
  public DisplacedHexagonPixel(int x, int y, int wrapx, int wrapy) {
    super(x, y, wrapx, wrapy);

    if ( ! initialized ) {
      init( wrapx, wrapy );
    }
  }

  public void paint(ContentGenerator g)  throws PDFException {
	  // only draw the hexagon if it (or part of it) is within the final image
	  // we let hexagons off the edge of the image stick out to have no white
	  // around hexagons on the edges of the picture
	  if ( (-5 < getX() && getX() < getWrapX()+5)
		   && (-5 < getY() && getY() < getWrapY()+5) ) {
		  // gSave and gRestore keep whatever drawHexagon and fill change local to this cell.
		  g.gSave();

		  drawHexagon(g);

		  g.fill();

		  g.gRestore();
	  }

	  // wrap pixels on x-axis
    if ( 0<=getX() && getX() < getWrapX() ) {
        FMSPixel p = new DisplacedHexagonPixel( getX()+getWrapX(), getY(),
                                getWrapX(), getWrapY() );
        p.paint(g);
        p = new DisplacedHexagonPixel( getX()-getWrapX(), getY(),
                           getWrapX(), getWrapY());
        p.paint(g);
    }

    // wrap pixels on y-axis
    if ( 0<=getY() && getY() < getWrapY() ) {
        FMSPixel p = new DisplacedHexagonPixel( getX(), getY()+getWrapY(),
                               getWrapX(), getWrapY() );
        p.paint(g);
        p = new DisplacedHexagonPixel( getX(), getY()-getWrapY(),
                                getWrapX(), getWrapY() );
        p.paint(g);
    }
  }


  /**
   * Columns step 0.75 apart; adding 20*w keeps the table index non-negative for x down to -20*w,
   * e.g. x=-1, w=100 gives 1999%100 = 99, the same cell as x=99.
   */
  protected double getFX(int x, int y) {
      return (double)x*0.75 + displacement[(x+20*displacementWidth)%displacementWidth][(y+20*displacementHeight)%displacementHeight][0];
  }

  protected double getFY(int x, int y) {
      double result;
      // Even columns sit half a row higher; for negative x, x%2 is 0 or -1, so even negatives such
      // as -2 still count as even.
      if ( x % 2 == 0 ) {
          result = ((double)y+0.5)*0.866025;
      } else {
          result = (double)y * 0.866025;
      }
      return result + displacement[(x+20*displacementWidth)%displacementWidth][(y+20*displacementHeight)%displacementHeight][1];
  }

  // return the undisplaced position of the pixel
  protected double getFXUD(int x, int y) {
      return (double)x*0.75;
  }

  /**
   * Same offset rule as getFY without displacement; getFYUD(1,1) is 0.866025, one row height,
   * which getFHeight and getDistance use.
   */
  private double getFYUD(int x, int y) {
      double result;
      if ( x % 2 == 0 ) {
          result = ((double)y+0.5)*0.866025;
      } else {
          result = (double)y * 0.866025;
      }
      return result;
  }

  /**
   * The row of a diagonal neighbor depends on column parity, matching the half-row shift in getFY:
   * for even columns the right neighbors are at y+1 (upper) and y (lower), for odd columns at y
   * and y-1.
   */
  private double getNeighborFX(int neighbor) {
    switch(neighbor) {
    case TOP_NB:
      return getFX(getX(),getY()+1);
    case DOWN_NB:
      return getFX(getX(),getY()-1);
    case UPPERRIGHT_NB:
      if ( getX()%2 == 0 ) {
        return getFX(getX()+1,getY()+1);
      } else {
        return getFX(getX()+1,getY());
      }
    case UPPERLEFT_NB:
      if ( getX()%2 == 0 ) {
        return getFX(getX()-1,getY()+1);
      } else {
        return getFX(getX()-1,getY());
      }
    case LOWERRIGHT_NB:
      if ( getX()%2 == 0 ) {
        return getFX(getX()+1,getY());
      } else {
        return getFX(getX()+1,getY()-1);
      }
    case LOWERLEFT_NB:
      if ( getX()%2 == 0 ) {
        return getFX(getX()-1,getY());
      } else {
        return getFX(getX()-1,getY()-1);
      }
    default:
      throw new RuntimeException("unknown neighbor");
    }
  }

  /**
   * Same neighbor table as getNeighborFX, returning the displaced y instead.
   */
  private double getNeighborFY(int neighbor) {
    switch(neighbor) {
    case TOP_NB:
      return getFY(getX(),getY()+1);
    case DOWN_NB:
      return getFY(getX(),getY()-1);
    case UPPERRIGHT_NB:
      if ( getX()%2 == 0 ) {
        return getFY(getX()+1,getY()+1);
      } else {
        return getFY(getX()+1,getY());
      }
    case UPPERLEFT_NB:
      if ( getX()%2 == 0 ) {
        return getFY(getX()-1,getY()+1);
      } else {
        return getFY(getX()-1,getY());
      }
    case LOWERRIGHT_NB:
      if ( getX()%2 == 0 ) {
        return getFY(getX()+1,getY());
      } else {
        return getFY(getX()+1,getY()-1);
      }
    case LOWERLEFT_NB:
      if ( getX()%2 == 0 ) {
        return getFY(getX()-1,getY());
      } else {
        return getFY(getX()-1,getY()-1);
      }
    default:
      throw new RuntimeException("unknown neighbor");
    }
  }

  /**
   * Delegates with the cell's own coordinates, so results come from the shared static cache.
   */
  public Vector getNeighbors(int radius) {
    return getNeighbors(new Pair(getX(), getY()), radius);
  }

  // cache: for every center Pair a hashtable that maps a radius to the
  // neighbor list computed for it
  private static Hashtable pairSets = new Hashtable();
  private final static int X=0;
  private final static int Y=1;
  /**
   * radius must be at least 1, because the recursion stops only at radius == 1. Callers receive
   * the cached Vector itself, so later calls for the same center and radius return that same
   * object.
   */
  private Vector getNeighbors(Pair center, int radius) {
    Hashtable pairSet;
    if ( pairSets.containsKey(center) ) {
      pairSet = (Hashtable)pairSets.get(center);
    } else {
      pairSet = new Hashtable(radius);
      pairSets.put(center, pairSet);
    }

    Integer key = new Integer(radius);
    if ( pairSet.containsKey(key) ) {
      return (Vector) pairSet.get(key);
    }

    Vector result = new Vector();

    // The six direct neighbors, passed through WX and WY; the diagonal rows follow the same parity
    // rule as getNeighborFX.
    result.addElement(new Pair(WX(center.getX()),WY(center.getY()+1)));
    result.addElement(new Pair(WX(center.getX()),WY(center.getY()-1)));
    if ( center.getX()%2 == 0 ) {
      result.addElement(new Pair(WX(center.getX()+1),WY(center.getY()+1)));
      result.addElement(new Pair(WX(center.getX()+1),WY(center.getY())));
      result.addElement(new Pair(WX(center.getX()-1),WY(center.getY()+1)));
      result.addElement(new Pair(WX(center.getX()-1),WY(center.getY())));
    } else {
      result.addElement(new Pair(WX(center.getX()+1),WY(center.getY()-1)));
      result.addElement(new Pair(WX(center.getX()+1),WY(center.getY())));
      result.addElement(new Pair(WX(center.getX()-1),WY(center.getY()-1)));
      result.addElement(new Pair(WX(center.getX()-1),WY(center.getY())));
    }

    if ( radius == 1 ) {
      pairSet.put(key, result);
      return result;
    } else {
      // For larger radii the (radius-1) sets of the direct neighbors are merged, skipping
      // duplicates and the center; contains() scans the list, so each merge step is linear in its
      // size.
      Vector newResult = new Vector();
      Enumeration enumeration = result.elements();
      while ( enumeration.hasMoreElements() ) {
        Pair pair = (Pair) enumeration.nextElement();
        Vector secondLevel = getNeighbors(pair, radius-1);
        Enumeration secondLevelEnum = secondLevel.elements();
        while ( secondLevelEnum.hasMoreElements() ) {
          Pair neighbor = (Pair) secondLevelEnum.nextElement();
          if ( !newResult.contains(neighbor) && !neighbor.equals(center) ) {
            newResult.addElement(neighbor);
          }
        }
      }

      pairSet.put(key, newResult);
      return newResult;
    }
  }

  public double getFHeight() {
    // Subtracts half a row, 0.866025*0.5 = 0.4330125, from the inherited height, the same amount
    // getDistance takes off its vertical period.
    return super.getFHeight() - getFYUD(1,1)*0.5;
  }

  // distance on the undisplaced grid, wrapping around the image edges;
  // optionally returns the squared distance
  public double getDistance(FMSPixel p1) {
    // The x period is wrapX*0.75. The y period is getFYUD(wrapX, wrapY) minus half a row, which
    // for even wrapX equals wrapY*0.866025, e.g. wrapY=50 gives 50.5*0.866025 - 0.4330125 =
    // 43.30125.
    double wx = getFXUD(getWrapX(), getWrapY());
    double wy = getFYUD(getWrapX(), getWrapY()) - getFYUD(1,1)*0.5;

    double x0 = getFXUD(getX(), getY());
    double y0 = getFYUD(getX(), getY());

    double x1 = getFXUD(p1.getX(), p1.getY());
    double y1 = getFYUD(p1.getX(), p1.getY());

    double dx = Math.abs(x0 - x1);
    // If the direct gap exceeds half a period, the lower point moves one period on to give the
    // wrapped gap: with wrapX=100, x=0 and x=99 are 74.25 apart, above 37.5, so x0 becomes 75 and
    // dx becomes 0.75.
    if ( dx > wx/2.0  ) {
      if ( x0 < x1 ) {
        x0 += wx;
      } else {
        x1 += wx;
      }
      dx = Math.abs(x0 - x1);
    }

    double dy = Math.abs(y0 - y1);
    if ( dy > wy/2.0 ) {

      if ( y0 < y1 ) {
        y0 += wy;
      } else {
        y1 += wy;
      }
      dy = Math.abs(y0 - y1);
    }
        // The squared form skips the square root and keeps the same ordering of distances.
        if (squareDistance) {
            return dx*dx + dy*dy;
        } else {
            return Math.sqrt(dx*dx + dy*dy);
        }

  }


   private void drawHexagon(ContentGenerator g)  throws PDFException {
     // Each vertex is the mean of this center and two neighboring centers, so adjacent cells build
     // a shared vertex from the same three centers. For example, vertex 0 of (x,y) and vertex 2 of
     // its TOP neighbor both average (x,y), (x,y+1) and the upper-right neighbor, so displaced
     // cells still meet.
     double x0 =  ( getFX(getX(), getY())
                    + getNeighborFX(TOP_NB)
                    + getNeighborFX(UPPERRIGHT_NB))/3.0;

     double y0 = ( getFY(getX(), getY())
                    + getNeighborFY(TOP_NB)
                    + getNeighborFY(UPPERRIGHT_NB))/3.0;

     double x1 =  ( getFX(getX(), getY())
                     + getNeighborFX(UPPERRIGHT_NB)
                     + getNeighborFX(LOWERRIGHT_NB))/3.0;

     double y1 = ( getFY(getX(), getY())
                     + getNeighborFY(UPPERRIGHT_NB)
                     + getNeighborFY(LOWERRIGHT_NB))/3.0;

     double x2 =  ( getFX(getX(), getY())
                     + getNeighborFX(LOWERRIGHT_NB)
                     + getNeighborFX(DOWN_NB))/3.0;

     double y2 = ( getFY(getX(), getY())
                     + getNeighborFY(LOWERRIGHT_NB)
                     + getNeighborFY(DOWN_NB))/3.0;

     double x3 =  ( getFX(getX(), getY())
                     + getNeighborFX(DOWN_NB)
                     + getNeighborFX(LOWERLEFT_NB))/3.0;

     double y3 = ( getFY(getX(), getY())
                     + getNeighborFY(DOWN_NB)
                     + getNeighborFY(LOWERLEFT_NB))/3.0;

     double x4 =  ( getFX(getX(), getY())
                     + getNeighborFX(LOWERLEFT_NB)
                     + getNeighborFX(UPPERLEFT_NB))/3.0;

     double y4 = ( getFY(getX(), getY())
                     + getNeighborFY(LOWERLEFT_NB)
                     + getNeighborFY(UPPERLEFT_NB))/3.0;

     double x5 =  ( getFX(getX(), getY())
                     + getNeighborFX(UPPERLEFT_NB)
                     + getNeighborFX(TOP_NB))/3.0;

     double y5 = ( getFY(getX(), getY())
                     + getNeighborFY(UPPERLEFT_NB)
                     + getNeighborFY(TOP_NB))/3.0;

     // Straight edges join the vertices in neighbor order.
     if ( ! roundEdges ) {
         g.moveto( x0, y0 );
         g.lineto( x1, y1 );
         g.lineto( x2, y2 );
         g.lineto( x3, y3 );
         g.lineto( x4, y4 );
         g.lineto( x5, y5 );
         g.closePath();
     }  else {
         // Each drawRoundEdge call draws from the current point to its p2, so the calls must run
         // in this order, starting at the moveto point.
         g.moveto(x0,y0);
         double[] middle = {getFX(getX(), getY()),getFY(getX(), getY())};
         drawRoundEdge(middle,new double[]{x0,y0},new double[]{x1,y1}, g);
         drawRoundEdge(middle,new double[]{x1,y1},new double[]{x2,y2}, g);
         drawRoundEdge(middle,new double[]{x2,y2},new double[]{x3,y3}, g);
         drawRoundEdge(middle,new double[]{x3,y3},new double[]{x4,y4}, g);
         drawRoundEdge(middle,new double[]{x4,y4},new double[]{x5,y5}, g);
         drawRoundEdge(middle,new double[]{x5,y5},new double[]{x0,y0}, g);
         g.closePath();
     }

  }

    private static double[] center(double[] p1, double[] p2) {
        return interpolate(p1, p2, 0.5);
    }

    /**
     * Linear interpolation: a scale of 0 gives p1 and 1 gives p2, while values above 1 extend
     * beyond p2.
     */
    private static double[] interpolate(double[] p1, double[] p2, double scale) {
        double[] result = new double[2];
        result[0] = (p1[0]+(p2[0]-p1[0])*scale);
        result[1] = (p1[1]+(p2[1]-p1[1])*scale);
        return result;
    }

    private static void drawRoundEdge(double[] middle, double[] p1,
                               double[] p2, ContentGenerator g)  throws PDFException{
    // Both control points sit at 1.2 times the distance from the cell center to the edge midpoint,
    // bulging the edge outward; a center at (0,0) and a midpoint at (1,0) give a control point of
    // (1.2,0).
    double[] pC = center(p1,p2);
    double[] pCP = interpolate(middle,pC,1.2);
    g.curveto(pCP[0],pCP[1], pCP[0],pCP[1], p2[0],p2[1]);
  }
}
