/*
 * Collects repeated string-valued PPD entries sharing one keyword under a single root object. Each
 * parse reads one PPDMapTupleStringObject and files it in the root's options under the string's
 * plain value; the first call for a keyword makes this object the root.
 */
package de.ralvimex.ppd;

import java.io.IOException;

public class PPDMapTupleStringMultipleObject extends PPDMapMultipleObject {

	private static String rcsID = "$Id: PPDMapTupleStringMultipleObject.java,v 1.4 2000-07-12 16:14:18 dev Exp $";

	// class internal constructors
	// ===========================

	public PPDMapTupleStringMultipleObject(int line, boolean isIncluded, String mainKeyword, PPDMap options) {
		super(line, isIncluded, mainKeyword, options);
	}

	public PPDMapTupleStringMultipleObject() {
		super();
	}

	// PPD_TupleInterface
	// ==================

	public void parse(String keyword, PPDMap map, PPD_Mediator mediator) throws IOException, PPDException {
		de.ralvimex.std.debug.Trace.methodIn("PPDMapTupleStringMultipleObject.parse");

		line			 	= mediator.getScanner().getLineNumber();
		mainKeyword = keyword;

		PPDMapTupleStringObject optionObject = new PPDMapTupleStringObject();
		PPDMap t = new PPDMap();

		// The option parses into a scratch map so its own map.put does not replace the root entry
		// in the real map.
		optionObject.parse(keyword, t, mediator);

		PPDMapTupleStringMultipleObject root;

		if (map.containsKey(keyword)) {
			root = (PPDMapTupleStringMultipleObject)map.get(keyword);
		} else {
			root = this;
			map.put(keyword, this);
		}

		// Keyed by the plain value, not the translation; a repeated value replaces the earlier
		// option.
		root.options.put(optionObject.stringValue.value, optionObject);

		de.ralvimex.std.debug.Trace.methodOut("PPDMapTupleStringMultipleObject.parse");
	}
}
