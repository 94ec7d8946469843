package de.ralvimex.ppd;

import de.ralvimex.std.debug.Trace;

import java.io.IOException;

/**
 * An entry with a main keyword, one option keyword, and a quoted value. The value is kept both raw
 * and translated, and getInvocationValue returns the translated form.
 */
public class PPDMapTripleOptionQuotedObject
    extends PPDMapTupleOptionObject
    implements PPD_InvocationValueInterface {

    private static String rcsID = "$Id: PPDMapTripleOptionQuotedObject.java,v 1.7 2000-07-12 16:14:18 dev Exp $";
    public String quotedValue;
    /**
     * quotedValueRaw is the text as read. quotedValue is what translateQuotedValue makes of it,
     * and the two must stay in step.
     */
    public String quotedValueRaw;

    /*__ Standard constructor and sets members appropriately.
     *
     *  Args:
     *		line - the line number
     *      mainKeyword - the main keyword string identifying
     *					  this map entry
     *		option - the option string of this map entry
     *      quotedValue - ..
     */
    public PPDMapTripleOptionQuotedObject(
        int line,
        boolean isIncluded,
        String mainKeyword,
        String optionKeyword,
        String optionKeywordTranslation,
        String quotedValue,
        String quotedValueRaw) {

        super(line, isIncluded, mainKeyword, optionKeyword, optionKeywordTranslation);
        this.quotedValueRaw = quotedValueRaw;
        this.quotedValue = quotedValue;
    }

    /**
     * Used during parsing.
     */
    public PPDMapTripleOptionQuotedObject() {
        super();
        // Empty strings rather than null, so equals and toString work on an object that has not
        // been parsed yet.
        this.quotedValue = new String();
        this.quotedValueRaw = new String();
    }

    /**
     * Compares two PPDMapTripleOptionQuotedObjects for equality.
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

        if (anObject == null || !(anObject instanceof PPDMapTripleOptionQuotedObject)) {
            return false;
        }

        PPDMapTripleOptionQuotedObject anotherMapObject = 
            (PPDMapTripleOptionQuotedObject) anObject;

        // Both the translated and the raw value must match. Two entries with the same translation
        // but different raw text are not equal.
        return super.equals(anotherMapObject)
            && anotherMapObject.quotedValue.equals(
                this.quotedValue)
            && anotherMapObject.quotedValueRaw.equals(
                this.quotedValueRaw);
    }

    /**
     * Returns a String representation of this object.
     *
     * @return The string.
     */
    public String toString() {
        // Format is (class:line;isIncluded:mainKeyword;optionKeyword;quotedValue;quotedValueRaw).
        // For example, "(...:9;false:*K;A;v;v)" when translation leaves the value unchanged.
        StringBuffer s = new StringBuffer(256);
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
        s.append(quotedValue);
        s.append(";");
        s.append(quotedValueRaw);
        s.append(")");

        return s.toString();
    }

    /**
     * Parses a PPDMapTripleOptionQuotedObject.
     *
     * @param keyword supplies the keyword string.
     * @param map    supplies the map where the new entry will be placed.
     * @param mediator supplies methods to parse the PPD file.
     *
     * @throws java.io.IOException, PPDException
     */
    public void parse(String keyword, PPDMap map, PPD_Mediator mediator)
        throws IOException, PPDException {

        Trace.methodIn("PPDMapTripleOptionQuotedObject.parse");
        /*__ Get the line */
        line = mediator.getScanner().getLineNumber();

        /*__ Store the main keyword */
        mainKeyword = keyword;

        /*__ Get the option keyword */
        optionKeyword = mediator.getScanner().getOptionKey(true);

        /*__ Get the quoted value */
        quotedValueRaw = mediator.getScanner().getQuotedValue();
        // Translation works on the raw value just read, so the raw value must be read first.
        quotedValue = mediator.getScanner().translateQuotedValue(quotedValueRaw);

        /*__ Store the option */
        map.put(keyword, this);

        Trace.methodOut("PPDMapTripleOptionQuotedObject.parse");
    }

    /**
     * Returns the translated value, not the raw one.
     */
    public String getInvocationValue() {
        return quotedValue;
    }
}
