package de.ralvimex.std.gui;

import java.text.DecimalFormat;

/**
 *
 * As described in ValueTextField, here the value to be displayed is.
 * of the type double.  
 */
public class DoubleTextFieldE extends ValueTextField {
  private static final String rcsID = "$Id: DoubleTextFieldE.java,v 1.8 2015-09-11 09:59:23 jdoe Exp $";
  /**
   * Initialised before the constructor body, so it exists when the constructor calls setValue.
   */
  protected DecimalFormat form_m = new DecimalFormat();

  /**
   * Builds a new DoubleTextField
   *
   *@param value             is the value initially displayed.
   *@param columns           is the number of visible columns in the textfield.
   *@param fractionDigits    are the number of digits after the comma
   */
  public DoubleTextFieldE(double value, int columns, int fractionDigits) {
    super(columns);
    // Without this, 1234.5 could be formatted as "1,234.5". The comma replacement would turn that
    // into "1.234.5", which parseDouble rejects.
    form_m.setGroupingUsed(false);
    // With 3 digits, 0.123456 is shown as "0.123", so a later getValue returns the rounded number.
    form_m.setMaximumFractionDigits(fractionDigits);
    setValue(value);
  }


  /**
   * Builds a new DoubleTextField
   *@param value
   *@param columns
   *@see DoubleTextField#DoubleTextField
   */
  public DoubleTextFieldE(double value, int columns) {
    this(value, columns, 3);
  }


  /**
   * Sets the value to be displayed by this textfield
   *  value is the value to be set
   * @see #getValue
   */
  public void setValue(double value) {
    String s = form_m.format(value);
    
    // in some languages the separator is comma, but most programming
    // languages use a dot --> replace any comma by a dot
    s = s.replace(',', '.');

    setText(s);
  }


  /**
   * @return         the value represented or entered in the text_m
   * @see #setValue
   * @exception de.ralvimex.std.gui.ValueTextFieldException
   */
  public double getValue() throws ValueTextFieldException{
    try {
      // parseDouble understands only a dot as separator, which is why setValue replaces commas.
      // Empty text also throws.
      return Double.parseDouble(getText());
    } catch (Exception e) {
      throw new ValueTextFieldException(
        "Double.wrongvalue",
        new Object[]{getText()}
      );
    }
  }


  /**
   * A replaced format does not get the grouping and fraction settings made in the constructor.
   */
  public void setDecimalFormat(DecimalFormat form) {
      form_m = form;
  }


  public DecimalFormat getDecimalFormat() {
      return form_m;
  }

}
