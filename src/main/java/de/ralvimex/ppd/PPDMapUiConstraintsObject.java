/*
 * Holds one UI constraint entry: a main keyword plus four parts, namely the first option keyword,
 * an optional first option, the second option keyword and an optional second option. parse reads
 * the first keyword from the scanner, then splits the following string on whitespace with a small
 * state machine, and stores the object in the map under the main keyword.
 * PPDMapUiConstraintsMultipleObject uses the four parts as the keys of its tree.
 */
package de.ralvimex.ppd;

import java.io.IOException;
import java.util.StringTokenizer;

public class PPDMapUiConstraintsObject extends PPDMapObject {

	private static String rcsID = "$Id: PPDMapUiConstraintsObject.java,v 1.6 2000-07-12 16:14:18 dev Exp $";

	public String optionKeyword_1;
	public String option_1;
	public String optionKeyword_2;
	public String option_2;

	// class internal constructors
	// ===========================

	public PPDMapUiConstraintsObject(int line, boolean isIncluded, String mainKeyword, String optionKeyword_1, String option_1, String optionKeyword_2, String option_2) {
		super(line, isIncluded, mainKeyword);

		this.optionKeyword_1 = optionKeyword_1;
		this.option_1					= option_1;
		this.optionKeyword_2 = optionKeyword_2;
		this.option_2 = option_2;
	}

	/**
	 * Options default to a fixed placeholder text rather than an empty string, so a constraint
	 * naming no option still gets a non-empty key in the tree; the keywords default to empty
	 * strings.
	 */
	public PPDMapUiConstraintsObject() {
		optionKeyword_1 = new String();
		option_1 				= new String("@ArtCom@Empty Option");
		optionKeyword_2 = new String();
		option_2				= new String("@ArtCom@Empty Option");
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

		if ((anObject != null) && (anObject instanceof PPDMapUiConstraintsObject)) {
			PPDMapUiConstraintsObject anotherMapObject = (PPDMapUiConstraintsObject)anObject;

			return super.equals(anotherMapObject) &&
						 anotherMapObject.optionKeyword_1.equals(optionKeyword_1) &&
						 anotherMapObject.option_1.equals(option_1) &&
						 anotherMapObject.optionKeyword_2.equals(optionKeyword_2) &&
						 anotherMapObject.option_2.equals(option_2);
		} else {
			return false;
		}
	}

	public String toString() {
		StringBuffer s = new StringBuffer(256);
		s.append("("); s.append(this.getClass().getName());
		s.append(":");
		s.append(line); s.append(";");
		s.append(isIncluded); s.append(":");
		s.append(mainKeyword); s.append(";");
		s.append(optionKeyword_1); s.append(";");
		s.append(option_1); s.append(";");
		s.append(optionKeyword_2); s.append(";");
		s.append(option_2);
		s.append(")");

		return s.toString();
	}

	// PPD_TupleInterface
	// ==================

	public void parse(String keyword, PPDMap map, PPD_Mediator mediator) throws IOException, PPDException {
		de.ralvimex.std.debug.Trace.methodIn("PPDMapUiConstraintsObject.parse");

		line	= mediator.getScanner().getLineNumber();
		mainKeyword = keyword;

		optionKeyword_1	= mediator.getScanner().getKeyword(false);

		String s = mediator.getScanner().getString().value;

		StringTokenizer st = new StringTokenizer(s);

		// numTokens is the state: 1 expects the first option or the second keyword, 2 the second
		// keyword or the second option, 3 the second option, and 4 ignores any further tokens.
		byte numTokens = 1;	
		while(st.hasMoreTokens()) {

			String t = st.nextToken();

			switch(numTokens) {
			// A token starting with an asterisk is a keyword, so here the first option was omitted
			// and control falls through to case 2, which takes the token as the second keyword.
			case 1: if (!t.startsWith("*")) {
								option_1 = t;
								numTokens = 2;
								continue;
							}
							// no option_1 given: the token is the second keyword
			case 2: if (t.startsWith("*")) {
								optionKeyword_2 = t.substring(1); // Strip * at begin
								numTokens = 3;
								continue;
							}
							// A plain token in state 2 means the second keyword is missing;
							// leaving the switch records the token as the second option.
							break;
			case 3:	break;
			default: continue;
			} // end of switch(numTokens)

			// Reached from states 2 and 3. Example: "x *B y" gives option_1 x, optionKeyword_2 B,
			// option_2 y; "*B" leaves both options at the placeholder; "x y" leaves
			// optionKeyword_2 empty and sets option_2 to y.
			option_2 = t;
			numTokens = 4;
		}

		map.put(keyword, this);

		de.ralvimex.std.debug.Trace.methodOut("PPDMapUiConstraintsObject.parse");
	}
}
