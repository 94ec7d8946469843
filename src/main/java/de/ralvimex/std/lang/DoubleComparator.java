/*
 * Orders Double objects numerically, putting -0.0 before 0.0 and NaN after every other value,
 * including positive infinity.
 */
package de.ralvimex.std.lang;

import java.util.Comparator;

public class DoubleComparator implements Comparator
{
    private static String rcsID =
        "$Id: DoubleComparator.java,v 1.3 2010-12-07 16:37:35 user1 Exp $";

    /**
     * Schalter fuer die Statusmeldungen dieser Klasse.
     */

    protected static final boolean classTrace = false;
 
    public int compare(Object o1, Object o2)
    {
        // An argument that is not a Double fails the cast with ClassCastException.
        double thisVal = ((Double)o1).doubleValue();
        double anotherVal = ((Double)o2).doubleValue();
        
        if (thisVal<anotherVal)
        {
            return -1;
        }
        
        if (thisVal>anotherVal)
        {
            return 1;
        }
                
        // This point is reached for equal values, a pair of signed zeros, or any pair involving
        // NaN. Comparing the raw bits then settles the order: -0.0 has the sign bit set, so its
        // long is negative and sorts before 0.0.
        long thisBits = Double.doubleToLongBits(thisVal);
        long anotherBits = Double.doubleToLongBits(anotherVal);

        return (thisBits == anotherBits ?  0 : // Values are equal
                (thisBits < anotherBits ? -1 : // (-0.0, 0.0) or (!NaN, NaN)
                 1));                          // (0.0, -0.0) or (NaN, !NaN)
    }
}
