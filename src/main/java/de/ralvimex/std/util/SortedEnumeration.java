/*
 * Drains another enumeration into a list at construction, sorts that list by natural order and
 * then hands out its elements through an enumeration over the sorted list.
 */
package de.ralvimex.std.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Enumerates the elements of another enumeration in their natural order.
 */
public class SortedEnumeration
    implements Enumeration
{
    private Enumeration sorted_m;


    public SortedEnumeration(Enumeration e)
    {
        // The source is used up here, so later changes to it are not seen; the elements must be
        // mutually Comparable or the sort throws a ClassCastException.
        List v = Collections.list(e);
        Collections.sort(v);
        sorted_m = Collections.enumeration(v);
    }


    public boolean hasMoreElements()
    {
        return sorted_m.hasMoreElements();
    }


    public Object nextElement()
    {
        return sorted_m.nextElement();
    }
}
