package de.ralvimex.std.ps;

/**
 * The abstract superclass of integer and real numbers.
 */
public abstract class PSNumber extends PSSimpleObject {
  /**
   * Returns the integer number that this object represents. If this object represents
   * a different number the value may be rounded or truncated.
   */
  public abstract int intValue();
  /**
   * Returns the double numer that this object represents.
   */
  public abstract double doubleValue();
}
