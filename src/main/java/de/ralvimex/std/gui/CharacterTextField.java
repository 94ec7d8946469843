/*
 * Text field one column wide holding a single character, which is read back by trimming the text.
 */
package de.ralvimex.std.gui;

/**
 * Texfield for inputting characters.
 *
 */

public class CharacterTextField extends ValueTextField
{
  /**
   * columns is ignored; the field stays one column wide.
   */
  public CharacterTextField(char value, int columns)
  {
    this(value);
  }

  public CharacterTextField(char value)
  {
    super(1);

    setValue(value);
  }
  
  // Getter/Setter:
  public char getValue() throws ValueTextFieldException
  {
    String v = getText();

    if(v != null)
    {
      v = v.trim();
      if(v.length() == 1)
        return(v.charAt(0));
    }
        
    // Reached for empty or blank text, or text such as "ab".
    throw(new ValueTextFieldException("Character.wrongvalue", new Object[]{getText()}));
  }

  public void setValue(char value)
  {
    setText(String.valueOf(value));
  }
}

// eof
