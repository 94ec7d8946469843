package de.ralvimex.ppd;

import de.ralvimex.std.debug.Trace;

import java.io.IOException;

/**
 * An entry with a main keyword and two option keywords, each with its translation. The first
 * keyword lives in the inherited optionKeyword field, the second in optionKeyword_2.
 */
public class PPDMapTripleOptionOptionObject
    extends PPDMapTupleOptionObject {

    public PPDString optionKeyword_2;

    /**
     * Standard constructor.
     *
     * @param  line supplies the line number.
     * @param  mainKeyword supplies the main keyword string identifying this map
     *         entry.
     * @param  optionKeyword_1 -
     * @param  optionKeyword_2 -
     */
    public PPDMapTripleOptionOptionObject(
        int line,
        boolean isIncluded,
        String mainKeyword,
        String optionKeyword_1,
        String optionKeyword_1Translation,
        String optionKeyword_2,
        String optionKeyword_2Translation) {

        super(line, isIncluded, mainKeyword, optionKeyword_1, optionKeyword_1Translation);
        this.optionKeyword_2 = new PPDString(optionKeyword_2, optionKeyword_2Translation);
    }

    /**
     * Used during parsing.
     */
    public PPDMapTripleOptionOptionObject() {
        super();
        // Starts as a non-null PPDString, so equals and copy can dereference it before parse fills
        // it.
        this.optionKeyword_2 = new PPDString();
    }

    /**
     * Returns a formatted clone of this object.
     *
     * @return The cloned object.
     */
    public PPDMapObject copy() {
        PPDMapTripleOptionOptionObject p = 
            (PPDMapTripleOptionOptionObject) super.copy();
        // Replaces the field taken from super.copy() with a new PPDString built from it. The clone
        // therefore does not hold the same PPDString object as the original.
        p.optionKeyword_2 = new PPDString(p.optionKeyword_2);
        return p;
    }

    /**
     * Compares two PPDMapTripleOptionOptionObjects for equality.
     *
     * @param   anObject   supplies a reference to an object to compare to this object.
     *
     * @return True if anObject is logically equivalent to this object; False
     *         otherwise if anObject is null, or anObject is not identical to
     *         this object.
     */
    public boolean equals(Object anObject) {

        if (this == anObject) {
            return true;
        }

        if (anObject == null || !(anObject instanceof PPDMapTripleOptionOptionObject)) {
            return false;
        }

        PPDMapTripleOptionOptionObject anotherMapObject = 
            (PPDMapTripleOptionOptionObject) anObject;

        // Besides the inherited fields, the second option keywords must also be equal under
        // PPDString.equals.
        return super.equals(anotherMapObject)
            && anotherMapObject.optionKeyword_2.equals(
                this.optionKeyword_2);
    }

    /**
     * Returns a String representation of this object.
     *
     * @return The string.
     */
    public String toString() {
        // Format is (class:line;isIncluded:mainKeyword;optionKeyword;optionKeyword_2). For
        // example, "(...:7;true:*K;A;B)".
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
        s.append(optionKeyword_2);
        s.append(")");
        return s.toString();
    }

    /**
     * Parses a PPDMapTripleOptionOptionObject.
     *
     * @param  keyword    supplies the keyword string.
     * @param  map  supplies the map where the new entry or subentry will be placed.
     * @param  mediator supplies methods to parse the PPD file.
     *
     * @throws java.io.IOException, PPDException
     */
    public void parse(String keyword, PPDMap map, PPD_Mediator mediator)
        throws IOException, PPDException {

        // Both option keys are read in line order, the first with true and the second with false.
        // The entry is stored under the main keyword, replacing any earlier entry with that
        // keyword in map.
        Trace.methodIn("PPDMapTripleOptionOptionObject.parse");
        /*__ Get the line */
        line = mediator.getScanner().getLineNumber();

        /*__ Store the main keyword */
        mainKeyword = keyword;

        /*__ Get the option keywords */
        optionKeyword = mediator.getScanner().getOptionKey(true);
        optionKeyword_2 = mediator.getScanner().getOptionKey(false);

        /*__ Put into map */
        map.put(keyword, this);
        Trace.methodOut("PPDMapTripleOptionOptionObject.parse");
    }

}
