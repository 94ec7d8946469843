/*
 * Immutable integer x/y pair with value equality, so two pairs built from the same numbers find
 * the same hash table entry.
 */
package de.ralvimex.fmscreengen;

/**
 * A pair of integer coordinates in the FMS field. Two pairs with the same x and y are equal, so
 * pairs serve as Hashtable keys.
 */
public class Pair {

  private final int x;
  private final int y;

  public Pair(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public boolean equals(Object o) {
    if (!(o instanceof Pair)) {
      return false;
    }
    Pair p = (Pair) o;
    return x == p.x && y == p.y;
  }

  public int hashCode() {
    // (1,2) hashes to 31 + 2 = 33, and so does (0,33); equals tells such pairs apart.
    return 31 * x + y;
  }

  public String toString() {
    return "(" + x + "," + y + ")";
  }
}
