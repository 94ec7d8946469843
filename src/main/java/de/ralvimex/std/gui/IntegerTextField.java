package de.ralvimex.std.gui;

/**
 * JTextField which returns an int value
 */
public class IntegerTextField
    extends IntegerTextFieldE
{
    private static final String rcsID = "$Id: IntegerTextField.java,v 1.5 2010-12-07 16:37:34 rroe Exp $";
    /**
     * Last valid value, used to restore the field when its text does not parse.
     */
    private int value;
    
    
    /**
     * Constructs a new TextField
     *
     * @param value initial value of the textfield
     * @param columns the number of columns to display field
     */
    public IntegerTextField(int value, int columns)
    {
        // construct JTextField
        super(value, columns);
        
        // The super constructor's setValue call already runs the override below; this assignment
        // sets the same value again.
        this.value = value;
    }
    
    
    /**
     * Returns the value of the textfield. If an error occures, return
     * the last valid value and reset the textfield content to this value.
     *
     * @return int value of the textfield
     */
    public int getValue()
    {
        // Bad text is replaced by the last valid value, which is returned, so callers never get an
        // exception.
        try {
            value = super.getValue();
        } catch (ValueTextFieldException e) {
            super.setValue(value);
        }
        
        return value;
    }
    
    
    /**
     * Sets the textfield to the given value.
     *
     * @param value int value of the textfield
     */
    public void setValue(int value)
    {
        this.value = value;
        super.setValue(value);
    }
}
