package de.ralvimex.std.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Parses text of the form key = value; and key { ... } into a HashMap. Values are Strings, nested
 * HashMaps for braced blocks, or a List when a key occurs more than once. Each braced block is
 * parsed by a child parser working on the rest of the text.
 */
public class ConfigFileParser {

// Constants
//-----------------------------------------------------------------------------

    private final static String COMMENTS = "(*";
    private final static String CURLY_BRACKET_LEFT = "{";
    private final static String CURLY_BRACKET_RIGHT = "}";
    private final static String EMPTY_STRING = "";
    private final static String EQUAL = "=";
    private final static String HASH = "#";
    private final static String NEW_LINE = "\n";
    private final static String QUOTATION_MARK = "\"";
    private final static String SEMICOLON = ";";
    private final static String BACKSLASH = "\\";
    private final static String LDL_FOOTER = "END PAGE.";
    private final static String LDL_HEADER = "BEGIN PAGE";


// Variables
//-----------------------------------------------------------------------------

    /** the String to parse */
    private String inputString;

    /** the counter variable to know, where we are. The parse() will move it */
    private int counter;

    /** if set, lines without a trailing "=" or "{" get closed with a semicolon */
    private boolean isColorLogicFile = false;

// Constructors
//-----------------------------------------------------------------------------

    /**
     * constructs the object from a file
     *
     * @param f the file
     */
    public ConfigFileParser(File f, boolean isColorLogicFile) {
        this.isColorLogicFile = isColorLogicFile;
        readFile(f);
    }

    /**
     * constructs the object from a file
     *
     * @param f file to read
     */
    public ConfigFileParser(File f) {
        readFile(f);
    }

    /**
     * reads the content of the file into inputString and cut-off comments
     * @param f file to read
     */
    private void readFile(File f) {
        if (!f.exists() || !f.canRead()) {
            System.err.println("cannot read config file '" + f.getAbsolutePath() + "'");
            return;
        }

        try {
            InputStreamReader isr = new InputStreamReader(new FileInputStream(f));
            BufferedReader br = new BufferedReader(isr);
            StringBuffer sb = new StringBuffer();
            // readLine drops the line ends, so the lines are joined with no separator. Every
            // record therefore has to be closed by ";", "{" or "}" itself.
            while (br.ready()) {
                // A "#" drops the line only when it is the very first character; an indented "#"
                // stays part of the data.
                String line = br.readLine();

                // check if a line is completely commented
                if (line.startsWith(HASH)) continue;

                // check if a line contains a comment
                int i = line.indexOf(COMMENTS);
                // Everything from "(*" to the line end is cut, even inside a quoted string.
                if (i != -1)
                    line = line.substring(0, i);

                // if we only have one value (no equal sign), we close the line with a semicolon
                if (isColorLogicFile)
                    if (!line.trim().endsWith("=") && !line.trim().endsWith("{"))
                        line = line + ";";

                sb.append(line);
            }
            br.close();
            // If the file is missing or unreadable, inputString stays null and parse() returns an
            // empty map.
            inputString = sb.toString();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } // try

    }


    /**
     * constructs the object for an inputString
     *
     * @param in String to parse
     */
    public ConfigFileParser(String in) {
        inputString = in;
    }

// Methods
//-----------------------------------------------------------------------------

    /**
     * The heart of the whole thing
     *
     * @return the new hashmap
     */
    public HashMap parse() {
        HashMap hm = new HashMap();

        // if the input is empty, we close the story and return immediately
        if (inputString == null || inputString.length() == 0) return hm;

        boolean insideString = false;
        String key = EMPTY_STRING;
        String value = EMPTY_STRING;
        StringBuffer sb = new StringBuffer();
        // counter is relative to this parser's own inputString. After a "}" it points just past
        // the "}", or past the ";" that follows it, and the parent reads it through getCounter().
        counter = 0;
        String letter;
        while (counter < inputString.length()) {
            letter = inputString.substring(counter, (counter + 1));

            // if we are right now in a "long String" we set the insideString-flag and wait until
            // the next quotation marks which close the long String, and the insideString-Flag gets reset.
            if (letter.equals(QUOTATION_MARK)) {
                // A quote toggles string mode both ways. The quote itself stays in the value until
                // unescape() removes it.
                insideString = !insideString;
                sb.append(letter);

                // if we are inside the "long String", all the letters get appended to the StringBuffer;
                // a backslash takes the following letter along with it
            } else if (insideString) {
                // The backslash and the character after it are both copied, so an escaped quote
                // does not end the string. A backslash as the last character of the input makes
                // substring throw StringIndexOutOfBoundsException.
                if (letter.equals(BACKSLASH)) {
                    sb.append(letter);
                    counter++;
                    letter = inputString.substring(counter, (counter + 1));
                }
                sb.append(letter);

                // if we hit an equal sign and we don't have a key yet, we assume the token in sb will be the
                // Key (e.g.: xxx = zzz, xxx will be the key)
            } else if (letter.equals(EQUAL)) {
                // Only the first "=" of a record splits key from value, and later ones stay in the
                // value. For example, "a=b=c;" gives key "a" and value "b=c".
                if (key.length() == 0) {
                    key = sb.toString().trim();
                    sb = new StringBuffer();
                } else {
                    sb.append(letter);
                } // if (key.length() == 0)

                // Semicolon means we have an key / value entry
            } else if (letter.equals(SEMICOLON)) {
                value = sb.toString().trim();

                // Records with an empty key or an empty value are dropped, e.g. "a=;" or a bare
                // ";".
                if (key.length() != 0 && value.length() != 0) {
                    // Quoted values lose their quotes and escape backslashes; unquoted values are
                    // stored trimmed as they are.
                    putRecord(hm, key, unescape(value));
                } // if (key.length() != 0 && value.length() != 0)

                // reset variables for the next record
                key = EMPTY_STRING;
                value = EMPTY_STRING;
                sb = new StringBuffer();

                // Quotation mark makes input for a long String
            } else if (letter.equals(QUOTATION_MARK)) {
                insideString = true;
                sb.append(letter);

                // a curly bracket right means the end of the whole stuff
            } else if (letter.equals(CURLY_BRACKET_RIGHT)) {
                // step over curly bracket right
                counter++;

                // step over semicolon
                if (counter + 1 < inputString.length()) {
                    // The ";" after "}" is stepped over only if at least one more character
                    // follows it. A final "};" leaves the ";" to the parent, where it closes an
                    // empty record and is ignored.
                    String nextLetter = inputString.substring(counter, (counter + 1));
                    if (nextLetter.equals(SEMICOLON)) {
                        counter++;
                        return hm;
                    }
                }
                return hm;

                // curly bracket left means we are about to open a sub-object
            } else if (letter.equals(CURLY_BRACKET_LEFT)) {
                // Both "name = {" and "name {" work: the key comes either from the "=" or from the
                // text before "{".
                String tmp = sb.toString().trim();
                if (tmp.length() != 0) {
                    key = tmp;
                    sb = new StringBuffer();
                }
                // The child parses from just after "{" up to its matching "}" and stops there.
                ConfigFileParser cfp = new ConfigFileParser(inputString.substring(counter + 1));
                HashMap val = cfp.parse();
                // A block with no name is stored under the empty-string key.
                putRecord(hm, key, val);
                sb = new StringBuffer();
                key = EMPTY_STRING;
                value = EMPTY_STRING;
                // Resumes right after the child's last character. For "a{b=1;};c=2;" the "{" is at
                // 1 and the child stops at 6, so 1 + 6 plus the loop's increment gives 8, the "c".
                counter += cfp.getCounter();

                // step over the line feed
            } else if (!letter.equals(NEW_LINE)) {
                // Newlines outside strings are dropped. Other whitespace is kept and later trimmed
                // off keys and values.
                sb.append(letter);
            }
            counter++;
        } // while (counter < inputString.length())

        return hm;
    }




    /**
     * Position after the last consumed character, relative to the string this parser was given.
     */
    public int getCounter() {
        return counter;
    }

//-----------------------------------------------------------------------------

    private static String unescape(String str) {
        // Only values wrapped in quotes are unescaped. The quotes go, and each backslash is
        // removed while the character after it stays, so "a\"b" becomes a"b and "x\\y" becomes
        // x\y.
        if (str.startsWith("\"") && str.endsWith("\"")) {
            str = str.substring(1, str.length() - 1);

            int index = str.indexOf('\\', 0);
            while (index >= 0) {
                str = str.substring(0, index) + str.substring(index + 1);
                // Searching from index + 1 skips the character that followed the removed
                // backslash, so an escaped backslash survives.
                index = str.indexOf('\\', index + 1);
            } // while
        } // if (str.startsWith("\"") && str.endsWith("\"")) {
        return str;
    }

//-----------------------------------------------------------------------------

    private void putRecord(HashMap hm, String key, Object valueNew) {
        // A repeated key collects all its values in a List in input order. The first repeat
        // replaces the single value with a two-element List.
        Object valueOld = hm.get(key);
        // if there is no old value, we just add the new one
        if (valueOld == null) {
            hm.put(key, valueNew);
            return;
        }

        // if there is an old value and it's already a list, we add the new value to the List
        if (valueOld instanceof java.util.List) {
            List l = (List)valueOld;
            l.add(valueNew);
            return;
        }

        // if the oldValue is no List, we have to create a List
        // and add both values
        List l = new ArrayList();
        l.add(valueOld);
        l.add(valueNew);
        hm.put(key, l);	// new List will get the old key with the new List as Values.
    }

// LDL specific stuff
//-----------------------------------------------------------------------------

    /**
     * Stupid helper method that removes the LDL header and footer
     */
    public void removeLDLHeaderFooter() {
        // Call before parse(). Header and footer are removed only as an exact prefix and suffix,
        // so surrounding whitespace keeps them in place.
        if (inputString == null || inputString.length() == 0)
            return;

        if (inputString.startsWith(LDL_HEADER)) inputString = inputString.substring(LDL_HEADER.length());
        if (inputString.endsWith(LDL_FOOTER))
            inputString = inputString.substring(0, inputString.length() - LDL_FOOTER.length());
    }


}
