package de.ralvimex.std.ps;

import de.ralvimex.std.util.ACStringBuilder;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This is the generic PSDict class
 */
public class PSDict extends PSCompositeObject {
	/**
	 * hashtable which contains the values
 */
	private Hashtable ht_m;

	/**
	 * default constructor
 */
	public PSDict() {
		ht_m = new Hashtable();
	}

	/**
	 * constructor with initialCapacity
	 * @param initialCapacity the inital capacity
 */
	public PSDict(int initialCapacity) {
		ht_m = new Hashtable(initialCapacity);
	}

	/**
	 * protected method to replace the hashtable
	 * @param h hashtable
 */
	protected void setHashtable(Hashtable h) {
		ht_m = h;
	}

	/**
	 * protected method to access the hashtable
 */
	protected Hashtable getHashtable() {
		return ht_m;
	}

	/**
	 * getCopy
	 * Shallow copy of this dict (keys and values are shared)
 */
	public PSDict getCopy() {
		// The copy is sized to the current entry count.
		PSDict result = new PSDict(size());

		Enumeration keys = keys();

		while (keys.hasMoreElements()) {
			PSObject key = (PSObject)keys.nextElement();
			PSObject value = get(key);

			result.put(key, value);
		}

		return result;
	}

	/**
	 * Basic equals operation compares the values (NOT objects)
 */
	public synchronized boolean equals(Object o) {

		if (o == this)
			return true;
		if (o == null)
			return false;
		if (!(o instanceof PSDict))
			return false;

		PSDict d = (PSDict)o;

		// Dicts with the same entries but different access_m are not equal.
		if (d.access_m != access_m)
			return false;
		if (size() != d.size())
			return false;

		Enumeration e = keys();
		while (e.hasMoreElements()) {
			// Keys are handled as PSObject, matching what put accepts. getReverseDict still
			// requires PSName keys.
			PSObject key = (PSObject)e.nextElement();

			PSObject thisValue  = get(key);
			PSObject otherValue = d.get(key);

			// A key missing from d yields null, which makes equals false.
			if (!thisValue.equals(otherValue))
				return false;
		}

		return true;
	}

	/**
	 * hashCode
	 * @return int
 */
	public synchronized int hashCode() {
		// Hashtable's hash sums the entry hashes, so it follows the keys' and values' hashCode.
		return ht_m.hashCode();
	}

	/**
	 * put one element
 */
	public synchronized void put(PSObject key, PSObject value) {
		// Hashtable rejects null keys and null values with NullPointerException.
		ht_m.put(key, value);
	}

	/**
	 * Join both dictionaries
 */
	public synchronized void join(PSDict dict) {
		Enumeration enumeration = dict.keys();

		while (enumeration.hasMoreElements()) {
			PSObject key   = (PSObject)enumeration.nextElement();
			PSObject value = dict.get(key);
			put(key, value);
		}
	}

	/**
	 * remove one element
 */
	public synchronized Object remove(Object key) {
		return ht_m.remove(key);
	}

	/**
	 * get one element
 */
	public synchronized PSObject get(PSObject key) {
		return (PSObject)ht_m.get(key);
	}

	/**
	 * contains
 */
	public synchronized boolean contains(PSObject value) {
		return ht_m.contains(value);
	}

	/**
	 * containsKey
 */
	public synchronized boolean containsKey(PSObject key) {
		return ht_m.containsKey(key);
	}

	/**
	 * hashtable access
	 * @return a enumeration
 */
	public synchronized Enumeration keys() {
		return ht_m.keys();
	}

	/**
	 * size
	 * @return int
 */
	public synchronized int size() {
		return ht_m.size();
	}

	/**
	 * length is the same as size
	 * @see ::size
	 * @return int
 */
	public synchronized int length() {
		return size();
	}

	/**
	 * empty
	 * @return true if empty
 */
	public synchronized boolean isEmpty() {
		return ht_m.isEmpty();
	}

	/**
	 * empty the hashtable
 */
	public void clear() {
		ht_m.clear();
	}

	/**
	 * Return "reversed" PSDict, but keys must be PSName
 */
	public synchronized PSDict getReverseDict() {
		PSDict result = new PSDict();

		Enumeration enumeration = keys();

		while (enumeration.hasMoreElements()) {
			PSName key   = (PSName)enumeration.nextElement();
			PSObject value = get(key);
			// Values become keys. Duplicate values collapse to one entry, and whichever key the
			// enumeration yields last wins.
			result.put(value, key);
		}

		return result;
	}

	/**
	 * toString("\n")
 */
	public synchronized String toString() {
		return toString("\n");
	}

	/**
	 * toString
 */
	public synchronized String toString(String delimiter) {
		ACStringBuilder sb = new ACStringBuilder();

		sb.append("<< ");

		// Entries come in Hashtable enumeration order, not insertion order. Nested dicts use the
		// same delimiter.
		Enumeration keys = ht_m.keys();
		while (keys.hasMoreElements()) {
			PSObject key = (PSObject)keys.nextElement();
			PSObject value = (PSObject)ht_m.get(key);

			sb.append(key.toString());
			sb.append(' ');

			if (value instanceof PSDict) {
				PSDict vDict = (PSDict)value;
				sb.append(vDict.toString(delimiter));
			}
			else {
				sb.append(value.toString());
			}
			// The delimiter follows every entry, including the last one, before ">>".
			sb.append(delimiter);
		}

		sb.append(">>");
		return sb.toString();
	}
}
