package de.ralvimex.std.gui;

/**
 *
 * Displays and changes a scalar value. Uses the DecimalFormat-Class
 * from the java core.
 *
 */
public class DoubleTextField extends DoubleTextFieldE {
  private static final String rcsID = "$Id: DoubleTextField.java,v 1.7 2010-12-07 16:37:34 jdoe Exp $";
  /**
   * Last valid value. setValue keeps it in step with the text.
   */
  protected double value=0;
  
  
  /**
   * Builds a new DoubleTextField.
   *@param value is the value initially displayed.
   *@param columns is the number of visible columns in the textfield.
   *@param fractionDigits are the number of digits after the comma
   */
  public DoubleTextField(double value, int columns, int fractionDigits) {
    super(value, columns, fractionDigits);
    // The superclass constructor calls the overriding setValue, but the initializer value=0 runs
    // afterwards and resets it, so it is assigned again here.
    this.value = value;
  }
  

  public DoubleTextField(double value, int columns) {
    super(value, columns);
    this.value = value;
  }

  
  
  /**
   * Returns the value displayed in this text_m-field.
   * If the user has entered some invalid text_m, the last valid
   * value is restored and returned.
   *
   *@return         the value represented or entered in the text_m field.
   */
  public double getValue() {
    // super.getValue always reparses the text in the text field.
    // here we save time if the text did not change,
    // as reparsing the text field is computational
    // expensive
    if(!isModified()) {
      return this.value;
    }

    try {
      value = super.getValue();
    } catch(ValueTextFieldException e) {
      // Invalid text is replaced by the last valid value, and that value is returned. No exception
      // reaches the caller.
      super.setValue(value);
    }
    return value;
  }

  /**
   * Sets the value to be displayed by this text_m field.
   *
   *@param value is the value to be set.
   *@see #getValue
   */
  public void setValue(double value) {
    this.value = value;
    super.setValue(value);
  }
  
  

}
