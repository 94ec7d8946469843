package de.ralvimex.ppd;

import de.ralvimex.std.debug.Trace;

import java.io.IOException;

/**
 * Groups every line of one main keyword that carries two option keywords. Each line becomes a
 * PPDMapTripleOptionOptionObject, keyed by its first option value.
 */
public class PPDMapTripleOptionOptionMultipleObject
    extends PPDMapMultipleObject {

    private static String rcsID = "$Id: PPDMapTripleOptionOptionMultipleObject.java,v 1.4 2000-07-12 16:14:18 dev Exp $";

    public PPDMapTripleOptionOptionMultipleObject(
        int line,
        boolean isIncluded,
        String mainKeyword,
        PPDMap options) {

        super(line, isIncluded, mainKeyword, options);
    }

    public PPDMapTripleOptionOptionMultipleObject() {
        super();
    }

    /**
     * Parses a PPDMapTripleOptionOptionMultipleObject.
     *
     * @param  keyword supplies the keyword string.
     * @param  map    supplies the map where the new entry or subentry will be placed.
     * @param  mediator supplies methods to parse the PPD file.
     *
     * @throws java.io.IOException, PPDException
     */
    public void parse(String keyword, PPDMap map, PPD_Mediator mediator)
        throws IOException, PPDException {

        Trace.methodIn("PPDMapTripleOptionOptionMultipleObject.parse");
        PPDScanner tokener = mediator.getScanner();

        /*__ Get the line */
        line = tokener.getLineNumber();

        /*__ Store the main keyword */
        mainKeyword = keyword;

        /*__ Store the option(s) */
        PPDString option_1 = tokener.getOptionKey(true);
        Trace.traceln("option_1", option_1);

        // Read right after option_1 from the same scanner, following line order. The flag passed
        // here differs from the one used for the first key.
        PPDString option_2 = tokener.getOptionKey(false);
        Trace.traceln("option_2", option_2);

        /* Search for previously parsed entries */
        PPDMapTripleOptionOptionMultipleObject root;

        // The first occurrence registers this object as the root. Later ones only add option
        // objects to it.
        if (map.containsKey(keyword)) {
            root = (PPDMapTripleOptionOptionMultipleObject) map.get(keyword);
        } else {
            root = this;
            map.put(keyword, this);
        }

        // The option object takes this call's line number and isIncluded even when it is added to
        // an earlier root.
        PPDMapTripleOptionOptionObject optionObject = 
            new PPDMapTripleOptionOptionObject(line, isIncluded, keyword, 
                option_1.value, option_1.translation, option_2.value, option_2.translation);

        // Keyed by option_1.value only. A later line with the same first option replaces the
        // earlier one, whatever its second option is.
        root.options.put(option_1.value, optionObject);
        Trace.methodOut("PPDMapTripleOptionOptionMultipleObject.parse");
    }
}
