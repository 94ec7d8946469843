package de.ralvimex.std.util;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * Percentage "holds a percentage" and assists
 * in manipulating that percentage. The value is kept
 * between a minimum and a maximum value.
 */
public class Percentage {

  /**
   * These markers are written by toString and searched for by setValue(String). The surrounding
   * spaces are part of each marker.
   */
  final private static String MAX = " max= ";
  final private static String MIN = " min= ";

  private double value;
  private double maximum = 1.0d;
  private double minimum = 0d;

  public Percentage(double value, double minimum, double maximum) {
    // The starting value is clamped into the given bounds.
    this.value = value;
    this.maximum = maximum;
    this.minimum = minimum;
    validate();
  }

  /**Creates a string with min and max value. */
  public String toString() {
    // Example in an English locale: value 0.25 with bounds 0..1 gives "25% min= 0% max= 100%".
    // Formatting and parsing follow the default locale, so the string must be read back under the
    // same locale.
    return
      NumberFormat.getPercentInstance().format(value) + MIN +
      NumberFormat.getPercentInstance().format(minimum) + MAX +
      NumberFormat.getPercentInstance().format(maximum);
  }

  /**Only the value will be tranformed.
   @return just the value without min and max.
   */
  public String toDisplayString() {
    return NumberFormat.getPercentInstance().format(value);
  }

  /**Converts a string value into double and stores it.
   * Can also parse the min and max value which were stored.
   * If only a simple number is given it will be interpreted as value.
   */
  public void setValue(String valueAsString) throws ParseException {
    //Get Minimum and maximum
    int i = valueAsString.indexOf(MIN);
    int j = valueAsString.indexOf(MAX);
    NumberFormat percentInstance = NumberFormat.getPercentInstance();
    // Only when both markers are present is the text between them read as minimum and the text
    // after " max= " as maximum. Otherwise the whole string is parsed as the value.
    if (i != -1 && j != -1) {
      String min = valueAsString.substring(i + MIN.length(), j);
      minimum = percentInstance.parse(min).doubleValue();
      String max = valueAsString.substring(j + MAX.length());
      maximum = percentInstance.parse(max).doubleValue();
      //Remove Minimum and maximum
      valueAsString = valueAsString.substring(0, i);
    }

    // The parsed value is stored without being clamped to the bounds.
    this.value = percentInstance.parse(valueAsString).doubleValue();
  }

  /**Gets value as double.*/
  public double getValue() { return value; }

  /**Sets value as double.*/
  public void setValue(double value) {
    this.value = value;
    validate();
  }

  /**Gets maximum as double.*/
  public double getMaximum() { return maximum; }

  /**Sets maximum as double.
   * Because of the circumstance that the value is also double
   * the maximum and minimum values are needed to control the value.
   */
  public void setMaximum(double maximum) {
    // Changing a bound does not re-clamp the current value.
    this.maximum = maximum;
  }

  /**Gets minimum as double.*/
  public double getMinimum() { return minimum; }

  /**Sets minimum as double.
   * Because of the circumstance that the value is also double
   * the maximum and minimum values are needed to control the value.
   */
  public void setMinimum(double minimum) {
    this.minimum = minimum;
  }

  /**Ensures that the value lies between the maximum and minimum value*/
  private void validate() {
    // The maximum is applied first, so if the minimum exceeds the maximum the value ends at the
    // minimum. Example: min 0.8, max 0.5, value 0.9 becomes 0.5, then 0.8.
    if (value > maximum) {
      value = maximum;
    }
    if (value < minimum) {
      value = minimum;
    }
  }

  /**Creates a Percentage class from its string form.
   */
  public static Percentage valueOf(String value) throws NumberFormatException {
    // The default bounds 0..1 apply unless the string carries its own min and max.
    Percentage result = new Percentage(0, 0, 1);
    try {
      result.setValue(value);
    }
    catch (ParseException pe) {
      // A ParseException is turned into a NumberFormatException, with the input appended to the
      // message.
      throw new NumberFormatException(pe.toString() + " " + value);
    }
    return result;
  }

}
