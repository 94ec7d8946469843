package de.ralvimex.ppd;

import de.ralvimex.std.debug.Trace;

import java.io.IOException;

/**
 * Groups every line of one main keyword that carries an option and a quoted value. Each line
 * becomes a PPDMapTripleOptionQuotedObject, keyed by its option value.
 */
public class PPDMapTripleOptionQuotedMultipleObject
    extends PPDMapMultipleObject {

    public PPDMapTripleOptionQuotedMultipleObject(
        int line,
        boolean isIncluded,
        String mainKeyword,
        PPDMap options) {

        super(line, isIncluded, mainKeyword, options);
    }

    public PPDMapTripleOptionQuotedMultipleObject() {
        super();
    }

    /**
     * Parses a PPDMapTripleOptionQuotedMultipleObject.
     *
     * @param keyword supplies the keyword string.
     * @param map    supplies the map where the new entry or subentry will be placed.
     * @param mediator supplies methods to parse the PPD file.
     *
     * @throws java.io.IOException, PPDException
     */
    public void parse(String keyword, PPDMap map, PPD_Mediator mediator)
        throws IOException, PPDException {

        Trace.methodIn(
            "PPDMapTripleOptionQuotedMultipleObject.parse");
        PPDScanner tokener = mediator.getScanner();

        /*__ Get the line */
        line = tokener.getLineNumber();

        /*__ Store the main keyword */
        mainKeyword = keyword;

        /*__ Store the option and quoted value */
        PPDString option = tokener.getOptionKey(true);
        Trace.traceln("option", option);

        String quotedValueRaw = tokener.getQuotedValue();
        Trace.traceln("quotedValueRaw", quotedValueRaw);

        // Both forms are passed on to the option object: the raw text exactly as read and its
        // translation.
        String quotedValue = tokener.translateQuotedValue(quotedValueRaw);

        /*__ Search for previously parsed entries */
        PPDMapTripleOptionQuotedMultipleObject root;

        // The first occurrence registers this object as the root. Later ones only add option
        // objects to it. The cast fails if another object type already holds the keyword.
        if (map.containsKey(keyword)) {
            root = (PPDMapTripleOptionQuotedMultipleObject) map.get(keyword);
        } else {
            root = this;
            map.put(keyword, this);
        }

        PPDMapTripleOptionQuotedObject optionObject = 
            new PPDMapTripleOptionQuotedObject(line, isIncluded, keyword, 
                option.value, option.translation, quotedValue, quotedValueRaw);
        // A later line with the same option value replaces the earlier option object.
        root.options.put(option.value, optionObject);
        Trace.methodOut("PPDMapTripleOptionQuotedMultipleObject.parse");
    }
}
