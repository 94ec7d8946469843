/*
 * Checks how FMSField places pixels on small wrapping grids, the PDF content that paint writes,
 * how PixelCache collects tied pixels, and how hexagon neighbours wrap. The field tests call in
 * one order: set seeds the first pixel, each setNext places one more, and paint runs only after
 * every pixel is placed. A fixed Random seed makes the choice among tied pixels the same on every
 * run.
 */
package de.ralvimex.fmscreengen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import org.junit.jupiter.api.Test;

/** The threshold order of an FM screen: pixels are set where the field is least crowded. */
class FMSFieldTest {

  @Test
  void everyPixelIsSetOnceAndTheSecondOneAvoidsTheFirst() {
    // An 8 by 8 field of square pixels needs 64 placings: the seed, the first setNext and then 62
    // more.
    FMSField field = new FMSField(8, 8, "Square", new Random(42));
    field.set(0, 0);
    field.setNext();
    Set<Pair> set = new HashSet<Pair>();
    for (int x = 0; x < 8; x++)
      for (int y = 0; y < 8; y++)
        if (field.isSet(x, y)) set.add(new Pair(x, y));
    // The set holds only distinct coordinates, so a size of two means set and setNext marked two
    // different pixels and nothing else.
    assertEquals(2, set.size());
    // the field wraps around, so (7,7) and (1,1) are both neighbours of (0,0)
    for (Pair p : set) {
      if (p.equals(new Pair(0, 0))) continue;
      // This is the wrapped distance along x. For x = 7 it is min(7, 1) = 1, so column 7 counts as
      // next to column 0.
      int dx = Math.min(p.getX(), 8 - p.getX());
      int dy = Math.min(p.getY(), 8 - p.getY());
      // If both wrapped distances were at most 1, the second pixel would lie in the 3 by 3 block
      // around (0,0).
      assertFalse(dx <= 1 && dy <= 1, "second pixel " + p + " next to the first");
    }
    // The loop starts at 2 because two pixels are already placed. All 64 can only be set after 62
    // more calls if setNext never picks a pixel that is already set.
    for (int i = 2; i < 64; i++) field.setNext();
    for (int x = 0; x < 8; x++)
      for (int y = 0; y < 8; y++)
        assertTrue(field.isSet(x, y), "(" + x + "," + y + ") never set");
  }

  @Test
  void paintingInPlacingOrderPaintsEveryPixelOnce() throws Exception {
    FMSField field = new FMSField(3, 1, "Square", new Random(42));
    field.set(0, 0);
    field.setNext();
    field.setNext();
    PDFStream content = new PDFStream();
    ContentGenerator g = new ContentGenerator(content, new PDFResources(), new PDFResources());
    field.paint(g, PDF.getProgressIndicator("Painting"));
    g.close();
    String ops = new String(content.getContentAsByteArray());
    // a square pixel is drawn from a moveto to its corner
    for (int x = 0; x < 3; x++) {
      // Splitting gives one more part than there are matches, so length - 1 counts how often pixel
      // x starts a path. The leading \b stops "10 0 m" from matching "0 0 m". The -1 limit keeps a
      // match at the very end from being dropped.
      assertEquals(1, ops.split("\\b" + x + " 0 m\\b", -1).length - 1, ops);
    }
  }

  @Test
  void everyPixelTiedForTheLeastProximityIsAChoice() {
    // The three pixels all get the same proximity, 0.5, so all three are tied.
    PixelCache cache = new PixelCache(1);
    List<FMSPixel> pixels = new ArrayList<FMSPixel>();
    for (int x = 0; x < 3; x++) {
      pixels.add(new SquarePixel(x, 0, 3, 1));
      cache.addPixel(0.5, pixels.get(x));
    }
    // The cache must return every tied pixel, in the order they were added.
    assertEquals(pixels, new ArrayList<Object>(cache.getPixels()));
  }

  @Test
  void neighboursWrapAtTheBorder() {
    // Pair is the Hashtable key of the neighbours; equal coordinates are one key
    assertEquals(new Pair(3, 4), new Pair(3, 4));
    assertEquals(new Pair(3, 4).hashCode(), new Pair(3, 4).hashCode());
    // The pixel sits at the corner of a 6 by 6 field, so its neighbours at distance 1 reach row 5
    // and column 5 only by wrapping.
    HexagonPixel pixel = new HexagonPixel(0, 0, 6, 6);
    Set<Pair> neighbours = new HashSet<Pair>(pixel.getNeighbors(1));
    assertTrue(neighbours.contains(new Pair(0, 5)), neighbours.toString());
    assertTrue(neighbours.contains(new Pair(5, 0)) || neighbours.contains(new Pair(5, 5)), neighbours.toString());
  }
}
