/*
 * Represents one parsed PPD entry whose value is a single option keyword, stored with its
 * translation as a PPDString. parse records the scanner's current line and the keyword, reads the
 * option key from the scanner, and stores the object in the given map under that keyword. copy,
 * equals and toString add the option keyword to the PPDMapObject versions of these methods.
 */
package de.ralvimex.ppd;

import java.io.IOException;

public class PPDMapTupleOptionObject extends PPDMapObject implements PPD_OptionKeywordInterface {

	private static String rcsID = "$Id: PPDMapTupleOptionObject.java,v 1.6 2000-07-12 16:14:18 dev Exp $";

	public PPDString optionKeyword;

	// class internal constructors
	// ===========================

	public PPDMapTupleOptionObject(int line, boolean isIncluded, String mainKeyword, String optionKeyword, String optionKeywordTranslation) {
		super(line, isIncluded, mainKeyword);
		this.optionKeyword = new PPDString(optionKeyword, optionKeywordTranslation);
	}

	/**
	 * Starts with an empty PPDString so equals and toString have a non-null option keyword before
	 * parse fills it.
	 */
	public PPDMapTupleOptionObject() {
		optionKeyword = new PPDString();
	}

	// Object functions
	// ================

	/**
	 *	Returns a deep copy
	 */
	public PPDMapObject copy() {
		// The cast relies on super.copy returning an object of this runtime class; the option
		// keyword is then rebuilt from the copied value, so the copy ends up with a new PPDString
		// instance.
		PPDMapTupleOptionObject p = (PPDMapTupleOptionObject)super.copy();

		p.optionKeyword = new PPDString(p.optionKeyword);

		return p;
	}

	/**
	 *	Compares this object against the specified object.
	 */
	public boolean equals(Object anObject) {
		if (this == anObject) {
			return true;
		}

		if ((anObject != null) && (anObject instanceof PPDMapTupleOptionObject)) {
			PPDMapTupleOptionObject anotherMapObject = (PPDMapTupleOptionObject)anObject;

			// Equal only when the base fields match and both option keywords are equal by
			// PPDString.equals.
			return super.equals(anotherMapObject) &&
						 anotherMapObject.optionKeyword.equals(optionKeyword);
		} else {
			return false;
		}
	}

	public String toString() {
		StringBuffer s = new StringBuffer(128);
		s.append("("); s.append(this.getClass().getName());
		s.append(":");
		s.append(line); s.append(";");
		s.append(isIncluded); s.append(":");
		s.append(mainKeyword); s.append(";");
		s.append(optionKeyword);
		s.append(")");

		return s.toString();
	}

	// PPD_TupleInterface
	// ==================

	public void parse(String keyword, PPDMap map, PPD_Mediator mediator) throws IOException, PPDException {
		de.ralvimex.std.debug.Trace.methodIn("PPDMapTupleOptionObject.parse");

		line			 	= mediator.getScanner().getLineNumber();
		mainKeyword = keyword;

		optionKeyword = mediator.getScanner().getOptionKey(false);

		// A plain put, so a second entry with the same keyword replaces this one instead of being
		// collected as the Multiple classes do.
		map.put(keyword, this);

		de.ralvimex.std.debug.Trace.methodOut("PPDMapTupleOptionObject.parse");
	}

	// PPD_OptionKeywordInterface
	// ==========================

	public PPDString getOptionKeyword() {
		return optionKeyword;
	}
}
