package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.utilities.PDFLibConfig;
import de.ralvimex.std.pdf.xreftable.ObjectTable;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Ordered PDF array. Indirect objects are stored as references; direct normal objects are owned by
 * at most one parent and are cloned when already owned elsewhere.
 */
public class PDFArray extends PDFNormalObject implements PDFCompositeObject {
	private Vector _v;
	
	public PDFArray() {
		_v = new Vector();
	}
	
	public PDFArray(int initialCapacity) {
		_v = new Vector(initialCapacity);
	}
	
	public PDFArray(final PDFArray array) {
		_v = new Vector(array.size());
		
		for (int i=0;i<array.size();i++) {
			put(i, array.getImediate(i));
		}
	}
	
	/**
	 * Create a new array speceifying an array of initial elements for the array.
	 */
	public PDFArray(final PDFObject[] objects) {
		_v = new Vector(objects.length);
		
		for (int i=0;i<objects.length;i++) {
			put(i, objects[i]);
		}
	}
	
	/** 
	 * Constructs a new array where the value of each element is speceified
	 * by the given array of integers
	 */
	public PDFArray(final int[] values) {
		_v = new Vector(values.length);
		for (int i=0;i<values.length;i++) {
			put(i, PDFInteger.getInstance(values[i]));
		}
	}
	
	
	/**
	 * Constructs a new array where the value of each element is speceified
	 * by the given array of floats
	 */
	public PDFArray(final float[] values) {
		_v = new Vector(values.length);
		for (int i=0;i<values.length;i++) {
			put(i, PDFNumber.get(values[i]));
		}
	}
	

	/**
	 * Constructs a new array where the value of each element is speceified
	 * by the given array of doubles
	 */
	public PDFArray(final double[] values) {
		_v = new Vector(values.length);
		for (int i=0;i<values.length;i++) {
			put(i, PDFNumber.get(values[i]));
		}
	}
	
	
	public PDFArray(final PDFNumber a, final PDFNumber b) {
		_v = new Vector(2);
		add(a);
		add(b);
	}

	public PDFArray(final int a, final int b) {
		_v = new Vector(2);
		add(PDFInteger.getInstance(a));
		add(PDFInteger.getInstance(b));
	}
	
	/** 
	 * Creates a new array of 2 numbers
	 */
	public PDFArray(final double a, final double b) {
		_v = new Vector(2);
		put(PDFNumber.get(a));
		put(PDFNumber.get(b));
	}

	/**
	 * Creates a new array of 4 numbers
	 */
	public PDFArray(final double a, final double b, final double c, final double d) {
		_v = new Vector(4);
		add(PDFNumber.get(a));
		add(PDFNumber.get(b));
		add(PDFNumber.get(c));
		add(PDFNumber.get(d));
	}

	public PDFArray(final PDFNumber a, final PDFNumber b, final PDFNumber c, final PDFNumber d) {
		_v = new Vector(4);
		add(a);
		add(b);
		add(c);
		add(d);
	}

	/**
	 * Inserts at i and shifts later elements up, so i must be in 0..size(). A direct normal object
	 * whose parent is another container is cloned, so that container never sees this array's
	 * edits.
	 */
	public void put(int i, PDFObject o) {
		// Store either a reference or a copy
		// if already associated with a different object
		
		// If we already have a reference, use it
		if (o.isIndirect()) {
			o = ((PDFNormalObject) o).getReference();
		} else if (o instanceof PDFNormalObject) {
			// If the object is associated with a differient object
			// clone it. Only normal objects are cloned.
			// Other objects are assumed to be safe to share.
			PDFNormalObject obj = ((PDFNormalObject)o);
			// An object already parented by this array is kept as is, not cloned again.
			if (obj.parentObject!=null && obj.parentObject!=this) {
				try {
					o = obj = (PDFNormalObject)obj.clone();
				} catch (CloneNotSupportedException cantHappen) {
					throw new RuntimeException("This error did not happen "+cantHappen);
				}
			}
			
			obj.parentObject = this;
		}
		_v.insertElementAt(o, i);
		setModified(true);
	}
	
	/**
	 * Appends at the end.
	 */
	public void put(PDFObject o) {
		put(_v.size(), o);
	}
	
	
	public void add(int i, PDFObject o) {
		put(i, o);
	}
	
	public void add(PDFObject o) {
		put(o);
	}
	
	/**
	 * Overwrites slot i, so i must be below size(). The same reference and ownership rules as put
	 * apply.
	 */
	public void replace(int i, PDFObject o) {
		// Store either a reference or a copy
		// if already associated with a different object
		
		// If we already have a reference, use it
		if (o.isIndirect()) {
			o = ((PDFNormalObject) o).getReference();
		} else if (o instanceof PDFNormalObject) {
			// If the object is associated with a differient object
			// clone it. Only normal objects are cloned.
			// Other objects are assumed to be safe to share.
			PDFNormalObject obj = ((PDFNormalObject)o);
			if (obj.getParentObject()!=null && obj.getParentObject()!=this) {
				try {
					obj = (PDFNormalObject)obj.clone();
				} catch (CloneNotSupportedException cantHappen) {
					throw new RuntimeException("This error did not happen "+cantHappen);
				}
			}
			
			obj.setParentObject(this);
			o = obj;
		}
		
		// Marked modified only after the store, so a bad index throws without flagging a change.
		_v.setElementAt(o,i);
		setModified(true);
	}

	public int indexOf(PDFObject o) {
		return _v.indexOf(o);
	}
	
	public boolean contains(PDFObject o) {
		return _v.contains(o);
	}
	
	public Enumeration elements() {
		return new PDFArrayEnumeration();
	}

	/**
	 * Reads size() on every call, so removals made while enumerating end the walk early rather
	 * than failing. Elements are resolved through get.
	 */
	private class PDFArrayEnumeration implements Enumeration {
		int index = 0;
		public PDFArrayEnumeration() {
		}
	
		public boolean hasMoreElements() {
			return index < size();
		}
		
		public Object nextElement() {
			return get(index++);
		}
	}
	
	
	/**
	 * References are resolved, so callers see the target object rather than the PDFReference.
	 */
	public PDFObject get(int i) throws ArrayIndexOutOfBoundsException {
		PDFObject result = (PDFObject) _v.elementAt(i);
		if (result instanceof PDFReference) {
			result = ((PDFReference)result).resolve(); 
		}
		 
		return result;
	}
	
	/**
	 * Return an element of the array, without dereferencing it
	 */
	public PDFObject getImediate(int i) throws ArrayIndexOutOfBoundsException {
		return (PDFObject) _v.elementAt(i);
	}
	
	public void remove(PDFObject o) {
		setModified(true);
		_v.removeElement(o);
	}
	
	public void removeElementAt(int i) {
		setModified(true);
		_v.removeElementAt(i);
	}
	
	public int size() {
		return _v.size();
	}
	
	public void removeAllElements() {
		setModified(true);
		_v.removeAllElements();
	}
	
	/**
	 * Writes one element per line between the brackets. The result is the sum of what each write
	 * call reports.
	 */
	public long writeTo(OutputStream os) throws IOException {
		long z = writeln(os, "[");
		int size = _v.size();
		for (int x=0;x<size;x++) {
			PDFObject o = (PDFObject)_v.elementAt(x);
			// Streams may only appear through a reference, never written inline.
			if (o instanceof PDFStream) {
				throw new RuntimeException("Assertion failed: Stream is direct object");
			}
			z += o.writeTo(os);
			z += writeln(os, "");
		}
		z += write(os, "]");
		return z;
	}
	
	/**
	 * Elements are copied via getImediate, so references stay references. Direct normal objects
	 * are cloned by put because their parent is this array, not the copy.
	 */
	public Object clone() throws CloneNotSupportedException {
		return new PDFArray(this);
	}
	
	/**
	 * Create a copy of the object and its sub objects.
	 */
	public PDFObject copy(ObjectTable table) {
		// Deep copy, element by element, using each element's own copy against the table.
		// References are not resolved first.
		PDFArray a = new PDFArray(size());
		for (int i=0;i<size();i++) {
			a.put(i, getImediate(i).copy(table));	
		}
		return a;
	}

	public PDFObject copy(Hashtable map) {
		PDFArray a = new PDFArray(size());
		for (int i=0;i<size();i++) {
			a.put(i, getImediate(i).copy(map));	
		}
		return a;
	}
	
	
	/**
	 * Returns a new reference to this array if it is longer than the
	 * configured indirect array length, otherwise the array itself.
	 */
	public PDFObject normalizeIndirection(PDF pdf) throws PDFException {
		// Only strictly longer arrays become indirect. With a limit of 4, five elements give a
		// reference and four stay inline.
		if (size()>PDFLibConfig.getIndirectArrayLength()) {
			return pdf.createNewReference(this);
		} else {
			return this;
		}
	}
	
	
	/**
	 * A one element array hashes similar to its single element.
	 */
	public int hashCode() {
		// Null elements only shift the hash. Hashes 5 and 7 give 5*37+7 = 192. A single element
		// gives 0*37+h = h.
		int size = _v.size();
		int h = 0;
		for (int i=0;i< size;i++) {
			final PDFObject o = getImediate(i);
			if (o==null) {
				h*=37;
			} else {
				h=h*37+o.hashCode();
			}
		}
		return h;
	}
	
	public boolean equals(Object o) {
		if (o instanceof PDFArray) {
			PDFArray other = (PDFArray)o;
			// If arrays disagree on size, they can't be the same
			if (this.size()!=other.size()) {
				return false;
			}
			// If any elements are different they differ
			for (int i=0;i < other.size();i++) {
				// Compares unresolved elements, so each pair is compared as stored.
				if (!this.getImediate(i).equals(other.getImediate(i))) {
					return false;
				}
			}
			
			// We're here, so they must be the same
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Every element must resolve to a PDFNumber, otherwise the cast throws ClassCastException.
	 */
	public double[] getDoubleArray() {
		int s = size();
		double[] result = new double[s];
		for (int i=0;i < s; i++) {
			PDFNumber n = (PDFNumber)get(i);
			result[i] = n.getDouble();
		}
		return result;
	}
	
	/**
	 * True when the array is pairs of 0 and 1, such as [0 1 0 1]. An odd length is false and an
	 * empty array is true.
	 */
	public boolean isDefaultDecode() {
		int s = size();
		if (s%2==1) {
			return false;
		}
		for (int i=0;i < s; i+=2) {
			PDFObject o1 = get(i);
			if (!(o1 instanceof PDFNumber)) {
				return false;
			}
			
			PDFObject o2 = get(i+1);
			if (!(o2 instanceof PDFNumber)) {
				return false;
			}
			
			PDFNumber n1 = (PDFNumber)o1;
			if (!n1.isZero())
				return false;
			
			PDFNumber n2 = (PDFNumber)o2;
			if (!n2.isOne())
				return false;
		}
		
		return true;
	}
	
	/**
	 * Prints whether two arrays built from equal elements compare equal in both directions.
	 */
	public static void main(String[] args) {
		PDFArray a1 = new PDFArray();
		PDFArray a2 = new PDFArray();
		
		a1.put(PDFInteger.getInstance(1L));
		a1.put(new PDFReal(1.23));
		a1.put(new PDFReal(3.5));
		
		a2.put(PDFInteger.getInstance(1L));
		a2.put(new PDFReal(1.23));
		a2.put(new PDFReal(3.5));
		
		System.err.println("Arrays tested equal = "+(a1.equals(a2)));
		System.err.println("Arrays tested equal(reverse) = "+(a2.equals(a1)));
	}
	
}
