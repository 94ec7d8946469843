/*
 * Holds a PostScript name as a string, and equals, hashCode and the name-to-name ordering in
 * compareTo all depend only on that string. toString writes the name back in PostScript syntax: a
 * slash form when every character is regular, otherwise a string followed by cvn, which PSParser
 * reads back as a name.
 */
package de.ralvimex.std.ps;

import de.ralvimex.std.util.ACStringBuilder;

public class PSName extends PSSimpleObject {

  private String name_m;

  public PSName(String name) {
    if (name == null) {
      throw new IllegalArgumentException("PSName may not be null");
    }
    setName(name);
  }

  public PSName(String name, boolean executable) {
    setName(name);
    if (executable) {
      this.setExecutable();
    }
  }

  public boolean equals(Object o) {
    return o != null
      && o instanceof PSName
      && getName().equals(((PSName) o).getName());
  }

  public int hashCode() {
    return getName().hashCode();
  }

  public synchronized void setName(String name) {
    name_m = name;
  }
  public String getName() {
    return name_m;
  }

  /**
   * Characters that end a name token in PostScript; together with the range checks below they
   * decide whether toString may emit the bare form.
   */
  private static final String normalDelimiter = "\0\t\n\f\r ()<>[]{}/%";

  private static boolean isRegularCharacter(char c) {
    if (normalDelimiter.indexOf(c) != -1)// Kontrollzeichen und Whitespace
    {
      return false;
    }
    if (c >= 128) {
      return false;
    }
    if (c <= 32) {
      return false;
    }
    return true;
  }

  private static String escapeChar(char c) {
    // Pads to three octal digits, e.g. a tab (9) gives "11", padded to "011", returned as "\011".
    String oct = Integer.toOctalString(c);
    while (oct.length() < 3) {
      oct = "0" + oct;
    }
    return "\\" + oct;
  }

  private static String escape(String s) {
    ACStringBuilder result = new ACStringBuilder();
    for (int i = 0; i < s.length(); i++) {
      if (!isRegularCharacter(s.charAt(i))) {
        result.append(escapeChar(s.charAt(i)));
      } else {
        result.append(s.charAt(i));
      }
    }
    return result.toString();
  }

  public String toString() {
    boolean containSpecialChars=false;
    String name=getName();
    for(int i=0;i<name.length();i++){
      if(!isRegularCharacter(name.charAt(i))){
        containSpecialChars=true;
        break;
      }
    }
    // E.g. "foo" gives "/foo" when literal and "foo" when executable, while "a b" contains a space
    // and takes the string-plus-cvn route.
    if(!containSpecialChars){
      if(isExecutable()){
        return name;
      }else{
        return "/"+name;
      }
    }else{
      if(isExecutable()){
        return new PSString(name)+" cvn cvx exec";
      }else{
        return new PSString(name)+" cvn";
      }
    }
  }

  /**
   * Two different names order by their strings; any other object falls back to comparing toString
   * output.
   */
  public int compareTo(Object o) {
    if (this.equals(o)) {
      return 0;
    } else if (o instanceof PSName) // Names are comparable among each other
    {
      return name_m.compareTo(((PSName) o).name_m);
    } else {
      return super.compareTo(o);
    }
  }

}
