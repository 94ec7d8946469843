/*
 * Orders Long objects in ascending numeric order.
 */
package de.ralvimex.std.lang;

import java.util.Comparator;

public class LongComparator implements Comparator
{
    private static String rcsID =
        "$Id: LongComparator.java,v 1.3 2010-12-07 16:37:35 user1 Exp $";
 
    /**
     * Schalter fuer die Statusmeldungen dieser Klasse.
     */
    protected static final boolean classTrace = false;
    
    public int compare(Object o1, Object o2)
    {
    	// An argument that is not a Long fails the cast with ClassCastException.
    	long thisVal = ((Long)o1).longValue();
    	long anotherVal = ((Long)o2).longValue();
    	// Comparing instead of subtracting keeps Long.MIN_VALUE minus 1 from wrapping to
    	// Long.MAX_VALUE and reversing the order.
    	return (thisVal<anotherVal ? -1 : (thisVal==anotherVal ? 0 : 1));
    }
}
