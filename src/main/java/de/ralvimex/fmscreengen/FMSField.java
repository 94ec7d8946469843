/*
 * Builds a sequential FM halftone order over a wrapping grid of pixels. Each call to setNext picks
 * at random one of the unset pixels whose proximity is lowest, where proximity is the sum of
 * inverse distances to set neighbours within radius. It marks that pixel set, numbers it with the
 * running order counter, appends it to pixelOrder and refreshes the proximity of it and its
 * neighbours; set does the same for a pixel the caller chooses. The paint methods then turn each
 * pixel into a gray or a diagnostic color through a PixelPainter subclass. The static evil flag,
 * in alternating mode, splits set pixels into two groups that are numbered from opposite ends and
 * counted separately in proximity.
 */
package de.ralvimex.fmscreengen;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.ProgressIndicator;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.util.DiscreteTransferFunction;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

/**
 * Klasse, die den Ablauf der Erzeugung des Sequentiellen FMS
 * rastern des Feldes hat.
 *
 * Pro Schritt werden die Pixel mit der geringsten Proximity ermittelt,
 * daraus zufällig einer gesetzt und anschließend die Proximity der
 * Nachbarpixel des gesetzten Pixels aktualisiert.
 */

public class FMSField {

  private FMSPixel[][] field;
  /**
   * Running count of pixels set so far; convertToGray also uses it as the upper bound when scaling
   * orders to 0..1.
   */
  private int order;
  private int radius = 1;
  private Random random;
  /**
   * Pixels in the sequence they were set; paint walks this list when usePixelOrder is true.
   */
  private Vector pixelOrder;
  private boolean alternating = false;
  /**
   * Largest finite proximity seen; calculateProximity resets it to 0, after that it is only ever
   * raised, and the proximity painter reads it.
   */
  private double maxProximity;
  /**
   * Written by getMinimumSet from the cache, so it only reflects the field after setNext has run.
   */
  private double minProximity;
  /**
   * Gray output range in 0..255 units; convertToGray divides both bounds by 255.
   */
  private int screenMin = 1;  // min und max der Screentöne
  private int screenMax = 255;
  private boolean usePixelOrder = true;
  /**
   * Optional curve applied to the normalized 0..1 gray before it is mapped into the screen range.
   */
  private DiscreteTransferFunction transfer = null;


  /** Konstruktor
   */
  public FMSField(int width, int height, String pixeltype, Random random) {
    this.random = random;
    pixelOrder = new Vector();
    field = new FMSPixel[width][height];
    int k, l;
    for (k = 0; k < width; k++) {
      for (l = 0; l < height; l++) {
        // Every pixel receives width and height as its wrap sizes, so distances and neighbours
        // wrap around the field edges; the type string must match one of the three names exactly
        // or a RuntimeException is thrown.
        if (pixeltype.equals("Hexagon")) {
          field[k][l] = new HexagonPixel(k, l, width, height);
        } else if (pixeltype.equals("Square")) {
          field[k][l] = new SquarePixel(k, l, width, height);
        } else if (pixeltype.equals("DisplacedHexagon")) {
          field[k][l] = new DisplacedHexagonPixel(k, l, width, height);
        } else {
          throw new RuntimeException("Unknown Pixeltype: " + pixeltype);
        }
      }
    }
    // No pixel is set yet, so every proximity starts at 0 and maxProximity stays 0.
    calculateProximity();
  }

  /**
   * Prints to standard error the distances from (1,1) to (1,3) and to (1,height-1); the lookups
   * need a field at least 2 wide and 4 tall.
   */
  public void testConsistency() {
    FMSPixel p = field[1][1];
    double d1 = p.getDistance(field[1][3]);
    double d2 = p.getDistance(field[1][getHeight() - 1]);
    System.err.println(d1);
    System.err.println(d2);
  }

  public int getWidth() {
    return field.length;
  }

  public int getHeight() {
    return field[0].length;
  }

  public boolean isSet(int i, int j) {
    return field[i][j].isSet();
  }

  public void set(int i, int j) {
    // The pixel is recorded before it is marked, whereas setNext appends after the proximity
    // update.
    pixelOrder.addElement(field[i][j]); // füge am Ende des Feldes zum Nachvollziehen an
    field[i][j].set(true);
    // In alternating mode the two groups take orders from opposite ends: in a 10x10 field at order
    // 4 an evil pixel gets 4, the other group gets 100-4=96, and the flag then flips for the next
    // pixel.
    if (alternating) {
      if (evil) {
        field[i][j].setOrder(order);
      } else {
        field[i][j].setOrder((getWidth() * getHeight()) - order);
      }
      field[i][j].setEvil(evil);
      evil = !evil;
      ++order;
    } else {
      field[i][j].setOrder(order++);
    }
    // Runs after the flag flip, so the new proximities count only neighbours of the group that is
    // placed next.
    recalculateProximity(field[i][j]);
  }

  /** Interpolation, x_min und x_max werden auf y_min und y_max abgebildet
   */
  private static double interpolate(double x, double x_min, double x_max, double y_min, double y_max) {
    // Linear map, e.g. x=5 on 0..10 onto 0..1 gives 0.5; a zero-width input range returns y_min
    // instead of dividing by zero.
    if ((x_max - x_min) != 0) {
      return ((x - x_min) * (((y_max - y_min) / (x_max - x_min))) + y_min);
    }
    return y_min;
  }

  /** Rechnet die Farbnummern (also 0 bis max. Pixelanzahl)
   * in Grauwerte um
   */
  private double convertToGray(int relOrder) {
    // 0 bis 1
    double result = interpolate(relOrder, 0, order, 0, 1);
    // The transfer curve acts on the normalized value, between the two interpolations.
    if (transfer != null) {
      result = transfer.getValue(result);
    }
    // With the defaults screenMin 1 and screenMax 255, order 100 and a pixel order of 50 give 0.5,
    // then 0.5*254/255+1/255 = 128/255.
    return interpolate(result, 0, 1, (double) screenMin / 255d, (double) screenMax / 255d);
  }

  /** Zeichnet Graufeld
   */
  public void paint(ContentGenerator g, ProgressIndicator pi)
      throws PDFException {
    // Grays by set order, walking pixelOrder or the grid depending on usePixelOrder.
    paint(g, new PixelOrderPainter(), pi, usePixelOrder);
  }

  /** Zeichnet Graufeld
   */
  public void paintProximity(ContentGenerator g, ProgressIndicator pi)
      throws PDFException {
    // The diagnostic views always walk the grid rather than the set order.
    paint(g, new PixelProximityPainter(), pi, false);
  }

  /** Zeichnet Graufeld
   */
  public void paintStripes(ContentGenerator g, ProgressIndicator pi)
      throws PDFException {
    paint(g, new PixelStripesPainter(), pi, false);
  }

  /** Zeichnet Graufeld
   */
  public void paintOnSmoothImage(ContentGenerator g, ProgressIndicator pi)
      throws PDFException {
    paint(g, new PixelOnSmoothImagePainter(), pi, false);
  }

  /** Zeichnet alle Pixel mit dem angegebenen Painter,
   * entweder zeilenweise über das Feld oder entlang der Setzreihenfolge
   */
  public void paint(ContentGenerator g, PixelPainter pp, ProgressIndicator pi,
                    boolean usePixelOrder)
      throws PDFException {
    pi.setMinimumValue(0L);
    // The progress range is width*height even when pixelOrder holds fewer pixels.
    pi.setMaximumValue(getWidth() * getHeight());
    int j = 0;
    if (!usePixelOrder) {
      // Column by column over the whole grid, set or not.
      for (int x = 0; x < getWidth(); x++) {
        for (int y = 0; y < getHeight(); y++) {
          FMSPixel pixel = field[x][y];
          pp.paintPixel(g, pixel);
          pi.setValue(j++);
        }
      }
    } else {
      // Ab der Mitte der Reihenfolge jeweils einen Pixel aus der zweiten
      // und sein Gegenstück aus der ersten Hälfte zeichnen
      for (int i = pixelOrder.size() / 2; i < pixelOrder.size(); i++) {
        FMSPixel pixel = (FMSPixel) pixelOrder.elementAt(i);
        pp.paintPixel(g, pixel);
        // Mirror index: i = size-1 pairs with element 0.
        int mirror = pixelOrder.size() - 1 - i;
        // For an odd size the step at i=size/2 is its own mirror and is drawn once; size 5 gives
        // pairs 2/2, 3/1, 4/0, so each list element is drawn exactly once.
        if (mirror != i) {
          pixel = (FMSPixel) pixelOrder.elementAt(mirror);
          pp.paintPixel(g, pixel);
        }
        pi.setValue(j);
        // Advances by two because each step draws a pair.
        j += 2;
      }
    }
  }

  /**
   * Strategy for how one pixel is colored and drawn; the subclasses are inner classes, so they
   * read the field's order, proximity and gray settings.
   */
  abstract private class PixelPainter {

    public abstract void paintPixel(ContentGenerator g, FMSPixel pixel)
        throws PDFException;

  }

  /**
   * One shared, empty resource dictionary handed to every color call.
   */
  private static PDFResources dummyResources = new PDFResources();

  private class PixelOrderPainter
      extends PixelPainter {

    public void paintPixel(ContentGenerator g, FMSPixel pixel)
        throws PDFException {
      // Pixels never set keep the default order 1 from FMSPixel and are grayed as such.
      double relOrder = convertToGray(pixel.getOrder());
      g.setFillingGray(dummyResources, new PDFReal(relOrder));
      pixel.paint(g);
    }

  }

  private class PixelOnSmoothImagePainter
      extends PixelPainter {

    public void paintPixel(ContentGenerator g, FMSPixel pixel)
        throws PDFException {
      double relOrder = convertToGray(pixel.getOrder());
      // Only grays below 0.22 or above 0.78 are drawn; mid-tones are left unpainted.
      if ((relOrder < 0.22) || (relOrder > 0.78)) {
        g.setFillingGray(dummyResources, new PDFReal(relOrder));
        pixel.paint(g);
      }
    }

  }

  private class PixelStripesPainter
      extends PixelPainter {

    public void paintPixel(ContentGenerator g, FMSPixel pixel)
        throws PDFException {
      int x = pixel.getX();
      // Fills every pixel in an odd column black; pixels in even columns are skipped.
      if ((x % 2) == 1) {
        g.setFillingGray(dummyResources, PDFInteger.ZERO);
        pixel.paint(g);
      }
    }

  }

  private class PixelProximityPainter
      extends PixelPainter {

    public void paintPixel(ContentGenerator g, FMSPixel pixel)
        throws PDFException {
      // Set pixels are black; unset ones are tinted red by proximity, or green when all
      // proximities share one value.
      if (pixel.isSet()) {
        g.setFillingGray(dummyResources, PDFInteger.ZERO);
        pixel.paint(g);
      } else {
        if ((maxProximity - minProximity) == 0) {
          g.setFillingRGBColor(dummyResources, PDFReal.ZERO, PDFReal.ONE,
                               PDFReal.ZERO);
          pixel.paint(g);
        } else {
          // Example: min 0, max 2 and proximity 0.5 give c=0.75, a light red; the lowest proximity
          // gives c=1 and, like values outside the range, stays unpainted.
          double c = 1 - ( (pixel.getProximity() - minProximity)
                          / (maxProximity - minProximity));
          if ( (c >= 0) && (c < 1)) {
            g.setFillingRGBColor(dummyResources, PDFReal.ONE, new PDFReal(c),
                                 new PDFReal(c));
            pixel.paint(g);
          }
        }
      }
      // The proximity and coordinates are written over every pixel, whichever branch ran.
      pixel.paintProximityText(g);
    }

  }

  /**
   * Sums 1/distance over set neighbours within radius, e.g. set neighbours at distances 1 and 2
   * give 1.5; in alternating mode only neighbours whose group equals the static evil flag count.
   */
  private double getProximity(int i, int j) {
    double proximity = 0;
    FMSPixel pixel = field[i][j];
    if (pixel.isSet()) {
      // Gesetzte Pixel bekommen die größtmögliche Proximity
      return Double.MAX_VALUE;
    }
    Vector neighbours = pixel.getNeighbors(radius);
    Enumeration enumeration = neighbours.elements();
    // Für jede Umgebung:
    while (enumeration.hasMoreElements()) {
      Pair neighbour = (Pair) enumeration.nextElement();
      FMSPixel p2 = field[neighbour.getX()][neighbour.getY()];
      if (p2.isSet() && ( (p2.isEvil() == evil) || (!alternating))) {
        double q = pixel.getDistance(p2);
        proximity += 1.0 / q;
      }
    }
    return proximity;
  }

  /** SetProximity für alle Pixel
   * Sucht gleichzeitig nach dem Maximum
   */
  private void calculateProximity() {
    // Full recomputation; this is the one place that lowers maxProximity, by resetting it.
    maxProximity = 0;
    for (int i = 0; i < getWidth(); i++) {
      for (int j = 0; j < getHeight(); j++) {
        FMSPixel pixel = field[i][j];
        double proximity = getProximity(i, j);
        // Set pixels carry MAX_VALUE and are kept out of the maximum.
        if ( (proximity > maxProximity) && (proximity != Double.MAX_VALUE)) {
          maxProximity = proximity;
        }
        pixel.setProximity(proximity);
      }
    }
  }

  /** Der neue Pixel und alle Pixel in seiner Umgebung
   * bekommen eine neu berechnete Proximity
   */
  private void recalculateProximity(FMSPixel newPixel) {
    // Berechne Proximity für neuen Point
    double proximity = getProximity(newPixel.getX(), newPixel.getY());
    // Limits the update to the pixel and its neighbours within radius instead of the whole grid;
    // maxProximity may rise here but is never lowered.
    if ( (proximity > maxProximity) && (proximity != Double.MAX_VALUE)) {
      maxProximity = proximity;
    }
    newPixel.setProximity(proximity);
    // Berechne Proximity für alle in Umgebung
    Vector neighbours = newPixel.getNeighbors(radius);
    Enumeration enumeration = neighbours.elements();
    while (enumeration.hasMoreElements()) {
      Pair neighbour = (Pair) enumeration.nextElement();
      FMSPixel pixel = field[neighbour.getX()][neighbour.getY()];
      proximity = getProximity(neighbour.getX(), neighbour.getY());
      if ( (proximity > maxProximity) && (proximity != Double.MAX_VALUE)) {
        maxProximity = proximity;
      }
      pixel.setProximity(proximity);
    }
  }

  /** Ermittelt die Pixel mit minimaler Proximity
   * im Raster.
   */
  private Vector getMinimumSet() {
    double i = Double.MAX_VALUE;
    // Every pixel, set ones included with their MAX_VALUE, is offered to the cache built with
    // LEASTCHOICES; the returned candidates and their minimum come from the cache.
    PixelCache cache = new PixelCache(LEASTCHOICES);
    for (int y = 0; y < getHeight(); y++) {
      for (int x = 0; x < getWidth(); x++) {
        FMSPixel pixel = field[x][y];
        double l = pixel.getProximity();
        cache.addPixel(l, pixel);
      }
    }
    // Stored for the proximity painter's color scale.
    minProximity = cache.getMinimumProximity();
    return cache.getPixels();
  }

  static final int LEASTCHOICES = 1;

  /** Bestimmt den nächsten zu setzenden Pixel im Raster
   */
  public void setNext() {
    Vector v = getMinimumSet();
    // An empty candidate set leaves the field unchanged.
    if (v.size() == 0) {
      return;
    }
    // nextDouble lies in [0,1), so the index falls in 0..size-1; e.g. 0.7 with three candidates
    // gives 2.
    int i = (int) (random.nextDouble() * (double) v.size());
    FMSPixel fmspixel = (FMSPixel) v.elementAt(i);
    fmspixel.set(true);
    if (alternating) {
      if (evil) {
        fmspixel.setOrder(order);
      } else {
        fmspixel.setOrder(getWidth() * getHeight() - order);
      }
      fmspixel.setEvil(evil);
      evil = !evil;
      ++order;
    } else {
      fmspixel.setOrder(order++);
    }
    recalculateProximity(fmspixel);
    // Appended after the proximity update, unlike set, which appends first.
    pixelOrder.addElement(fmspixel); // füge am Ende des Feldes zum Nachvollziehen an
  }

  /** Returns the size of the whole field
   */
  public PDFRectangle getSize() {
    // The field extent is taken from one pixel, since every pixel holds the same wrap sizes.
    FMSPixel somePixel = field[0][0];
    return new PDFRectangle(0.0, 0.0, somePixel.getFWidth(), somePixel.getFHeight());
  }

  public void setRadius(int radius) {
    this.radius = radius;
  }

  public int getRadius() {
    return radius;
  }

  public void setAlternating(boolean alternating) {
    this.alternating = alternating;
  }

  public boolean getAlternating() {
    return alternating;
  }

  public Random getRandom() {
    return random;
  }

  public void setRandom(Random random) {
    this.random = random;
  }

  public void setScreenMin(int screenMin) {
    this.screenMin = screenMin;
  }

  public void setScreenMax(int screenMax) {
    this.screenMax = screenMax;
  }

  public void setUsePixelOrder(boolean usePixelOrder) {
    this.usePixelOrder = usePixelOrder;
  }

  public boolean getUsePixelOrder() {
    return usePixelOrder;
  }

  /**
   * A null name clears the curve; otherwise the curve is loaded from the named file, and any load
   * failure propagates to the caller.
   */
  public void setTransfer(String transfer) throws Exception {
    if (transfer == null) {
      this.transfer = null;
    } else {
      this.transfer = DiscreteTransferFunction.fromFile(transfer);
    }
  }

  public String getTransfer() throws Exception {
    return null;
  }

  /**
   * Static, so the group flag is shared by every FMSField and keeps its value between instances;
   * set and setNext flip it after each pixel in alternating mode.
   */
  static boolean evil = true;

}
