package de.ralvimex.std.gui;

/**
 * JTextField which returns an int value
 *
 */
public class IntegerTextFieldE
    extends ValueTextField
{
    /**
     * Constructs a new TextField.
     *
     * @param value initial value of the textfield
     * @param columns the number of columns to display field
     */
    public IntegerTextFieldE(int value, int columns)
    {
        // construct JTextField
        super(columns);
        
        // set initial value
        setValue(value);
    }
    
    
    /**
     * Returns the value of the textfield.
     *
     * @return int value of the textfield
     * @throws ValueTextFieldException if the text is no valid integer
     */
    public int getValue()
            throws ValueTextFieldException
    {
        try {
            // Empty text, non-digits and values outside the int range all fail here.
            return Integer.parseInt(getText());
        } catch (Exception e) {
            // The offending text goes into the message arguments; the cause is dropped.
            throw new ValueTextFieldException("Integer.wrongvalue",
                                              new Object[] {getText()});
        }
    }
    
    
    /**
     * Sets the textfield to the given value.
     *
     * @param value int value of the textfield
     */
    public void setValue(int value)
    {
        setText(String.valueOf(value));
    }
}
