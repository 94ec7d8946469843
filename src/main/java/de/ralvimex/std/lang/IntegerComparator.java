/*
 * Orders Integer objects in ascending numeric order.
 */
package de.ralvimex.std.lang;

import java.util.Comparator;

public class IntegerComparator implements Comparator
{
    private static String rcsID =
        "$Id: IntegerComparator.java,v 1.2 2010-12-07 16:37:35 user1 Exp $";
 
    public int compare(Object o1, Object o2)
    {
    	int thisVal = ((Integer)o1).intValue();
    	int anotherVal = ((Integer)o2).intValue();
    	// Explicit comparisons avoid the overflow that subtraction would cause, for example
    	// Integer.MIN_VALUE minus 1 wrapping to a positive result.
    	return (thisVal<anotherVal ? -1 : (thisVal==anotherVal ? 0 : 1));
    }
}
