/*
 * Collects UI entries sharing one keyword under a single root and lifts nested multi-entries out
 * of them. Each parse reads a PPDMapUiObject into a scratch map and files it in the root's options
 * under its option keyword value. It then calls merge on every PPDMapMultipleObject inside that UI
 * object, passing the outer map. A nested PPDMapUiConstraintsMultipleObject, for instance, would
 * then join the constraint tree kept under its keyword in the outer map.
 */
package de.ralvimex.ppd;

import java.util.Iterator;

import java.io.IOException;

public class PPDMapUiMultipleObject extends PPDMapGroupMultipleObject {

	// class internal constructors
	// ===========================

	public PPDMapUiMultipleObject(int line, boolean isIncluded, String mainKeyword, PPDMap options) {
		super(line, isIncluded, mainKeyword, options);
	}

	public PPDMapUiMultipleObject() {
		super();
	}

	// PPD_TupleInterface
	// ==================

	public void parse(String keyword, PPDMap map, PPD_Mediator mediator) throws IOException, PPDException {
		de.ralvimex.std.debug.Trace.methodIn("PPDMapUiMultipleObject.parse");

		PPDMap t = new PPDMap();

		line			 	= mediator.getScanner().getLineNumber();
		mainKeyword = keyword;

		PPDMapUiObject optionObject = new PPDMapUiObject();

		// The scratch map keeps the UI object's own map.put from replacing the root entry in the
		// real map.
		optionObject.parse(keyword, t, mediator);

		de.ralvimex.std.debug.Trace.traceln("optionObject", optionObject);
		de.ralvimex.std.debug.Trace.traceln("map", map);
		de.ralvimex.std.debug.Trace.traceln("map.containsKey (" + keyword + ")", map.containsKey(keyword));

		PPDMapUiMultipleObject root;

		if (map.containsKey(keyword)) {
			root = (PPDMapUiMultipleObject)map.get(keyword);
		}	else	{
			root = this;
			map.put(keyword, this);
		}

		de.ralvimex.std.debug.Trace.traceln("optionObject.optionKeyword.value", optionObject.optionKeyword.value);

		// A repeated option keyword replaces the earlier UI object in the root.
		root.options.put(optionObject.optionKeyword.value, optionObject);

		de.ralvimex.std.debug.Trace.traceln("map", map);

		de.ralvimex.std.debug.Trace.traceln("optionObject.options", optionObject.options);
		Iterator i = optionObject.options.keySet().iterator();
		de.ralvimex.std.debug.Trace.traceln("optionObject.options.keySet()", optionObject.options.keySet());

		while(i.hasNext()) {

			PPDMapObject o = (PPDMapObject)optionObject.options.get(i.next());

			de.ralvimex.std.debug.Trace.traceln("o", o);
			de.ralvimex.std.debug.Trace.traceln("map", map);

			// Only nested multiple objects are merged; single entries stay inside the UI object,
			// and the merge goes into the outer map, not the root's options.
			if (o instanceof PPDMapMultipleObject) {

				PPDMapMultipleObject om = (PPDMapMultipleObject)o;

				de.ralvimex.std.debug.Trace.traceln("instanceof");

				om.merge(map, mediator);
			}
		}

		de.ralvimex.std.debug.Trace.traceln("root", root);

		de.ralvimex.std.debug.Trace.methodOut("PPDMapUiMultipleObject.parse");
	}
}
