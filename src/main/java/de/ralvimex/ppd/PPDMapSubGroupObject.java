package de.ralvimex.ppd;

import de.ralvimex.std.debug.Trace;

import java.io.IOException;

/**
 * Like PPDMapMultipleObject PPDMapSubGroupObject is also a generic class.
 * It can handle all sub group constructs by registering one required
 * group close keyword when parsing.
 * THIS CLASS MUST ALWAYS BE USED TOGETHER WITH GroupKeywordComparer !!!!
 */
public class PPDMapSubGroupObject extends PPDMapGroupObject {

    private static String rcsID = "$Id: PPDMapSubGroupObject.java,v 1.9 2000-07-12 16:14:18 dev Exp $";
    /**
     * Shared by all instances rather than kept per object. It counts the sub group parses now in
     * progress, so each nested sub group raises it by one level.
     */
    private static int nestingLevel = 0;

    /**
     * Standard constructor.
     *
     * @param  line supplies the line number.
     * @param  isIncluded
     * @param  mainKeyword supplies the main keyword string identifying this map
     *         entry.
     * @param  options -
     * @param  optionValue -
     */
    public PPDMapSubGroupObject(
        int line,
        boolean isIncluded,
        String mainKeyword,
        PPDMap options,
        String optionValue,
        String optionTranslation) {

        super(line, isIncluded, mainKeyword, options, optionValue, optionTranslation);
    }

    /**
     * Used during parsing.
     */
    public PPDMapSubGroupObject() {
        super();
    }

    /**
     * Parses a PPDMapSubGroupObject.
     *
     * @param  keyword supplies the keyword string.
     * @param  map supplies the map where the new entry or subentry will be placed.
     * @param  mediator supplies methods to parse the PPD file.
     *
     * @throws java.io.IOException, PPDException
     */
    public void parse(
        String keyword, PPDMap map, PPD_Mediator mediator)
        throws IOException, PPDException {

        Trace.methodIn("PPDMapSubGroupObject.parse");
        // Raised before the nested parse and lowered only after it returns normally. If the parse
        // throws, the count stays raised until newPPD sets it back to zero.
        nestingLevel++;
        /*__ Get the line */
        line = mediator.getScanner().getLineNumber();

        /*__ Store the main keyword */
        mainKeyword = keyword;

        /*_ Get the option */
        option = mediator.getScanner().getString();
        Trace.traceln("option", option);

        /*__ Parse options inside group */
        GroupKeywordComparer comparer = 
            new GroupKeywordComparer("CloseSubGroup", option.value);

        // The nested parser reads from the outer scanner's reader and is handed the comparer. The
        // comparer ends the nested parse at the CloseSubGroup keyword that matches this option
        // value. It can only receive p's own scanner once p has been constructed.
        PPD p = new PPD(
            mediator.getScanner().getReader(), 
            mediator.getErrorHandler(), comparer, mediator.getExiter(), false);
        
        /*__
            The end of sub group condition.
         */
        comparer.setTokener(p.getMediator().getScanner());

        // Fills p.PPDTree with the entries found inside the group. These become this object's
        // options.
        p.parse();

        /*__ Store the options */
        options = p.PPDTree;
        Trace.traceln("options", options);

        /*__ Store the object */
        map.put(keyword, this);
        nestingLevel--;
        Trace.methodOut("PPDMapSubGroupObject.parse");
    }

    /**
     * Called once per PPD file.
     */
    public void newPPD() {
        // Resets the static counter for each file, so a count left over from an earlier file does
        // not carry into the next one.
        nestingLevel = 0;
    }
}
