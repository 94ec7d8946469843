package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFInvalidObjectException;

/**
 * PDFPages is the mantle class for a pages dictionary.
 */
public class PDFPages extends PDFPagesNode {
	/* docs are inherited */
	public PDFPages() {
		// /Type /Pages is set up front so that isInstance recognises the new node.
		put(PDFName.TYPE, PDFName.PAGES);
	}

	/* docs are inherited */
	public PDFPages(PDFDictionary base) {
		super(base);
	}

	/**
	 * This method sets the kids array of this page node.
	 * 
	 * @param kids
	 *            The array of kids
	 */
	public void setKids(PDFArray kids) {
		put(PDFName.KIDS, kids);
	}

	/**
	 * This method sets the kids array of this page node.
	 * 
	 * @param kids
	 *            The array of kids, in form of a PDFReference
	 */
	public void setKids(PDFReference kids) {
		put(PDFName.KIDS, kids);
	}

	/**
	 * This method gets the array of kids of this page node.
	 */
	public PDFArray getKids() throws PDFInvalidObjectException {
		// A missing entry also fails here, because null is not a PDFArray.
		PDFObject kids = get(PDFName.KIDS);
		if (!(kids instanceof PDFArray))
			throw err("Kids are not an array");
		return (PDFArray) kids;
	}

	/**
	 * This method gets the kid of this page node.
	 * 
	 * @param n
	 *            The number of the kid to get (0..n-1)
	 */
	public PDFPagesNode getKid(int n) throws PDFInvalidObjectException {
		// n is zero based. Any kid that is not a pages node is rejected.
		PDFObject kid = getKids().get(n);
		if (!(kid instanceof PDFPagesNode))
			throw err("Kid " + n + " is not a pages node");
		return (PDFPagesNode) kid;
	}

	/**
	 * This method sets the count for this page node.
	 * 
	 * @param count
	 *            The count of pages below this node.
	 */
	public void setCount(PDFInteger count) {
		put(PDFName.COUNT, count);
	}

	/**
	 * This method gets the count for this page node.
	 */
	public PDFInteger getCount() throws PDFInvalidObjectException {
		// Returns null when /Count is absent. A value of another type throws ClassCastException.
		return (PDFInteger) get(PDFName.COUNT);
	}

	/**
	 * Tests if the specified object can be converted into a PDFPages
	 * object.
	 * 
	 * @return true if the specified object can be converted into a PDFPages
	 *         object, false otherwise.
	 */
	public static boolean isInstance(PDFObject object) {
		if (!(object instanceof PDFDictionary))
			return false;

		PDFDictionary dictionary = (PDFDictionary) object;

		PDFObject type = dictionary.get(PDFName.TYPE);

		if (type == null)
			return false;
		if (!(type instanceof PDFName))
			return false;
		// Only /Type /Pages qualifies. Other types, such as /Page, are rejected.
		if (!type.equals(PDFName.PAGES))
			return false;

		return true;
	}

	/**
	 * Creates a PDFPages instance out of the specified PDF object
	 * which must be an instance of PDFDictionary.
	 * 
	 * @param object
	 *            object A PDF object that is an instance of PDFDictionary.
	 * @return A new PDFPages instance.
	 * @throws PDFInvalidObjectException
	 *             if object is not an instance of PDFDictionary.
	 */
	public static PDFPages getInstance(PDFObject object)
			throws PDFInvalidObjectException {

		// An existing PDFPages is returned as is, not copied. Anything else is wrapped as a
		// dictionary.
		if (object instanceof PDFPages)
			return (PDFPages) object;
		else
			return new PDFPages((PDFDictionary) object);
	}

	/*
	 * Comment inherited.
	 */
	public Object clone() throws CloneNotSupportedException {
		// The clone wraps this node as its base dictionary.
		return new PDFPages(this);
	}
}
