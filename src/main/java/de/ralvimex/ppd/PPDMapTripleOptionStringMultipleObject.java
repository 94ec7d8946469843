package de.ralvimex.ppd;

import de.ralvimex.std.debug.Trace;

import java.io.IOException;

/**
 * Groups every line of one main keyword that carries an option and a string value. Each line
 * becomes a PPDMapTripleOptionStringObject, keyed by its option value.
 */
public class PPDMapTripleOptionStringMultipleObject
    extends PPDMapMultipleObject {

    private static String rcsID = "$Id: PPDMapTripleOptionStringMultipleObject.java,v 1.4 2000-07-12 16:14:18 dev Exp $";

    public PPDMapTripleOptionStringMultipleObject(
        int line,
        boolean isIncluded,
        String mainKeyword,
        PPDMap options) {

        super(line, isIncluded, mainKeyword, options);
    }

    public PPDMapTripleOptionStringMultipleObject() {
        super();
    }

    /**
     * Parses a PPDMapTripleOptionStringMultipleObject.
     *
     * @param  keyword supplies the keyword string.
     * @param  map supplies the map where the new entry or subentry will be placed.
     * @param  mediator supplies methods to parse the PPD file.
     *
     * @throws java.io.IOException, PPDException
     */
    public void parse(String keyword, PPDMap map, PPD_Mediator mediator)
        throws IOException, PPDException {

        Trace.methodIn("PPDMapTripleOptionStringMultipleObject.parse");
        PPDScanner tokener = mediator.getScanner();

        /*__ Get the line */
        line = tokener.getLineNumber();

        /*__ Store the main keyword */
        mainKeyword = keyword;

        /*__ Store the option and string value */
        PPDString option = tokener.getOptionKey(true);
        Trace.traceln("option", option);

        // The string value follows the option key on the line. Its value and translation are both
        // passed to the option object.
        PPDString stringValue = tokener.getString();
        Trace.traceln("stringValue", stringValue);

        /* Search for previously parsed entries */
        PPDMapTripleOptionStringMultipleObject root;
        // The first occurrence registers this object as the root. Later ones only add option
        // objects to it. The cast fails if another object type already holds the keyword.
        if (map.containsKey(keyword)) {
            root = (PPDMapTripleOptionStringMultipleObject) map.get(keyword);
        } else {
            root = this;
            map.put(keyword, this);
        }

        PPDMapTripleOptionStringObject optionObject = 
            new PPDMapTripleOptionStringObject(line, isIncluded, keyword, 
                option.value, option.translation, stringValue.value, 
                stringValue.translation);
        // A later line with the same option value replaces the earlier option object.
        root.options.put(option.value, optionObject);
        Trace.methodOut("PPDMapTripleOptionStringMultipleObject.parse");
    }
}
