package de.ralvimex.ppd;

import de.ralvimex.std.debug.Trace;

import java.io.IOException;

/**
 * Collects every occurrence of one main keyword under a single map entry. Each occurrence adds an
 * option object to options, keyed by its option value.
 */
public class PPDMapTripleOptionInvocationMultipleObject
    extends PPDMapMultipleObject {

    private static String rcsID = "$Id: PPDMapTripleOptionInvocationMultipleObject.java,v 1.5 2000-07-12 16:14:18 dev Exp $";

    public PPDMapTripleOptionInvocationMultipleObject(
        int line,
        boolean isIncluded,
        String mainKeyword,
        PPDMap options) {

        super(line, isIncluded, mainKeyword, options);
    }

    public PPDMapTripleOptionInvocationMultipleObject() {
        super();
    }

    /**
     * Parses a PPDMapTripleOptionInvocationMultipleObject.
     *
     * @param  keyword supplies the keyword string.
     * @param  map    supplies the map where the new entry or subentry will be placed.
     * @param  mediator supplies methods to parse the PPD file.
     *
     * @throws java.io.IOException, PPDException
     */
    public void parse(String keyword, PPDMap map, PPD_Mediator mediator)
        throws IOException, PPDException {

        Trace.methodIn(
            "PPDMapTripleOptionInvocationMultipleObject.parse");
        PPDMap t = new PPDMap();

        /*__ Get the line */
        line = mediator.getScanner().getLineNumber();

        /*__ Store the main keyword */
        mainKeyword = keyword;

        /*__ Parse the option and its invocation value into t */
        PPDMapTripleOptionInvocationObject optionObject = 
            new PPDMapTripleOptionInvocationObject();
        // The local map t only receives the option object's own entry and is not used afterwards.
        // Only optionObject is kept.
        optionObject.parse(keyword, t, mediator);
        Trace.traceln("optionObject", optionObject);

        /*__ Search for previously parsed entries and store option */
        PPDMapTripleOptionInvocationMultipleObject root;

        // The first occurrence of a keyword stores this object as the root. Later occurrences add
        // to that root, and this instance is not stored. The cast fails if an object of another
        // type already holds the keyword.
        if (map.containsKey(keyword)) {
            root = (PPDMapTripleOptionInvocationMultipleObject) map.get(keyword);
        } else {
            root = this;
            map.put(keyword, this);
        }

        // A repeated option value replaces the earlier option object.
        root.options.put(optionObject.optionKeyword.value, optionObject);
        Trace.methodOut(
            "PPDMapTripleOptionInvocationMultipleObject.parse");
    }
}
