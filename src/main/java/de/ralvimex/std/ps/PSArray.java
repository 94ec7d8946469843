package de.ralvimex.std.ps;

import de.ralvimex.std.util.ACStringBuilder;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This is the generic PSArray class 
 */
public class PSArray extends PSCompositeObject {

	private static final int INITIALCAPACITY = 10;

	/**
	 * vector holding the values
 */
	private Vector vec_m;

	/**
	 * default constructor with initial cacpacity
 */
	public PSArray() {
		// Without an explicit capacity, the backing vector starts with room for 10 elements.
		init(INITIALCAPACITY, false);
	}

	/**
	 * constructor with initial capacity
 */
	public PSArray(int initialCapacity) {
		init(initialCapacity, false);
	}

	/**
	 * constructor for procedure
 */
	public PSArray(boolean exec) {
		init(INITIALCAPACITY, exec);
	}

	/**
	 * constructor with initial capacity for procedure
 */
	public PSArray(int initialCapacity, boolean exec) {
		init(initialCapacity, exec);
	}

	/**
	 * basic initialization
 */
	private void init(int initialCapacity, boolean exec) {
		vec_m = new Vector(initialCapacity);
		if (exec) {
			setExecutable(); // if true then it's a procedure
		}
	}

	/**
	 * Basic equals operation compares the values (NOT objects)
	 * @return true if equal
 */
	public synchronized boolean equals(Object o) {
		if (o == this)
			return true;
		if (o == null)
			return false;
		if (!(o instanceof PSArray))
			return false;

		PSArray a = (PSArray)o;
		// Arrays with equal elements but different access_m are not equal.
		if (a.access_m != access_m)
			return false;
		if (length() != a.length())
			return false;

		for (int i=0; i<length(); i++) {
			PSObject thisValue  = get(i);
			PSObject otherValue = a.get(i);
			// A null element in this array throws NullPointerException here.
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
		// Elements are folded in order with factor 37, and null counts as 0. For example, hashes 1
		// and 2 give 1*37+2 = 39.
		int h = 0;
		for (int i=0; i<vec_m.size(); i++) {
			Object o = vec_m.get(i);
			if (o == null)
				h *= 37;
			else
				h  = h*37 + o.hashCode();
		}
		return h;
	}

	/**
	 * add one element (alias for put)
 */

	public synchronized void add(PSObject o) {
		put(o);
	}

	/**
	 * put one element
 */
	public synchronized void put(PSObject o) {
		vec_m.addElement(o);
	}

	/**
	 * replace the element at index, or insert it if the index is not yet used
 */
	public synchronized void put(int i, PSObject o) {
		// Inside the range this replaces the element, and i == size appends. Negative i or i >
		// size throws ArrayIndexOutOfBoundsException. With size 3, put(1,x) replaces and put(3,x)
		// appends.
		if (i >= 0 && i < vec_m.size()) {
			vec_m.removeElementAt(i);
		}
		vec_m.insertElementAt(o, i);
	}

	/**
	 * get element at index
 */
	public synchronized PSObject get(int i) {
		return (PSObject)vec_m.elementAt(i);
	}

	/**
	 * vector access
	 * @return a enumeration
 */
	public synchronized Enumeration elements() {
		// The string shown by the enumeration is taken now. The elements come from the live
		// vector.
		return new PSArrayEnumeration(vec_m.elements(), this.toString());
	}

	/**
	 * enumeration wrapper
 */
	public class PSArrayEnumeration extends PSObject implements Enumeration {
		Enumeration e;
		String rep;

		/**
		 * constructor with enumeration
 */
		PSArrayEnumeration(Enumeration e, String rep) {
			this.e = e;
			this.rep = "Enumeration of:"+rep;
		}

		/**
		 * has more elements
		 * @return true if more elements are present
 */
		public boolean hasMoreElements() {
			return e.hasMoreElements();
		}

		/**
		 * get next element
		 * @return an object
 */
		public Object nextElement() {
			return e.nextElement();
		}

		/**
		 * must be marked executable
		 * @return true
 */
		public boolean isExecutable() {
			return true;
		}

		/**
		 * it's not a literal
		 * @return false
 */
		public boolean isLiteral() {
			return false;
		}

		/**
		 * dont care
 */
		public int hashCode() {
			// An enumeration never equals any object, itself included.
			return 0; // don't care
		}

		/**
		 * dont care
 */
		public boolean equals(Object o) {
			return false; // don't care
		}

		/**
		 * string representation
 */
		public String toString() {
			return rep;
		}
	}

	/**
	 * number of elements
	 * @return int
 */
	public int length() {
		return vec_m.size();
	}

	/**
	 * toString
 */
	public synchronized String toString() {
		ACStringBuilder sb = new ACStringBuilder();

		// Executable arrays print in braces, others in brackets, with a space after every element;
		// PSInt 1 and 2 give "[ 1 2 ]".
		if (isExecutable()) {
			sb.append("{ ");
		} else {
			sb.append("[ ");
		}

		for (int i=0; i<vec_m.size(); i++) {
			PSObject o = (PSObject)vec_m.elementAt(i);
			sb.append(o.toString());
			sb.append(' ');
		}

		if (isExecutable()) {
			sb.append('}');
		} else {
			sb.append(']');
		}

		return sb.toString();
	}
}
