/*
 * Collects repeated PPD entries that share one keyword and carry a quoted value. The first parse
 * for a keyword stores this object in the map as the root. Later parses find that root and only
 * add to its options a PPDMapTupleQuotedObject holding both the translated and the raw text, keyed
 * by the raw quoted value.
 */
package de.ralvimex.ppd;

import java.io.IOException;

public class PPDMapTupleQuotedMultipleObject extends PPDMapMultipleObject {

	private static String rcsID = "$Id: PPDMapTupleQuotedMultipleObject.java,v 1.4 2000-07-12 16:14:18 dev Exp $";

	// class internal constructors
	// ===========================

	public PPDMapTupleQuotedMultipleObject(int line, boolean isIncluded, String mainKeyword, PPDMap options) {
		super(line, isIncluded, mainKeyword, options);
	}

	public PPDMapTupleQuotedMultipleObject() {
		super();
	}

	// PPD_TupleInterface
	// ==================

	public void parse(String keyword, PPDMap map, PPD_Mediator mediator) throws IOException, PPDException {
		de.ralvimex.std.debug.Trace.methodIn("PPDMapTupleQuotedMultipleObject.parse");

		line			 	= mediator.getScanner().getLineNumber();
		mainKeyword = keyword;

		String quotedValueRaw = mediator.getScanner().getQuotedValue();
		de.ralvimex.std.debug.Trace.traceln("quotedValueRaw", quotedValueRaw);

		PPDMapTupleQuotedMultipleObject root;

		// When the keyword was seen before, this instance itself is not stored; only the existing
		// root gains the new option.
		if (map.containsKey(keyword)) {
			root = (PPDMapTupleQuotedMultipleObject)map.get(keyword);
		} else {
			root = this;
			map.put(keyword, this);
		}

		PPDMapTupleQuotedObject optionObject = new PPDMapTupleQuotedObject(line,
																															isIncluded,
																															keyword,
																															mediator.getScanner().translateQuotedValue(quotedValueRaw),
																															quotedValueRaw);

		// Keyed by the raw text, so two entries with the same raw quoted value leave only the
		// later one.
		root.options.put(quotedValueRaw, optionObject);

		de.ralvimex.std.debug.Trace.methodOut("PPDMapTupleQuotedMultipleObject.parse");
	}
}
