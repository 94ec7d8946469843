package de.ralvimex.ppd;

import de.ralvimex.std.debug.Trace;

import java.io.IOException;

/**
 * An entry with a main keyword, one option keyword with its translation, and an invocation value.
 * The invocation value is exposed through PPD_InvocationValueInterface.
 */
public class PPDMapTripleOptionInvocationObject
    extends PPDMapTupleOptionObject
    implements PPD_InvocationValueInterface {

    private static String rcsID = "$Id: PPDMapTripleOptionInvocationObject.java,v 1.5 2000-07-12 16:14:18 dev Exp $";
    /**
     * Stays null after the parsing constructor until parse or the full constructor sets it.
     */
    public String invocationValue;

    /**
     * Standard constructor.
     *
     * @param  line supplies the line number.
     * @param  mainKeyword supplied the main keyword string identifying this map
     *         entry.
     * @param  optionKeyword  supplies the option keyword string of this map
     *         entry.
     * @param  invocationValue  supplies the invocation value string of this map
     *         entry.
     */
    public PPDMapTripleOptionInvocationObject(
        int line,
        boolean isIncluded,
        String mainKeyword,
        String optionKeyword,
        String optionKeywordTranslation,
        String invocationValue) {

        super(line, isIncluded, mainKeyword, optionKeyword, optionKeywordTranslation);
        this.invocationValue = invocationValue;
    }

    /**
     * Used during parsing.
     */
    public PPDMapTripleOptionInvocationObject() {
        super();
    }

    /**
     * Compares two PPDMapTripleOptionInvocationObjects for equality.
     *
     * @param  anObject supplies a reference to an object to compare to this
     *         object.
     *
     * @return True if anObject is logically equivalent to this object; False
     *         otherwise if anObject is null, or anObject is not identical to
     *         this object. 
     */
    public boolean equals(Object anObject) {

        if (this == anObject) {
            return true;
        }

        if (anObject == null || !(anObject instanceof PPDMapTripleOptionInvocationObject)) {
            return false;
        }

        PPDMapTripleOptionInvocationObject anotherMapObject = 
            (PPDMapTripleOptionInvocationObject) anObject;

        // Requires the inherited fields to match through super.equals, and the invocation values
        // to match exactly.
        return super.equals(anotherMapObject)
            && anotherMapObject.invocationValue.equals(
                this.invocationValue);
    }

    /**
     * Returns a String representation of this object.
     *
     * @return The string.
     */
    public String toString() {
        StringBuffer s = new StringBuffer(128);
        s.append("(");
        s.append(getClass().getName());
        s.append(":");
        s.append(super.line);
        s.append(";");
        s.append(isIncluded);
        s.append(":");
        s.append(super.mainKeyword);
        s.append(";");
        s.append(super.optionKeyword);
        s.append(";");
        s.append(invocationValue);
        s.append(")");
        return s.toString();
    }

    /**
     * Parses a PPDMapTripleOptionInvocationObject.
     *
     * @param  keyword supplies the keyword string.
     * @param  map    supplies the map where the new entry will be placed.
     * @param  mediator supplies metods to parse the PPD file.
     *
     * @throws java.io.IOException, PPDException
     */
    public void parse(String keyword, PPDMap map, PPD_Mediator mediator)
        throws IOException, PPDException {

        // The option key is read before the invocation value, in the order they appear on the
        // line. The entry is stored under the main keyword, so a second occurrence in the same map
        // replaces this one.
        Trace.methodIn("PPDMapTripleOptionInvocationObject.parse");
        /*__ Get the line */
        line = mediator.getScanner().getLineNumber();

        /*__ Store the main keyword */
        mainKeyword = keyword;

        /*__ Get the option keyword(s) */
        optionKeyword = mediator.getScanner().getOptionKey(true);

        /*__ Get the invocation value */
        invocationValue = mediator.getScanner().getInvocationValue();

        /*__ Store the option */
        map.put(keyword, this);
        Trace.methodOut("PPDMapTripleOptionInvocationObject.parse");
    }

    public String getInvocationValue() {
        return invocationValue;
    }
}
