/*
 * Holds a resolution as a count per unit length in a given DistanceUnit, converts it to other
 * units, and parses and prints forms such as '300dpi'. The nominator only selects 'd' or 'l' in
 * the printed text. Equality, hashing and ordering all compare the value converted to millimetres,
 * so a value per inch and its millimetre equivalent count as equal.
 */
package de.ralvimex.std.util;

import java.text.NumberFormat;
import java.text.ParseException;

public class Resolution implements Comparable {

  private static final String DOTS_NOMINATOR   = "d";
  private static final String LINES_NOMINATOR  = "l";

  private double value;
  private DistanceUnit unit;

  private String nominator = DOTS_NOMINATOR;

  public Resolution(double value, DistanceUnit unit) {
    this.value = value;
    this.unit = unit;
  }

  public double getValue(DistanceUnit targetUnit) {
    if (targetUnit != unit && value != 0.0d) {
      // 1/value is the length of one dot in unit; converting that length to the target unit and
      // inverting it gives the count per target unit. With 25.4 mm per inch, 300 per inch becomes
      // 1/(25.4/300), about 11.81 per mm. A zero value is returned unchanged, which avoids a
      // division by zero.
      return 1.0d / targetUnit.fromMM(unit.toMM(1.0d / value));
    }
    return value;
  }

  public DistanceUnit getUnit() {
    return unit;
  }

  @Override
  public boolean equals(Object obj) {
    if (! (obj instanceof Resolution)) return false;
    return getValue(DistanceUnit.MM) == ((Resolution)obj).getValue(DistanceUnit.MM);
  }

  @Override
  public int hashCode() {
    return (new Double(getValue(DistanceUnit.MM))).hashCode();
  }

  public int compareTo(Object o) {
    Resolution other = (Resolution)o;
    if (equals(other)) return 0;
    if (getValue(DistanceUnit.MM) < other.getValue(DistanceUnit.MM))
      return -1;
    return 1;
  }

  @Override
  public String toString() {
    String unitname = null;
    if (unit == DistanceUnit.INCH) unitname = nominator +"pi";
    else                           unitname = nominator +"p"+ unit.toString();
    return String.valueOf(getValue(unit)) + unitname;
  }

  public String toString(int fractDigits, DistanceUnit target) {
    double uvalue = getValue(target);

    NumberFormat nf = NumberFormat.getInstance();
    nf.setMaximumFractionDigits(fractDigits);
    nf.setGroupingUsed(false);

    String result = nf.format(uvalue) +" ";
    if (target == DistanceUnit.INCH) result += nominator +"pi";
    else                             result += nominator +"p"+ target.toString();

    return result;
  }

  public static Resolution valueOf(String resolutionString) throws NumberFormatException {
    DistanceUnit unit = null;
    if (resolutionString.endsWith("pi")) {
      unit = DistanceUnit.INCH;
    }
    else {
      unit = DistanceUnit.fromString(resolutionString);
    }
    if (unit == null) throw new NumberFormatException("Unit could not be identified: "+ resolutionString);

    if (unit != DistanceUnit.INCH) {
      // For units other than inches, removes the unit name plus two characters, the nominator and
      // 'p'. For example, '2.5dpmm' with unit name 'mm' leaves '2.5'. For inches, three characters
      // are removed, so '300dpi' leaves '300'.
      resolutionString = resolutionString.substring(0, resolutionString.length() - unit.getName().length() - "pl".length());
    }
    else {
      resolutionString = resolutionString.substring(0, resolutionString.length() - "pil".length());
    }

    double doubleValue = 0.0d;
    try {
      doubleValue = Double.parseDouble(resolutionString);
    }
    catch (NumberFormatException e) {
      // Falls back to the number format of the default locale, for example one that uses a comma
      // as the decimal separator.
      NumberFormat nf = NumberFormat.getInstance();
      try {
        doubleValue = nf.parse(resolutionString).doubleValue();
      }
      catch (ParseException e1) {
        throw new NumberFormatException(e1.getMessage());
      }
    }

    // The result always uses the dots nominator, whatever letter the string contained.
    return new Resolution(doubleValue, unit);
  }

  public void setNominatorLines() {
    this.nominator = LINES_NOMINATOR;
  }

  public void setNominatorDots() {
    this.nominator = DOTS_NOMINATOR;
  }
}
