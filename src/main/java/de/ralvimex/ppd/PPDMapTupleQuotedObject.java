/*
 * Holds a single PPD entry whose value is a quoted string, keeping both the raw text from the
 * scanner and the translated form produced by the scanner's translateQuotedValue. parse reads the
 * raw value first, derives the translated one from it, and stores the object in the map under its
 * keyword, replacing an earlier entry with that key. getInvocationValue hands out the translated
 * form, not the raw one.
 */
package de.ralvimex.ppd;

import java.io.IOException;

public class PPDMapTupleQuotedObject extends PPDMapObject implements PPD_InvocationValueInterface {

	private final static String rcsID = "$Id: PPDMapTupleQuotedObject.java,v 1.5 2000-07-12 16:14:18 dev Exp $";

	public String quotedValue;
	public String quotedValueRaw;

	// class internal constructors
	// ===========================

	public PPDMapTupleQuotedObject(int line, boolean isIncluded, String mainKeyword, String quotedValue, String quotedValueRaw) {
		super(line, isIncluded, mainKeyword);

		this.quotedValueRaw = quotedValueRaw;
		this.quotedValue 		= quotedValue;
	}

	/**
	 * Empty strings instead of null let equals and toString work on an object that was never
	 * parsed.
	 */
	public PPDMapTupleQuotedObject() {
		quotedValue 		= new String();
		quotedValueRaw	= new String();
	}

	// Object fuctions
	// ===============

	/**
	 *	Compares this object against the specified object.
	 */
	public boolean equals(Object anObject) {
		if (this == anObject) {
			return true;
		}

		if ((anObject != null) && (anObject instanceof PPDMapTupleQuotedObject)) {
			PPDMapTupleQuotedObject anotherMapObject = (PPDMapTupleQuotedObject)anObject;

			// Both forms must match, so two entries with the same translation but different raw
			// text are not equal.
			return super.equals(anotherMapObject) &&
						 anotherMapObject.quotedValue.equals(quotedValue) &&
						 anotherMapObject.quotedValueRaw.equals(quotedValueRaw);
		} else {
			return false;
		}
	}

	/**
	 * Output has the shape "(class:line;isIncluded:mainKeyword;quotedValue)quotedValueRaw)".
	 */
	public String toString() {
		StringBuffer s = new StringBuffer(128);
		s.append("("); s.append(this.getClass().getName());
		s.append(":");
		s.append(line); s.append(";");
		s.append(isIncluded); s.append(":");
		s.append(mainKeyword); s.append(";");
		s.append(quotedValue);
		s.append(")");
		s.append(quotedValueRaw);
		s.append(")");

		return s.toString();
	}

	// PPD_TupleInterface
	// ==================

	public void parse(String keyword, PPDMap map, PPD_Mediator mediator) throws IOException, PPDException {
		line			 	= mediator.getScanner().getLineNumber();
		mainKeyword = keyword;

		quotedValueRaw 	= mediator.getScanner().getQuotedValue();
		// Must follow the read above, because the translation is computed from the raw value just
		// obtained.
		quotedValue			= mediator.getScanner().translateQuotedValue(quotedValueRaw);

		map.put(keyword, this);
	}

	// PPD_InvocationValueInterface
	// ============================

	public String getInvocationValue() {
		return quotedValue;
	}
}
