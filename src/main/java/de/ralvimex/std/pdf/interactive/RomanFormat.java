/*
 * Formats positive integers as Roman numerals and parses them back, in lower or upper case as
 * chosen at construction. Formatting splits the number into decimal digits from the thousands down
 * to the ones, and getLetters writes each digit using a unit letter, a five letter and the next
 * unit letter for subtractive forms. Parsing lowercases the input and adds up letter values from
 * the parse position, subtracting a letter when the one after it is larger, and stops at the first
 * character that is not a Roman letter. The letter and value tables share one index, so even
 * indices are the powers of ten and odd indices the fives between them.
 */
package de.ralvimex.std.pdf.interactive;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;

/**
 * A RomanFormat is used to format and parse Roman numbers.
 */
public class RomanFormat extends java.text.NumberFormat {

    private static final char[] kLowers = {
            'i', 'v', 'x', 'l', 'c', 'd', 'm'
        };

    private static final char[] kUppers = {
            'I', 'V', 'X', 'L', 'C', 'D', 'M'
        };

    /**
     * Parallel to the letter tables: index 2k is 10^k and index 2k+1 is 5 times 10^k, which is
     * what the digitIndex*2 arithmetic below relies on.
     */
    private static final long[] kValues = {
            1, 5, 10, 50, 100, 500, 1000
        };

    // Largest digit index (for kValues) is the length of the digits array
    // divided by 2 (the other characters in the array are not digits;
    // they're "halfies" for subtractive notation).
    private static final int kLargestDigitIndex = kLowers.length/2;

    /**
     * Either kLowers or kUppers; only formatting uses it, since parsing always matches lowercase
     * letters.
     */
    private char[] mLetters;

    public RomanFormat() {
        this(false);
    }

    public RomanFormat(boolean upper) {
        mLetters = upper ? kUppers : kLowers;
    }

    public Number parse(String str, ParsePosition parsePosition) {
        // Lowercasing lets parse accept either case without a second table.
        str = str.toLowerCase();  // make lower case
        int len = str.length();
        // An empty string yields null with the position unchanged, so NumberFormat.parse(String)
        // turns it into a ParseException.
        if (len == 0) {
            return null;
        }
        int i = parsePosition.getIndex();
        long val = 0;
        boolean trucking = true;
        while (trucking) {
            char c = str.charAt(i);
            long nextValue = 0;
            if (i+1 < len) { // look ahead for subtractive notation
                char c2 = str.charAt(i+1);
                nextValue = getValueForLetter(c2);
            }
            long thisValue = getValueForLetter(c);
            if (thisValue > 0) {
                // Look-ahead rule: "mcmxcviii" gives +1000 for m, -100 for c before m, +1000, -10
                // for x before c, +100, +5, +1 three times, so 1998.
                if (nextValue > thisValue) {
                    val -= thisValue;
                } else {
                    val += thisValue;
                }
            }
            // An unknown letter ends the loop without advancing i, so the parse position is left
            // on that character and the value read so far is returned; "Hello!" stops at once with
            // 0 and index 0.
            if (thisValue == -1 || (++i >= str.length())) {
                trucking = false;
            }
        }
        parsePosition.setIndex(i);
        return val;
    }

    /**
     * Linear lookup in the lowercase table, returning -1 for any character that is not a Roman
     * letter.
     */
    private long getValueForLetter(char c) {
        for (int i = 0; i < kLowers.length; i++) {
            if (kLowers[i] == c) {
                return kValues[i];
            }
        }
        return -1;
    }

    public StringBuffer format(double number,
                               StringBuffer toAppendTo,
                               FieldPosition pos)
    {
        // The cast truncates toward zero, so 3.9 is formatted as iii.
        return format((long)number, toAppendTo, pos);
    }

    public StringBuffer format(long number,
                               StringBuffer toAppendTo,
                               FieldPosition pos)
    {
        // Zero and negative numbers append nothing.
        if (number <= 0)
            return toAppendTo;
        // kLargestDigitIndex is 3, so the digit values go 1000, 100, 10, 1; e.g. 1998 splits into
        // the digits 1, 9, 9, 8.
        for (int digitIndex = kLargestDigitIndex; digitIndex >= 0; digitIndex--) {
            long digitValue = kValues[digitIndex*2]; // odd-indexed kValues are not digits, they're "halfies" for subtractive notation
            long remainder = number % digitValue;
            long digit = (number - remainder)/digitValue;
            getLetters(digit, digitIndex, toAppendTo);
            number = remainder;
        }
        return toAppendTo;
    }

    private StringBuffer getLetters(long digit, int digitIndex, StringBuffer toAppendTo) {
        // Everything at or above 1000 is written as repeated m, so 4000 becomes mmmm and 14000
        // fourteen m's.
        if (digitIndex >= kLargestDigitIndex) { // thousands place or above can only be represented one way
            return getLettersSimple(digit, digitIndex, toAppendTo);
        }
        char c, c2;
        c = mLetters[digitIndex*2];
        switch ((int) digit) {
            case 1:
            case 2:
            case 3:
                for (int i = 0; i < digit; i++) {
                    toAppendTo.append(c);
                }
                break;
            // Case 4 falls through into case 5 on purpose: it writes the unit letter, then case 5
            // adds the five letter, e.g. iv.
            case 4:
                toAppendTo.append(c);            // e.g., iv
            case 5:
                c2 = mLetters[digitIndex*2+1];
                toAppendTo.append(c2);			 // e.g., v
                break;
            case 6:
            case 7:
            case 8:
                c2 = mLetters[digitIndex*2+1];
                toAppendTo.append(c2);			 // e.g., v
                // Writes the five letter, then lets the default case add the remaining units, e.g.
                // 8 becomes v then iii.
                digit -= 5;  // drop into default

            default:
                for (int i = 0; i < digit; i++) {
                    toAppendTo.append(c);
                }
                break;
            // Nine pairs the unit with the next power of ten, two slots up in the table, e.g. ix
            // or cm; a digit of 0 lands in default and writes nothing.
            case 9:
                c2 = mLetters[digitIndex*2+2]; // next digit
                toAppendTo.append(c);  // e.g., 'i'
                toAppendTo.append(c2); // e.g., 'x'
                break;
        }
        return toAppendTo;
    }

    private StringBuffer getLettersSimple(long digit, int digitIndex, StringBuffer toAppendTo) {
        char c = mLetters[digitIndex*2];
        for (long i = 0; i < digit; i++) {
            toAppendTo.append(c);
        }
        return toAppendTo;
    }


    /**
     * Prints round trips through format and parse for sample values and for 1 to 20, then parses
     * strings that contain non-Roman characters.
     */
    public static void main(String[] args) throws Exception {
        long[] numbers = {
            1998,
            2001,
            1499,
            996,
            1,
            10, 100, 3000, 4000, 14000
        };

        NumberFormat nf = new RomanFormat();
        for (int i = 0; i < numbers.length; i++) {
            long n = numbers[i];
            String s = nf.format(n);						// 1998 -> mcmxcviii
            System.out.println(n + " -> " + s + " -> " + nf.parse(s));   // mcmxcviii -> 1998
        }

        for (int i = 1; i <= 20; i++) {
            String s = nf.format(i);
            System.out.println(i + " -> " + s + " -> " + nf.parse(s));
        }

        String[] problems = { "Hello!", "Mxcdiii", "xiji" };
        for (int i = 0; i < problems.length; i++) {
            try {
                System.out.println(problems[i] + " -> " + nf.parse(problems[i]));
            } catch (ParseException pe) {
                System.out.println(problems[i] + " -> " + pe);
            }
        }
    }

}
