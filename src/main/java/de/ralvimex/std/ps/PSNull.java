/*
 * Singleton PostScript null: the private constructor leaves INSTANCE as the only object, which
 * prints as null.
 */
package de.ralvimex.std.ps;

public class PSNull extends PSSimpleObject{
  public static final PSNull INSTANCE=new PSNull();
  private PSNull(){
    
  }
  public boolean equals(Object o) {
    return o != null && o instanceof PSNull;
  }

  public int hashCode() {
    return 42;
  }

  public String toString() {
    return "null";
  }
}
