package de.ralvimex.ppd;

import de.ralvimex.std.debug.Trace;

import java.io.IOException;

/*
 * The PPDMapTupleOptionMultipleObject class stores a main keyword.
 * This class implements the following generic handlings for multiple
 * keyword constructs:
 *   1. One option 
 *     e.g.: *ColorModel: True
 */
public class PPDMapTupleOptionMultipleObject
    extends PPDMapMultipleObject {

    private static String rcsID = "$Id: PPDMapTupleOptionMultipleObject.java,v 1.4 2000-07-12 16:14:18 dev Exp $";

    public PPDMapTupleOptionMultipleObject(
        int line,
        boolean isIncluded,
        String mainKeyword,
        PPDMap options) {
        super(line, isIncluded, mainKeyword, options);
    }

    public PPDMapTupleOptionMultipleObject() {
        super();
    }

    /**
     * Parses a PPDMapTupleOptionMultipleObject.
     *
     * @param keyword supplies the keyword string.
     * @param map    supplies the map where the new entry or subentry will be placed.
     * @param mediator supplies methods to parse the PPD file.
     *
     * @throws java.io.IOException, PPDException
     */
    public void parse(String keyword, PPDMap map, PPD_Mediator mediator)
        throws IOException, PPDException {

        Trace.methodIn("PPDMapTupleOptionMultipleObject.parse");
        /*__ Get the line */
        line = mediator.getScanner().getLineNumber();

        /*__ Store the main keyword */
        mainKeyword = keyword;

        /*__ Store the option */
        PPDString option = mediator.getScanner().getOptionKey(true);
        // Only the option key follows the main keyword on these lines. No value is read.
        Trace.traceln("option", option);

        /*__ Search for previously parsed entries */
        PPDMapTupleOptionMultipleObject root;

        // The first occurrence registers this object as the root, and later ones only add to it.
        // For example, two lines of one keyword with options A and B leave a single map entry
        // whose options hold A and B.
        if (map.containsKey(keyword)) {
            root = (PPDMapTupleOptionMultipleObject) map.get(keyword);
        } else {
            root = this;
            map.put(keyword, this);
        }

        // The option object takes this call's line number and isIncluded even when it is added to
        // an earlier root.
        PPDMapTupleOptionObject optionObject = 
            new PPDMapTupleOptionObject(line, isIncluded, keyword, option.value, option.translation);
        // A later line with the same option value replaces the earlier option object.
        root.options.put(option.value, optionObject);
        Trace.methodOut("PPDMapTupleOptionMultipleObject.parse");
    }
}
