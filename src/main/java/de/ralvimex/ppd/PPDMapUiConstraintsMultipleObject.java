/*
 * Builds and merges a four-level tree of UI constraint entries held in nested options maps. The
 * top object sits in a map under the main keyword; its options are keyed by the first option
 * keyword, the next level by the first option, the next by the second option keyword, and the last
 * level maps the second option to the parsed PPDMapUiConstraintsObject. parse adds one constraint
 * line to the tree, creating missing levels. merge folds a whole tree into another map's tree,
 * copying branches the target lacks and reporting leaves found in both.
 */
package de.ralvimex.ppd;

import java.util.Iterator;
import java.util.Map;

import java.io.IOException;

public class PPDMapUiConstraintsMultipleObject extends PPDMapMultipleObject {

	private static String rcsID = "$Id: PPDMapUiConstraintsMultipleObject.java,v 1.7 2000-07-12 16:14:18 dev Exp $";

	// class internal constructors
	// ===========================

	public PPDMapUiConstraintsMultipleObject(int line, boolean isIncluded, String mainKeyword, PPDMap options) {
		super(line, isIncluded, mainKeyword, options);
	}

	public PPDMapUiConstraintsMultipleObject() {
		super();
	}

	// PPD_TupleInterface
	// ==================

	/**
	 * Merges this four-level constraint tree into the entry of the given map,
	 * copying missing branches and reporting constraints defined twice.
	 */
	public void merge(Map map, PPD_Mediator mediator) throws PPDException {
		de.ralvimex.std.debug.Trace.methodIn("PPDMapUiConstraintsMultipleObject.merge");

		de.ralvimex.std.debug.Trace.traceln("this", this);
		de.ralvimex.std.debug.Trace.traceln("map", map);
		de.ralvimex.std.debug.Trace.traceln("containsKey", map.containsKey(mainKeyword));
		de.ralvimex.std.debug.Trace.traceln("mainKeyword", mainKeyword);

		// With no entry yet under the main keyword, a copy of this tree is stored rather than this
		// object itself.
		if (map.containsKey(mainKeyword)) {
			PPDMapUiConstraintsMultipleObject root = (PPDMapUiConstraintsMultipleObject)map.get(mainKeyword);

			de.ralvimex.std.debug.Trace.traceln("root", root);
			de.ralvimex.std.debug.Trace.traceln("this.options.keySet()", this.options.keySet());
			de.ralvimex.std.debug.Trace.traceln("root.options.keySet()", root.options.keySet());

			// Level one, keyed by first option keywords: a key the target lacks gets a copy of the
			// whole subtree, otherwise the walk descends; the same pattern repeats for option_1,
			// optionKeyword_2 and option_2.
			Iterator itOptionKeyword_1 = this.options.keySet().iterator();

			while(itOptionKeyword_1.hasNext()) {
				Object kOptionKeyword_1 = itOptionKeyword_1.next();
				de.ralvimex.std.debug.Trace.traceln("kOptionKeyword_1", kOptionKeyword_1);

				if (root.options.containsKey(kOptionKeyword_1)) {

					PPDMapUiConstraintsMultipleObject optionKeyword_1This = (PPDMapUiConstraintsMultipleObject)this.options.get(kOptionKeyword_1);
					PPDMapUiConstraintsMultipleObject optionKeyword_1Root = (PPDMapUiConstraintsMultipleObject)root.options.get(kOptionKeyword_1);
					Iterator itOption_1 = optionKeyword_1This.options.keySet().iterator();

					de.ralvimex.std.debug.Trace.traceln("optionKeyword_1This.options.keySet()", optionKeyword_1This.options.keySet());
					de.ralvimex.std.debug.Trace.traceln("optionKeyword_1Root.options.keySet()", optionKeyword_1Root.options.keySet());

					while(itOption_1.hasNext()) {

						Object kOption_1 = itOption_1.next();
						de.ralvimex.std.debug.Trace.traceln("kOption_1", kOption_1);

						// Example: this holds A, x, B, y and the target holds A, x, B, z; the walk
						// descends through A, x and B, finds y missing and copies its leaf in,
						// leaving the target's B level with both y and z.
						if (optionKeyword_1Root.options.containsKey(kOption_1)) {

							PPDMapUiConstraintsMultipleObject option_1This = (PPDMapUiConstraintsMultipleObject)optionKeyword_1This.options.get(kOption_1);
							PPDMapUiConstraintsMultipleObject option_1Root = (PPDMapUiConstraintsMultipleObject)optionKeyword_1Root.options.get(kOption_1);
							Iterator itOptionKeyword_2 = option_1This.options.keySet().iterator();

							de.ralvimex.std.debug.Trace.traceln("option_1This.options.keySet()", option_1This.options.keySet());
							de.ralvimex.std.debug.Trace.traceln("option_1Root.options.keySet()", option_1Root.options.keySet());

							while(itOptionKeyword_2.hasNext()) {

								Object kOptionKeyword_2 = itOptionKeyword_2.next();
								de.ralvimex.std.debug.Trace.traceln("kOptionKeyword_2", kOptionKeyword_2);

								if (option_1Root.options.containsKey(kOptionKeyword_2)) {

									PPDMapUiConstraintsMultipleObject optionKeyword_2This = (PPDMapUiConstraintsMultipleObject)option_1This.options.get(kOptionKeyword_2);
									PPDMapUiConstraintsMultipleObject optionKeyword_2Root = (PPDMapUiConstraintsMultipleObject)option_1Root.options.get(kOptionKeyword_2);
									Iterator itOption_2 = optionKeyword_2This.options.keySet().iterator();

									de.ralvimex.std.debug.Trace.traceln("optionKeyword_2This.options.keySet()", optionKeyword_2This.options.keySet());
									de.ralvimex.std.debug.Trace.traceln("optionKeyword_2Root.options.keySet()", optionKeyword_2Root.options.keySet());

									while(itOption_2.hasNext()) {

										Object kOption_2 = itOption_2.next();
										de.ralvimex.std.debug.Trace.traceln("kOption_2", kOption_2);

										// Only a path matching on all four keys reaches here; the
										// error carries the scanner's current line, not the stored
										// line of either entry, plus the text of this tree's leaf,
										// and the target leaf is not replaced.
										if (optionKeyword_2Root.options.containsKey(kOption_2)) {
											mediator.getErrorHandler().handlePPDException(new PPDKeywordDefinedTwiceException("ppderror.keywordDefinedTwice", mediator.getScanner().getLineNumber(), new Object[]{optionKeyword_2This.options.get(kOption_2).toString()}));
										}	else	{
											// The innermost values are PPDMapUiConstraintsObject
											// leaves, hence a different cast from the three levels
											// above.
											optionKeyword_2Root.options.put(kOption_2, ((PPDMapUiConstraintsObject)optionKeyword_2This.options.get(kOption_2)).copy());
										}
									}

								}	else	{
									option_1Root.options.put(kOptionKeyword_2, ((PPDMapUiConstraintsMultipleObject)option_1This.options.get(kOptionKeyword_2)).copy());
								}
							}

						}	else	{
							optionKeyword_1Root.options.put(kOption_1, ((PPDMapUiConstraintsMultipleObject)optionKeyword_1This.options.get(kOption_1)).copy());
						}
					}

				}	else	{
					root.options.put(kOptionKeyword_1, ((PPDMapUiConstraintsMultipleObject)this.options.get(kOptionKeyword_1)).copy());
				}
			}

		}	else	{
			map.put(mainKeyword, this.copy());
		}

		de.ralvimex.std.debug.Trace.methodOut("PPDMapUiConstraintsMultipleObject.merge");
	}

	/**
	 * Reads one constraint line into a PPDMapUiConstraintsObject and hangs it into the tree under
	 * its four parts, so option keyword A, option x, option keyword B and option y end up at
	 * root.options[A].options[x].options[B].options[y].
	 */
	public void parse(String keyword, PPDMap map, PPD_Mediator mediator) throws IOException, PPDException {
		de.ralvimex.std.debug.Trace.methodIn("PPDMapUiConstraintsMultipleObject.parse");

		PPDMap t = new PPDMap();
		line	=	mediator.getScanner().getLineNumber();
		mainKeyword = keyword;

		PPDMapUiConstraintsObject optionObject = new PPDMapUiConstraintsObject();
		// Parsed into a scratch map so the leaf's own map.put does not overwrite the tree root in
		// the real map.
		optionObject.parse(keyword, t, mediator);

		de.ralvimex.std.debug.Trace.traceln("optionObject", optionObject);

		PPDMapUiConstraintsMultipleObject root;

		// The first constraint for a keyword makes this object the root; later calls add to that
		// root and this instance stays out of the map.
		if (map.containsKey(keyword)) {
			root = (PPDMapUiConstraintsMultipleObject)map.get(keyword);
		}	else	{
			root = this;
			map.put(keyword, this);
		}

		PPDMapUiConstraintsMultipleObject level1;

		if (root.options.containsKey(optionObject.optionKeyword_1)) {
			level1 =  (PPDMapUiConstraintsMultipleObject)root.options.get(optionObject.optionKeyword_1);
		}	else	{
			// A missing level is created with the current line, this object's isIncluded flag, and
			// the key it is stored under as its mainKeyword.
			level1 = new PPDMapUiConstraintsMultipleObject(line, isIncluded, optionObject.optionKeyword_1, new PPDMap());
			root.options.put(optionObject.optionKeyword_1, level1);
		}

		PPDMapUiConstraintsMultipleObject level2;

		if (level1.options.containsKey(optionObject.option_1)) {
			level2 = (PPDMapUiConstraintsMultipleObject)level1.options.get(optionObject.option_1);
		}	else	{
			level2 = new PPDMapUiConstraintsMultipleObject(line, isIncluded, optionObject.option_1, new PPDMap());
			level1.options.put(optionObject.option_1, level2);
		}

		PPDMapUiConstraintsMultipleObject level3;

		if (level2.options.containsKey(optionObject.optionKeyword_2)) {
			level3 = (PPDMapUiConstraintsMultipleObject)level2.options.get(optionObject.optionKeyword_2);
		}	else	{
			level3 = new PPDMapUiConstraintsMultipleObject(line, isIncluded, optionObject.optionKeyword_2, new PPDMap());
			level2.options.put(optionObject.optionKeyword_2, level3);
		}

		// A second constraint with the same four parts replaces the first here, whereas merge
		// reports such a duplicate through the error handler.
		level3.options.put(optionObject.option_2, optionObject);

		de.ralvimex.std.debug.Trace.methodOut("PPDMapUiConstraintsMultipleObject.parse");
	}
}
