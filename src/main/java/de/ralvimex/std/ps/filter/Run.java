/*
 * Holds a mutable pair of an int length and a byte value, read and replaced through plain getters
 * and setters.
 */
package de.ralvimex.std.ps.filter;

public class Run {
    /**
     * Package-private, so classes in this package can change the fields directly without the
     * setters.
     */
    int   Length;
    byte Value;


    public Run(int Length, byte Value)
    {
      this.Length   = Length;
      this.Value = Value;
    }


    public int getLength() {
        return Length;
    }

    public void setLength(int Length) {
        this.Length = Length;
    }

    public byte getValue() {
        return Value;
    }


    public void setValue(byte Value) {
        this.Value = Value;
    }
}
