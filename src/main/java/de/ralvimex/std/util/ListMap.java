package de.ralvimex.std.util;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import de.ralvimex.std.debug.Trace;

/**
 * Class makes it possible to hold hashinformation
 * in a list structur.
 */
public class ListMap extends AbstractMap  implements Map, Cloneable  {
  private static String rcsID = "$Id: ListMap.java,v 1.5 2010-09-20 13:26:03 jdoe Exp $";
  protected static final boolean classTrace = false;  // set class specific trace

  /**
   * Entries kept in insertion order. Each key appears at most once, because put replaces the value
   * of an existing key instead of adding a second entry. Every lookup is a linear scan that
   * compares with equals, and a null key matches only a null key.
   */
  private LinkedList list;      // object for holding the real data
  /**
   * Raised when an entry is appended, on clear and on removal through an iterator. Iterators
   * compare it with their own copy to notice changes made while they run. Replacing the value of
   * an existing key leaves it unchanged.
   */
  private transient int modCount = 0;
  /**
   * Mirrors the length of the list. Every path that adds or removes an entry must adjust it,
   * because size, isEmpty and the iterators read this field instead of the list.
   */
  private int count;            // current size of container

    /**
     * Standard Construktor. Initialize the containerobjects.
     */
    public ListMap() {
      Trace.methodIn( classTrace, "de.ralvimex.std.ListMap.ListMap()");
        list = new LinkedList();
        count = 0;
      Trace.methodOut( classTrace, "de.ralvimex.std.ListMap.ListMap()");
    }

    /**
     * Constructor. Initialize the containerobjects and 
     * copy infos from existing mapobject.
     * @param m Mapobject, whose information should be copied.
     */
    public ListMap(Map m) {
      Trace.methodIn( classTrace, "de.ralvimex.std.ListMap.ListMap(Map)");
        list = new LinkedList();
        count = 0;
        putAll(m);
      Trace.methodOut( classTrace, "de.ralvimex.std.ListMap.ListMap(Map)");
    }

  // Query Operationen
  /**
   * Method gives the number of includes entries.
   * @return number of entries.
   */
    public int size() {
      Trace.methodIn( classTrace, "de.ralvimex.std.ListMap.size");
      Trace.traceln( classTrace, "count", count);
      Trace.methodOut( classTrace, "de.ralvimex.std.ListMap.size");
        return count;
    }

  /**
   * Method checks whether this Map is empty. 
   * @return true if empty otherwise false.
   */
    public boolean isEmpty() {
      Trace.methodIn( classTrace, "de.ralvimex.std.ListMap.isEmpty");
      Trace.traceln( classTrace, "count", count);
      Trace.methodOut( classTrace, "de.ralvimex.std.ListMap.isEmpty");
      return count == 0;
    }

  /**
   * Method checks whether the gets object in the Map as included.
   * @param value Object we going to search for.
   * @return true if value is included otherwise false.
   */
    public boolean containsValue(Object value) {
      Trace.methodIn( classTrace,"de.ralvimex.std.ListMap.containsValue");
      Trace.traceln( classTrace,"value", value);
        // null matches only a stored null. Otherwise value.equals is called with each stored
        // value, so the argument's equals decides.
        for (ListIterator it = list.listIterator(0); it.hasNext(); ) {
            Entry e = (Entry)it.next();
            if ( (value == null && e.value == null) || (value != null && value.equals(e.value)) ) {
              Trace.traceln( classTrace,"true");
              Trace.methodOut( classTrace,"de.ralvimex.std.ListMap.containsValue");
                return true;
            }
        }
      Trace.traceln( classTrace,"false");
      Trace.methodOut( classTrace,"de.ralvimex.std.ListMap.containsValue");
        return false;
    }

  /**
   * Method searches a key object in the map and returns the index of
   * position in the internal list structur.
   * @param key Object which should be compared.
   * @return Index of match in internal structur or by no match -1.
   */
    private int getIndexKey(Object key) {
      Trace.methodIn( classTrace,"de.ralvimex.std.ListMap.getIndexKey");
      Trace.traceln( classTrace,"key", key);

      // Starts at -1 and is raised before each test, so the first entry gets index 0.
      int i = -1;  
        for (ListIterator it = list.listIterator(0); it.hasNext(); ) {
            Entry e = (Entry)it.next();
            i++;
          Trace.traceln( classTrace,"i", i);
            if ( (key == null && e.key == null) || (key != null && key.equals(e.key)) ) {
              Trace.traceln( classTrace,"i", i);
              Trace.methodOut( classTrace,"de.ralvimex.std.ListMap.getIndexKey");
              return i;
            }
        }
      Trace.traceln( classTrace,"i", -1);
      Trace.methodOut( classTrace,"de.ralvimex.std.ListMap.getIndexKey");
        return -1;
    }

  /**
   * Method determines weather the key object exist in the Map or not.
   * @param key Object for referencing an other object.
   * @return true if key exist otherwise false.
   */
    public boolean containsKey(Object key) {
      Trace.methodIn( classTrace,"de.ralvimex.std.ListMap.containsKey");
      Trace.traceln( classTrace,"key", key);
        for (ListIterator it = list.listIterator(0); it.hasNext(); ) {
            Entry e = (Entry)it.next();
            if ( (key == null && e.key == null) || (key != null && key.equals(e.key)) ) {
              Trace.traceln( classTrace,"true");
              Trace.methodOut( classTrace,"de.ralvimex.std.ListMap.containsKey");
                return true;
            }
        }
      Trace.traceln( classTrace,"false");
      Trace.methodOut( classTrace,"de.ralvimex.std.ListMap.containsKey");
        return false;
    }

  /**
   * Method gives the value of a key object.
   * @param key Object to search for.
   * @return value which come from key object.
   */
    public Object get(Object key) {
      Trace.methodIn( classTrace,"de.ralvimex.std.ListMap.get");
      Trace.traceln( classTrace,"key", key);
        for (ListIterator it = list.listIterator(0); it.hasNext(); ) {
            Entry e = (Entry)it.next();
            if (  (key == null && e.key == null) || (key != null && key.equals(e.key)) ) {
              Trace.traceln( classTrace,"e.value", e.value);
              Trace.methodOut( classTrace,"de.ralvimex.std.ListMap.get");
              return e.value;
            }
        }
      Trace.traceln( classTrace,"null");
      Trace.methodOut( classTrace,"de.ralvimex.std.ListMap.get");
        return null;
    }

  // Modification Operationen
  /**
   * Method allows to put a new value in the map commited 
   * by a key object. If the key object does not exist
   * it will be included in the map
   * 
   * @param key Key as Object.
   * @param value Value to be included in the map
   * @return Object formerly by the key object.
   */
    public Object put( Object key, Object value ) {
      Trace.methodIn(classTrace, "de.ralvimex.std.ListMap.put");
      Trace.traceln( classTrace,"key", key);
      Trace.traceln( classTrace,"value", value);
        Object ret;

        // An existing key keeps its position and only its value is swapped, so count and modCount
        // stay as they are. Example: put a, put b, put a leaves the order a, b.
        if ( containsKey(key) ) {
          Trace.traceln( classTrace, "getIndexKey (key)", getIndexKey(key) );
          Entry e = (Entry)list.get( getIndexKey(key) );
            ret = e.setValue(value);
        } else {
            // New keys go to the end, and firstKey, lastKey and iteration order all follow this
            // order.
            list.addLast(new Entry(key, value));
            modCount++;
            count++;
            ret = null;
        }
      Trace.traceln( classTrace,"ret", ret);
      Trace.methodOut(classTrace, "de.ralvimex.std.ListMap.put");
        return ret;
    }

  /**
   * Method removes the key object and the value commited
   * by this object from the list. Removes the key-value-pair.
   * @param key Object for referencing the value.
   * @return Value formerly by the key object.
   */
    public Object remove(Object key) {
      Trace.methodIn( classTrace,"de.ralvimex.std.ListMap.remove");
      Trace.traceln( classTrace,"key", key);
        // The value is looked up first so that a probe entry with the same key and value can be
        // built; list.remove finds the stored entry through Entry.equals. An absent key returns
        // null and removes nothing. A key mapped to null also returns null, so the return value
        // alone cannot tell the two cases apart.
        Object o = get(key);

        if ( list.remove(new Entry(key, o)) ) {
          Trace.traceln( classTrace,"found");
            count--;
        }//if
      Trace.methodOut( classTrace,"de.ralvimex.std.ListMap.remove");
        return o;
    }

  /**
   * Gives the "first" key object commited in the Map.
   * @return "first" key object.
   */
    public Object firstKey() {
      Trace.methodIn( classTrace,"de.ralvimex.std.ListMap.firstKey");
      // An empty map has no first entry, so callers check isEmpty first.
      Trace.traceln( classTrace,"((Entry)list.getFirst ()).getKey()", ((Entry)list.getFirst ()).getKey());
      Trace.methodOut( classTrace,"de.ralvimex.std.ListMap.firstKey");
        return ((Entry)list.getFirst ()).getKey();
    }

  /**
   * Gives the "last" key object commited in the Map.
   * @return "last" key object.
   */
    public Object lastKey() {
      // An empty map has no last entry, so callers check isEmpty first.
      Trace.methodIn( classTrace,"de.ralvimex.std.ListMap.lastKey");
      Trace.traceln( classTrace,"((Entry)list.getLast ()).getKey()", ((Entry)list.getLast ()).getKey());
      Trace.methodOut( classTrace,"de.ralvimex.std.ListMap.lastKey");
        return ((Entry)list.getLast ()).getKey();
    }

  /**
   * Removes all key-value-pair from this map.
   */
    public void clear() {
      Trace.methodIn( classTrace,"de.ralvimex.std.ListMap.clear");
        list.clear();
        // Makes every iterator that is open now fail on its next step.
        modCount++;
        count = 0;
      Trace.methodOut( classTrace,"de.ralvimex.std.ListMap.clear");
    }

  /**
   * Adds all elements included in the Map Object to this map.
   * Already existing keys causes an update of the elements.
   * @param m Holds the elements for merging in this map.
   */
    public void putAll( Map m) {
      Trace.methodIn( classTrace,"de.ralvimex.std.ListMap.putAll");
      Trace.traceln( classTrace,"m", m);

      Map.Entry e;
        // Going through put means keys already present keep their position and take the value from
        // m. New keys are appended in the iteration order of m.
        for (Iterator i = m.entrySet().iterator(); i.hasNext(); ) {
            e = (Map.Entry)i.next();
          Trace.traceln( classTrace,"e", e);
            put(e.getKey(), e.getValue());
        }
      Trace.methodOut( classTrace,"de.ralvimex.std.ListMap.putAll");
    }

  /**
   * Method clones the this map. All entries are complete
   *          included in the new map. 
   * @return Clone of this structur.
   */
    public Object clone() {
        try {
          Trace.methodIn( classTrace,"de.ralvimex.std.ListMap.clone");
            // super.clone copies the list reference and the cached views. The views are inner
            // classes bound to this map, so the clone must not keep them.
            ListMap t = (ListMap)super.clone();
            // the clone gets its own list and views
            t.list = new LinkedList();
            // Must start at 0 because put raises it once for each copied entry.
            t.count = 0;
            t.keySet = null;
            t.entrySet = null;
            t.values = null;
            // put creates new Entry objects, so setValue on the clone leaves this map unchanged.
            // The key and value objects themselves are shared.
            t.putAll(this);
            // putAll raised modCount once per entry; the copied state counts as the clone's
            // starting point.
            t.modCount = 0;
          Trace.methodOut( classTrace,"de.ralvimex.std.ListMap.clone");
            return t;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

  // Views in Sammlungsform
  private transient Set keySet = null;
  /**
   * Each view is created on first request and then reused. Views read and write this map directly.
   */
  private transient Set entrySet = null;
  private transient Collection values = null;

  /**
   * Method gives a set of all key.
   * @return set of all key.
   */
    public Set keySet() {
      Trace.methodIn( classTrace,"de.ralvimex.std.ListMap.keySet");
        if (keySet == null) {
            keySet = new AbstractSet() {

                public Iterator iterator() {
                    return new ListMapIterator(KEYS);
                }

                public int size() {
                    return ListMap.this.size();
                }

                public boolean contains(Object o) {
                    return containsKey(o);
                }

                public boolean remove(Object o) {
                  Trace.methodIn( classTrace,"de.ralvimex.std.ListMap.keySet.remove");
                  Trace.traceln( classTrace,"o", o);
                    int oldSize = size();
                    Object o1 = ListMap.this.remove(o);
                  Trace.traceln( classTrace,"o1", o1);
                  Trace.methodOut( classTrace,"de.ralvimex.std.ListMap.keySet.remove");
                    // The sizes are compared because ListMap.remove returns the value, which is
                    // null both for a missing key and for a key mapped to null.
                    return size() != oldSize;
                }

                public void clear() {
                    ListMap.this.clear();
                }
            };
        }
      Trace.traceln( classTrace,"keySet", keySet);
      Trace.methodOut( classTrace,"de.ralvimex.std.ListMap.keySet");
        return keySet;
    }

  /**
   * Method gives a set of all values.
   * @return set of all values.
   */
    public Collection values() {
      Trace.methodIn( classTrace,"de.ralvimex.std.ListMap.values");
        if (values == null) {
            values = new AbstractCollection() {

                public Iterator iterator() {
                    return new ListMapIterator(VALUES);
                }

                public int size() {
                    return ListMap.this.size();
                }

                public boolean contains(Object o) {
                    return containsValue(o);
                }

                public void clear() {
                    ListMap.this.clear();
                }
            };
        }
      Trace.traceln( classTrace,"values", values);
      Trace.methodOut( classTrace,"de.ralvimex.std.ListMap.values");
        return values;
    }

  /**
   * Method gives a set of all key and values.
   *          The key are superposition from a Map.
   * @return set of entries.
   */
    public Set entrySet() {
        Trace.methodIn( classTrace, "de.ralvimex.std.ListMap.entrySet");
        if (entrySet == null) {
            entrySet = new AbstractSet() {

                public Iterator iterator() {
                    return new ListMapIterator(ENTRIES);
                }

                public boolean contains(Object o) {
                  Trace.methodIn( classTrace, "de.ralvimex.std.ListMap.entrySet.contains");
                    if (!(o instanceof Map.Entry)) {
                      Trace.methodOut( classTrace, "de.ralvimex.std.ListMap.entrySet.contains");
                      return false;
                    }
                    Map.Entry entry = (Map.Entry)o;
                    Object key = entry.getKey();
                    Trace.methodOut( classTrace, "de.ralvimex.std.ListMap.entrySet.contains");
                    // The value is compared with equals, and null matches only a stored null.
                    return (ListMap.this.containsKey(key) && java.util.Objects.equals(ListMap.this.get(key), entry.getValue()));
                }

                public boolean remove(Object o) {
                    Trace.methodIn( classTrace, "de.ralvimex.std.ListMap.entrySet.remove");
                    if (!(o instanceof Map.Entry)) {
                      Trace.methodOut( classTrace, "de.ralvimex.std.ListMap.entrySet.remove");
                      return false;
                    }
                    Map.Entry entry = (Map.Entry)o;
                    Object key = entry.getKey();
                    // Same value test as contains: only a value equal to the one stored under the
                    // key leads to a removal.
                    if ( ListMap.this.containsKey(key) && java.util.Objects.equals(ListMap.this.get(key), entry.getValue()) ) {
                        ListMap.this.remove(key);
                        Trace.methodOut( classTrace, "de.ralvimex.std.ListMap.entrySet.remove");
                        return true;
                    } else {
                      Trace.methodOut( classTrace, "de.ralvimex.std.ListMap.entrySet.remove");
                      return false;
                    }
                }

                public int size() {
                    Trace.methodIn( classTrace, "de.ralvimex.std.ListMap.entrySet.size");
                  Trace.methodOut( classTrace, "de.ralvimex.std.ListMap.entrySet.size");
                    return ListMap.this.size();
                }

                public void clear() {
                    ListMap.this.clear();
                }
            };
        }
        Trace.traceln( classTrace, "entrySet", entrySet);
        Trace.methodOut( classTrace, "de.ralvimex.std.ListMap.entrySet");
        return entrySet;
    }

    /**
     * Intern Class for holding an Value.
     */
    private static class Entry implements Map.Entry {
        /**
         * A key never changes after construction; only the value is replaced.
         */
        Object key;
        Object value;

        Entry( Object key, Object value) {
            this.key = key;
            this.value = value;
        }

      /**
       * Clones actualy entry.
       * @return clone of entry.
       */
        protected Object clone() {
          // The copy shares the same key and value objects.
          return new Entry(key, value);
        }

      /**
       * Gives the key.
       * @return key.
       */
        public Object getKey() {
            return key;
        }

      /**
       * Gives the value.
       * @return value.
       */
        public Object getValue() {
            return value;
        }

      /**
       * Method to set a new value.
       * @param value Value to be stored.
       * @return old Value.
       */
        public Object setValue(Object value) {
            Object oldValue = this.value;
            this.value = value;
            return oldValue;
        }

      /**
       * Method checks whether this map entry is equal 
       * to this one.
       * @param o Map Entry for camparison.
       * @return true if both Objects are equal.
       */
        public boolean equals(Object o) {
        if (!(o instanceof Map.Entry))
          return false;
        Map.Entry e = (Map.Entry)o;
            // Matches any Map.Entry with an equal key and an equal value. remove(Object) and the
            // iterator's remove rely on this to find the stored entry.
            return (key==null ? e.getKey()==null : key.equals(e.getKey()))
                && (value==null ? e.getValue()==null : value.equals(e.getValue()));
        }

      /**
       * Computes the hashs for this entry. 
       * @return hash.
       */
        public int hashCode() {
            // Key hash XOR value hash, with null counting as 0. Example: hashes 6 and 3 give 5.
            return (getKey() == null ? 0 : getKey().hashCode()) ^
                    (getValue() == null ?
                        0 : getValue().hashCode());
        }

      /**
       * Function to create a string from this entry.
       * @return entry object tranformed in a string.
       */
        public String toString() {
          ACStringBuilder s = new ACStringBuilder(256);

          // Produces "key=value", writing null as null.
          s.append( (key != null ? key.toString() : "null"));
          s.append( "=");
          s.append( (value != null ? value.toString() : "null"));
          return s.toString();
        }
    }

    /**
     * Selects what ListMapIterator.next returns: the key, the value or the Entry itself.
     */
    private static final int KEYS = 0;
    private static final int VALUES = 1;
    private static final int ENTRIES = 2;

    /**
     * Walks the entries by position; index holds the position of the element the next call
     * returns.
     */
    private class ListMapIterator implements Iterator {
        private int index = 0;  // set next element
        private Entry entry = null;
        private Entry lastReturned = null;
        private int type;  // keys, values or entries
        /**
         * Captured when the iterator is created. A later change through the map makes next and
         * remove throw.
         */
        private int expectedModCount = modCount;

        ListMapIterator( int type ) {
            this.type = type;
        }

        public boolean hasNext() {
          Trace.methodIn( classTrace, "de.ralvimex.std.ListMap.ListMapIterator.hasNext");
          Trace.traceln( classTrace, "index", index);
          Trace.methodOut( classTrace, "de.ralvimex.std.ListMap.ListMapIterator.hasNext");
          // Bounded by count rather than by the list itself.
          return index < size();
        }

        public Object next() {
          Trace.methodIn( classTrace, "de.ralvimex.std.ListMap.ListMapIterator.next");
          if (modCount != expectedModCount)
                throw new ConcurrentModificationException();

          Trace.traceln( classTrace, "list", list);
          Trace.traceln( classTrace, "index", index);

          if ( index < size() ) {
            if ( index > 0 ) {
              // list.get walks the linked list from one end each time, so a full iteration takes
              // time quadratic in the size.
              entry = (Entry)list.get(index);
            } else {
              entry = (Entry)list.getFirst();
            }//if
          } else {
            throw new NoSuchElementException();
          }//if

          Entry e = entry;
          lastReturned = entry;
          index++;
          Trace.methodOut( classTrace, "de.ralvimex.std.ListMap.ListMapIterator.next");
          return (type == KEYS ? e.key : (type == VALUES ? e.value : e));
        }

        public void remove() {
          Trace.methodIn( classTrace, "de.ralvimex.std.ListMap.ListMapIterator.remove");
          Trace.traceln( classTrace, "lastReturned", lastReturned);
            if (lastReturned == null)
                throw new IllegalStateException();
            if (modCount != expectedModCount)
                throw new ConcurrentModificationException();
            // Removes the first entry equal to lastReturned. Since keys are unique, that is the
            // entry just returned.
            boolean d = list.remove( lastReturned);
            Trace.traceln( classTrace, "d", d);
            if ( d ) {
              modCount++;
              // Keeps this iterator valid after its own change, while other open iterators now
              // fail.
              expectedModCount++;
              count--;
              index--;  // the following element moved to the removed position
              // Example: in a, b, c after b was returned, index is 2. Removing b leaves a, c with
              // index 1, so next returns c. Clearing lastReturned forbids a second remove before
              // the next call to next.
              lastReturned = null;
              Trace.traceln( classTrace, "list", list);
              Trace.methodOut( classTrace, "de.ralvimex.std.ListMap.ListMapIterator.remove");
              return;
            } else {
                // The returned entry was no longer in the list, so the map was changed behind this
                // iterator.
                throw new ConcurrentModificationException();
            }//if
        }
    }
}
