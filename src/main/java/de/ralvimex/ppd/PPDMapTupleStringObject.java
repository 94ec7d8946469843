/*
 * Holds a single PPD entry whose value is a string with an optional translation, kept together as
 * the PPDString returned by the scanner's getString. parse records the current line and keyword
 * and stores the object in the map, replacing any entry under the same keyword.
 * PPDMapTupleStringMultipleObject uses this class to read each of its repeated entries. copy,
 * equals and toString add the string value to the PPDMapObject versions.
 */
package de.ralvimex.ppd;

import java.io.IOException;

public class PPDMapTupleStringObject extends PPDMapObject implements PPD_StringValueInterface {

	private final static String rcsID = "$Id: PPDMapTupleStringObject.java,v 1.5 2000-07-12 16:14:18 dev Exp $";

	public PPDString stringValue;

	// class internal constructors
	// ===========================

	public PPDMapTupleStringObject(int line, boolean isIncluded, String mainKeyword, String stringValue, String stringValueTranslation) {
		super(line, isIncluded, mainKeyword);

		this.stringValue = new PPDString(stringValue, stringValueTranslation);
	}

	/**
	 * An empty PPDString keeps equals and toString working before parse has filled the value.
	 */
	public PPDMapTupleStringObject() {
		stringValue 		= new PPDString();
	}

	// Object functions
	// ===============

	/**
	 * Returns a deep copy
	 */
	public PPDMapObject copy() {
		// The cast relies on super.copy returning an object of this runtime class; stringValue is
		// then rebuilt so the copy holds a new PPDString instance.
		PPDMapTupleStringObject p = (PPDMapTupleStringObject)super.copy();

		p.stringValue = new PPDString(p.stringValue);

		return p;
	}

	/**
	 *	Compares this object against the specified object.
	 */
	public boolean equals(Object anObject) {
		if (this == anObject) {
			return true;
		}

		if ((anObject != null) && (anObject instanceof PPDMapTupleStringObject)) {
			PPDMapTupleStringObject anotherMapObject = (PPDMapTupleStringObject)anObject;

			return super.equals(anotherMapObject) &&
						 anotherMapObject.stringValue.equals(stringValue);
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
		s.append(stringValue);
		s.append(")");

		return s.toString();
	}

	// PPD_TupleInterface
	// ==================

	public void parse(String keyword, PPDMap map, PPD_Mediator mediator) throws IOException, PPDException {
		line			 	= mediator.getScanner().getLineNumber();
		mainKeyword = keyword;

		stringValue = mediator.getScanner().getString();

		map.put(keyword, this);
	}

	// PPD_StringValueInterface
	// ========================

	public PPDString getStringValue() {
		return stringValue;
	}
}
