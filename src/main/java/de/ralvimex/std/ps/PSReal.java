/*
 * Wraps a double as a PostScript real. Equality compares exact bit patterns, so NaN equals NaN
 * while 0.0 and -0.0 differ, and toString uses one shared US-locale formatter.
 */
package de.ralvimex.std.ps;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class PSReal extends PSNumber {

  private double value_m;

  protected static DecimalFormat df = (DecimalFormat)NumberFormat.getInstance(Locale.US);
  static {
    df.setMaximumFractionDigits(5);
    df.setMaximumIntegerDigits(20);
    // The pattern is applied last, so it decides the output: no grouping, at most six fraction
    // digits and no forced zeros, e.g. 2.0 prints "2" and 0.5 prints ".5".
    df.applyPattern("####################.######");
  }

  public PSReal(double value) {
    value_m = value;
  }

  public synchronized boolean equals(Object o) {
    return o != null
      && o instanceof PSReal
      && Double.doubleToLongBits(((PSReal) o).doubleValue()) == Double.doubleToLongBits(doubleValue());
  }

  public synchronized int hashCode() {
    long bits = Double.doubleToLongBits(doubleValue());
    return (int) (bits ^ (bits >> 32));
  }

  public double doubleValue() {
    return value_m;
  }

  public int intValue() {
    return (int) value_m;
  }

  public String toString() {
    return df.format(value_m);
  }
}
