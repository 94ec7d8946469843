package de.ralvimex.std.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A SortedList is a LinkedList which keeps its entries sorted 
 * according to an instance of {@link Comparator}.
 */
public class SortedList extends LinkedList {

  private Comparator comp = null;

  /**
   * Constructor that requires an instance of a Comparator,
   * according to which the items of the new SortedList are sorted.
   * @param comp The comparator used for sorting.
   */
  public SortedList(Comparator comp) {
    this.comp = comp;
  }

  /**
   * Creates a SortList with default sorting: the objects must
   * themself be comparable and a cast to an instance to {@link Comparable}
   * must be possible.
   */
  public SortedList() {
  }

  /**
   * Constructor that creates a SortedList with entries from the 
   * given Collection and uses the given Comparator for sorting.
   * @param c The collection with the entries for the new list.
   * @param comp The Comparator to sort the entries.
   */
  public SortedList(Collection c, Comparator comp) {
    this(comp);
    addAll(c);
  }

  /**
   * @return Returns the comparator.
   */
  public Comparator comparator() {
    return comp;
  }

  /**
   * The sort that follows overrides index, so o ends up wherever the comparator places it.
   */
  public void add(int index, Object o) {
    super.add(index, o);
    Collections.sort(this, comp);
  }

  /**
   * Routed through addLast, which does the sorting.
   */
  public boolean add(Object o) {
    addLast(o);
    return true;
  }

  /**
   * Adds every element first and sorts once at the end. Returns true even when c is empty.
   */
  public boolean addAll(Collection c) {
    Iterator it = c.iterator();
    while (it.hasNext()) {
      super.add(it.next());
    }
    Collections.sort(this, comp);
    return true;
  }

  public boolean addAll(int index, Collection c) {
    boolean result = super.addAll(index, c);
    Collections.sort(this, comp);
    return result;
  }

  public void addFirst(Object o) {
    super.addFirst(o);
    Collections.sort(this, comp);
  }

  public void addLast(Object o) {
    super.addLast(o);
    Collections.sort(this, comp);
  }

  /**
   * After sorting, o may no longer sit at index. The returned element is the one that was at index
   * before.
   */
  public Object set(int index, Object o) {
    Object result = super.set(index, o);
    Collections.sort(this, comp);
    return result;
  }
}
