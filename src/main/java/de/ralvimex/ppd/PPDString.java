package de.ralvimex.ppd;

import java.util.Objects;

/**
 * This Class holds a PPDString as defined in the PPD File Format Specification.
 * <CODE>
 * <PRE>
 *  PPD String     : { QuotedValue | UnquotedValue } [ / Translation ]
 *  where PPD String = PPDString.value and Translation = PPDString.translation
 *  UnquotedValue  : Value chars
 *  QuotedValue    : EscapedChars
 *  Translation    : Text
 *  EscapedChars   : { Value char | Single-byte char }
 * </PRE>
 * </CODE>
 */
public class PPDString implements Cloneable
{
    /**
     * Fields are public and may be set to null. trim() then throws NullPointerException.
     */
    private final static
    String rcsID = "$Id: PPDString.java,v 1.2 2000-06-22 15:45:56 ms Exp $";

    public String value;
    public String translation;

    /**
     * Constructor
     * @param value Value String
     * @param translation String with the translation of the value String
     */
    public PPDString(String value, String translation)
    {
        this.value = value;
        this.translation = translation;
    }
    /**
     * Constructor that initializes value and translation with new empty strings.
     */
    public PPDString()
    {
        // Empty strings, not null, so trim() and the scanner's string handling work on a fresh
        // object.
        this.value = new String();
        this.translation = new String();
    }

    /**
     * Copy Constructor
     * @param p The PPDString object to copy.
     */
    public PPDString(PPDString p)
    {
        // Shares the string references, which is enough since String is immutable.
        this.value = p.value;
        this.translation = p.translation;
    }

    /**
     * Custom equals() method to check the value and translation fields.
     * Checks also the class of the object for equal class.
     * @param anObject Object to compare this one with.
     * @return <CODE>true</CODE> if objects are equal.
     */
    @Override
    public boolean equals(Object anObject)
    {
      if (this == anObject) return(true);
      if (anObject == null || !(anObject instanceof PPDString)) return(false);
      PPDString anotherObject = (PPDString) anObject;
      // The exact class check makes a subclass instance never equal a plain PPDString, even with
      // equal fields.
      return (getClass() == anotherObject.getClass() &&
        Objects.equals(anotherObject.value, this.value) &&
        Objects.equals(anotherObject.translation, this.translation) );
    }

    @Override
    public int hashCode()
    {
      // Uses the same two fields as equals and accepts nulls, keeping hashCode consistent with
      // equals.
      return Objects.hash(this.value, this.translation);
    }

    /**
     * Creates a neat String representation of the PPDString object in the following form:<BR><CODE>(fullClassName:value;translation)</CODE>
     */
    @Override
    public String toString()
    {
        StringBuffer s = new StringBuffer(128);
        s.append("(");
        s.append(this.getClass().getName());
        s.append(":");
        s.append(this.value);
        s.append(";");
        s.append(this.translation);
        s.append(")");
        return (s.toString());
    }

    /**
     * Returns a new PPDString object with the value and translations trimed
     * @return a trimmed copy of this object
     */
	  public PPDString trim()
	  {
		  return(new PPDString(this.value.trim(), this.translation.trim()));
	  }
}
