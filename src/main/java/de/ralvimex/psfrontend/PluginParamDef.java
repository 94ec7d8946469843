/*
 * Holds one plugin parameter: its name, a type code and the value text exactly as in the file,
 * including parentheses for char and string. Typed accessors parse that text on demand.
 */
package de.ralvimex.psfrontend;

public class PluginParamDef
{
  public static final int TYPE_BOOL = 1;
  public static final int TYPE_INT = 2;
  public static final int TYPE_REAL = 3;
  public static final int TYPE_STRING = 4;
  public static final int TYPE_CHAR = 5;

  private String name_m;
  private int type_m;
  private String value_m;

  PluginParamDef(String n, int t, String v)
  {
    name_m = n;
    type_m = t;
    value_m = v;
  }

  public String getName()
  {
    return name_m;
  }

  public String getValue()
  {
    return value_m;
  }

  public int getType()
  {
    return type_m;
  }

  public boolean getBoolean()
  {
    if(value_m.toLowerCase().equals("true"))
      return true;
    else
      return false;
  }

  /**
   * Throws NumberFormatException if the text is not an integer; getDouble behaves likewise.
   */
  public int getInt()
  {
    return Integer.parseInt(value_m);
  }

  public double getDouble()
  {
    return Double.parseDouble(value_m);
  }

  public String getString()
  {
    return value_m;
  }

  /**
   * Skips the opening parenthesis, so "(x)" yields 'x'.
   */
  public char getChar()
  {
    return value_m.charAt(1);
  }

  /**
   * Formats as "name = value : type", for example "width = 12 : int"; an unknown type code prints
   * "?".
   */
  public String toString()
  {
    String s = getName() + " = " + getValue();

    if(getType() == TYPE_BOOL)
      s = s + " : boolean";
    else if(getType() == TYPE_INT)
      s = s + " : int";
    else if(getType() == TYPE_REAL)
      s = s + " : real";
    else if(getType() == TYPE_STRING)
      s = s + " : string";
    else if(getType() == TYPE_CHAR)
      s = s + " : char";
    else
      s = s + " : ?";

    return s;
  }
}
