/*
 * Static helpers for strings: counting non-overlapping occurrences, escaping chosen characters,
 * repeating a character or string, replacing every occurrence of a substring, and trimming
 * whitespace from either end. The methods work independently, except that count(char) and
 * fill(String) delegate to their sibling overloads. escapeChars and count pass classTrace or false
 * as the flag to Trace. A main method prints sample results for fill, replace, ltrim and rtrim,
 * including negative counts, no match and all-whitespace input.
 */
package de.ralvimex.std.lang;

import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.util.ACStringBuilder;

/**
 * additions to the String class, which is already very useful.
 */
public abstract class ACString {
    private static final String rcsID = "$Id: ACString.java,v 1.9 2010-09-20 13:25:59 devuser Exp $";

    protected static final boolean classTrace = false;

    /**
     * counts the number of times a string is contained in another string.
     * 
     * @param source
     *        the source string to search in.
     * @param pattern
     *        the pattern to search for.
     * @return the number of times the pattern was found in the source string.
     */
    public static int count(String source, String pattern) {
        int offset = 0;
        int num = 0;

        // An empty pattern would match at every offset, so it returns 0 up front.
        if (pattern.length() <= 0) return 0;
        // The loop stops only when indexOf returns -1, because after any hit offset is at least
        // the pattern length.
        do {
            offset = source.indexOf(pattern, offset);
            Trace.traceln(false, "offset", offset);

            if (offset >= 0) {
                num++;
                // Jumping past the match counts only non-overlapping hits: count("aaa", "aa")
                // finds index 0, moves to 2, finds nothing there, and returns 1.
                offset += pattern.length();
            }
        } while (offset > 0);

        return num;
    }

    /**
     * counts the number of times a character pattern is contained in another
     * string.
     * 
     * @param source
     *        the source string to search in.
     * @param pattern
     *        the character pattern to search for.
     * @return the number of times the pattern was found in the source string.
     */
    public static int count(String source, char pattern) {
        return count(source, new Character(pattern).toString());
    }

    /**
     * Returns a String with the rule to escape chars with escapeWith. If special
     * characters are contained in whatToEscape, they are escaped with escapeWith.
     * 
     * @param source
     *        the string to escape special characters in
     * @param whatToEscape
     *        every single character contained in this string is escaped.
     * @param escapeWith
     *        the String with the escaping rule
     */
    public static String escapeChars(String source, String whatToEscape, String escapeWith) {
        boolean methodTrace = true;
        Trace.methodIn(classTrace, "de.ralvimex.std.ACString.escapeChars");

        Trace.traceln(classTrace, "source", source);
        Trace.traceln(classTrace, "whatToEscape", whatToEscape);
        Trace.traceln(classTrace, "escapeWith", escapeWith);

        ACStringBuilder result = new ACStringBuilder(source.length());
        char[] sourceChars = source.toCharArray();

        for (int i = 0; i < source.length(); i++) {
            // Each source character found anywhere in whatToEscape gets the whole escapeWith
            // string placed before it, so escapeChars("a.b", ".", "\\") gives a\.b.
            if (whatToEscape.indexOf(sourceChars[i]) != -1) {
                result.append(escapeWith);
            }
            result.append(sourceChars[i]);
        }
        Trace.traceln(classTrace, "result", result.toString());

        Trace.methodOut(classTrace, "de.ralvimex.std.ACString.escapeChars");
        return result.toString();
    }

    /**
     * fills up a String with a specific character.
     * 
     * @param filler
     * @param num
     * @return a String filled with specified character.
     */
    public static String fill(char filler, int num) {
        // A zero or negative count gives an empty string rather than a failed array allocation.
        if (num < 1) return "";
        char[] chars = new char[num];
        for (int i = 0; i < num; i++)
            chars[i] = filler;
        return new String(chars);
    }

    /**
     * fills up a String with a specific string
     * 
     * @param filler
     * @param num
     * @return a String filled with specified string.
     */
    public static String fill(String filler, int num) {
        // A one-character filler takes the char-array path, and an empty filler yields an empty
        // string from the loop below.
        if (filler.length() == 1) return fill(filler.charAt(0), num);
        ACStringBuilder st = new ACStringBuilder(num * filler.length());
        for (int i = 0; i < num; i++)
            st.append(filler);
        return st.toString();
    }

    /**
     * replaces all occurences of oldS with newS in String src. Example:
     * replace("Hallalila", "a", "xy ") should return "Hxy llxy lilxy ".
     */
    public static String replace(String src, String oldS, String newS) {
        ACStringBuilder r = new ACStringBuilder(src);
        String s = src;
        int i = 0;
        int oldSlength = oldS.length();
        int newSlength = newS.length();

        // Each hit rebuilds s as prefix, newS and remainder, then resumes right after the inserted
        // text, so newS itself is never searched again. Tracing replace("llaHallalilall", "ll",
        // "Q"): hits at 0, then 4, then 10 give "QaHaQalilaQ".
        while ((i = s.indexOf(oldS, i)) != -1) {
            r = new ACStringBuilder(s.substring(0, i));
            r.ensureCapacity(r.length() + newSlength + (i + oldSlength));
            r.append(newS);
            r.append(s.substring(i + oldSlength));
            i += newSlength;
            s = r.toString();
        }

        // With no hit, r still holds a copy of src, so the input comes back unchanged.
        return r.toString();
    }

    /**
     * remove leading blanks (left-trim)
     */
    public static String ltrim(String src) {
        int i = 0;
        int l = src.length();

        // Character.isWhitespace also strips tabs and line breaks, not only blanks, and
        // all-whitespace input yields "".
        while (i < l && Character.isWhitespace(src.charAt(i))) {
            i++;
        }

        return src.substring(i);
    }

    /**
     * remove trailing blanks (right-trim)
     */
    public static String rtrim(String src) {
        int i = src.length();

        // Scans back from the end while the preceding char is whitespace, so rtrim("a ") stops at
        // i = 1 and returns "a".
        while (i > 0 && Character.isWhitespace(src.charAt(i - 1))) {
            i--;
        }

        return src.substring(0, i);
    }

    public static void main(String args[]) {
        System.out.println(fill('a', -1));
        System.out.println(fill('a', 1));
        System.out.println(fill('a', 2));
        System.out.println(fill("a", -1));
        System.out.println(fill("a", 1));
        System.out.println(fill("a", 2));
        System.out.println(fill("ab", 2));

        System.out.println("replace(Hallalila,a,xx)= " + replace("Hallalila", "a", "xx"));
        System.out.println("replace(Hallalila,y,xx)= " + replace("Hallalila", "y", "xx"));
        System.out.println("replace(Hallalila,Hallalila,xx)= " + replace("Hallalila", "Hallalila", "xx"));
        System.out.println("replace(llaHallalilall,ll,Q)= " + replace("llaHallalilall", "ll", "Q"));

        System.out.println("ltrim (\"\")= " + '"' + ltrim("") + '"');
        System.out.println("ltrim (\"  \")= " + '"' + ltrim("  ") + '"');
        System.out.println("ltrim (\" a\")= " + '"' + ltrim(" a") + '"');
        System.out.println("ltrim (\"   abc   \")= " + '"' + ltrim("   abc   ") + '"');

        System.out.println("rtrim (\"\")= " + '"' + rtrim("") + '"');
        System.out.println("rtrim (\"  \")= " + '"' + rtrim("  ") + '"');
        System.out.println("rtrim (\"a \")= " + '"' + rtrim("a ") + '"');
        System.out.println("rtrim (\"   abc   \")= " + '"' + rtrim("   abc   ") + '"');

        System.out.println("ltrim (rtrim (\"   abc   \"))= " + '"' + ltrim(rtrim("   abc   ")) + '"');
    }
}
