package de.ralvimex.ppd;

import de.ralvimex.std.debug.Trace;

import java.io.IOException;

/**
 * An entry with a main keyword, one option keyword, and a string value, each with a translation.
 * The string value is exposed through PPD_StringValueInterface.
 */
public class PPDMapTripleOptionStringObject
    extends PPDMapTupleOptionObject
    implements PPD_StringValueInterface {

    private static String rcsID = "$Id: PPDMapTripleOptionStringObject.java,v 1.6 2000-07-12 16:14:18 dev Exp $";
    public PPDString stringValue;

    /**
     * Standard constructor.
     *
     * @param  line supplies the line number.
     * @param  mainKeyword supplied the main keyword string identifying this map
     *         entry.
     * @param  optionKeyword  supplies the option keyword string of this map
     *         entry.
     * @param  stringValue ..
     */
    public PPDMapTripleOptionStringObject(
        int line,
        boolean isIncluded,
        String mainKeyword,
        String optionKeyword,
        String optionKeywordTranslation,
        String stringValue,
        String stringValueTranslation) {

        super(line, isIncluded, mainKeyword, optionKeyword, optionKeywordTranslation);
        this.stringValue = new PPDString(stringValue, stringValueTranslation);
    }

    /**
     * Used during parsing.
     */
    public PPDMapTripleOptionStringObject() {
        super();
        // Starts as a non-null PPDString, so equals and copy can dereference it before parse fills
        // it.
        this.stringValue = new PPDString();
    }

    /**
     * Returns a formatted clone of this object.
     *
     * @return The cloned object.
     */
    public PPDMapObject copy() {
        PPDMapTripleOptionStringObject p = 
            (PPDMapTripleOptionStringObject) super.copy();
        // Replaces the field taken from super.copy() with a new PPDString built from it. The clone
        // therefore does not hold the same PPDString object as the original.
        p.stringValue = new PPDString(p.stringValue);
        return p;
    }

    /**
     * Compares two PPDMapTripleOptionStringObjects for equality.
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

        if (anObject == null || !(anObject instanceof PPDMapTripleOptionStringObject)) {
            return false;
        }

        PPDMapTripleOptionStringObject anotherMapObject = 
            (PPDMapTripleOptionStringObject) anObject;

        // Besides the inherited fields, the string values must also be equal under
        // PPDString.equals.
        return super.equals(anotherMapObject)
            && anotherMapObject.stringValue.equals(
                this.stringValue);
    }

    /**
     * Returns a String representation of this object.
     *
     * @return The string.
     */
    public String toString() {
        // Format is (class:line;isIncluded:mainKeyword;optionKeyword;stringValue). For example,
        // "(...:4;false:*K;A;S)".
        StringBuffer s = new StringBuffer(128);
        s.append("(");
        s.append(getClass().getName());
        s.append(":");
        s.append(line);
        s.append(";");
        s.append(isIncluded);
        s.append(":");
        s.append(super.mainKeyword);
        s.append(";");
        s.append(super.optionKeyword);
        s.append(";");
        s.append(stringValue);
        s.append(")");
        return s.toString();
    }

    /**
     * Parses a PPDMapTripleOptionStringObject.
     *
     * @param  keyword supplies the keyword string.
     * @param  map supplies the map where the new entry will be placed.
     * @param  mediator supplies methods to parse the PPD file.
     *
     * @throws java.io.IOException, PPDException
     */
    public void parse(String keyword, PPDMap map, PPD_Mediator mediator)
        throws IOException, PPDException {

        // The option key is read before the string value, in line order. The entry is stored under
        // the main keyword, replacing any earlier entry with that keyword in map.
        Trace.methodIn("PPDMapTripleOptionStringObject.parse");
        /*__ Get the line */
        line = mediator.getScanner().getLineNumber();

        /*__ Store the main keyword */
        mainKeyword = keyword;

        /*__ Get the option and string value */
        optionKeyword = mediator.getScanner().getOptionKey(true);
        stringValue = mediator.getScanner().getString();

        /*__ Store the option */
        map.put(keyword, this);
        Trace.methodOut("PPDMapTripleOptionStringObject.parse");
    }

    /**
     * Returns the field itself, not a copy.
     */
    public PPDString getStringValue() {
        return stringValue;
    }
}
