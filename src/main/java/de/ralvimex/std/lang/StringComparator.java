/*
 * Orders String objects with String.compareTo, so uppercase letters sort before lowercase ones.
 */
package de.ralvimex.std.lang;

import java.util.Comparator;

public class StringComparator implements Comparator
{
    private static String rcsID =
        "$Id: StringComparator.java,v 1.1 2000-03-03 15:21:12 user2 Exp $";
 
    public int compare(Object o1, Object o2)
    {
        // A null first argument throws NullPointerException.
        return((String)o1).compareTo((String)o2);
    }
}
