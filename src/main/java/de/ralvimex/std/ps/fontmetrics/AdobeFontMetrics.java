/*
 * Loads an Adobe Font Metrics text file, stored as a class resource, and keeps three tables:
 * font-wide header values as strings, glyph widths by glyph name, and widths by character code
 * 0–255. The constructor fills all three in one pass over the file, and afterwards the getters
 * only read them. The numeric getters parse a header string and fall back to 0. The main method
 * loads two fonts and prints a few values to standard error.
 */
package de.ralvimex.std.ps.fontmetrics;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Class to hold font metrics for some
 * of the standard Adobe font.
 *
 * These fonts can be used without embedding
 * them to the document. Every reader contaims
 * a copy of the metrics.
 */


public class AdobeFontMetrics {

    /**
     * Header key (the first token of a line) mapped to the rest of that line as a String.
     */
    private Hashtable globals  = new Hashtable();

    private Hashtable widths = new Hashtable();

    /**
     * Indexed by character code; any code not listed in the char metrics section keeps width 0.
     */
    private int defaultwidths[] = new int[256];



    public AdobeFontMetrics(String fontname) throws IOException {

        String afmfile = fontname + ".afm";

        // The name has no leading slash, so it is resolved relative to this class's package.
        InputStream is = getClass().getResourceAsStream(afmfile);

        if (is == null) {
            throw new FileNotFoundException(afmfile);
        }

        BufferedReader file = new BufferedReader(new InputStreamReader(is));

        String line;

        while ((line = file.readLine()) != null) {

            StringTokenizer tok = new StringTokenizer(line);

            if (!tok.hasMoreTokens()) {
                continue;
            }

            String key = tok.nextToken();

            // The inner loop consumes the whole metrics section, up to the EndCharMetrics line or
            // end of file, before the outer loop resumes.
            if (key.equals("StartCharMetrics")) {

                while ((line = file.readLine()) != null) {

                    if (line.startsWith("EndCharMetrics")) {
                        break;
                    }

                    int c = -1;

                    // A field that is missing from a line keeps these values: code -1, width 250
                    // and no name.
                    Integer width = new Integer(250);

                    String name = "";

                    // Fields are split on ';' and then on whitespace, so "C 65 ; WX 600 ; N A"
                    // gives c=65, width 600 and name "A"; other fields are ignored.
                    StringTokenizer tokm = new StringTokenizer(line,";");

                    while (tokm.hasMoreTokens()) {

                        StringTokenizer tokc = new StringTokenizer(tokm.nextToken());

                        if (!tokc.hasMoreTokens()) {
                            continue;
                        }

                        String ident = tokc.nextToken();

                        if (ident.equals("C")) {
                            // A non-numeric code throws NumberFormatException out of the
                            // constructor.
                            c = Integer.parseInt(tokc.nextToken());
                        }
                        else if (ident.equals("WX")) {
                            width = Integer.valueOf(tokc.nextToken());
                        }
                        else if (ident.equals("N")) {
                            name = tokc.nextToken();
                        }
                    }

                    if (name.length() != 0) {
                        widths.put(name, width);
                    }

                    // Code -1 marks an unencoded glyph, and codes of 256 or more fall outside the
                    // table, so neither updates it.
                    if (c!=-1 && c<256) {
                        defaultwidths[c] = width;
                    }
                }
            }
            else {
                // Kerning lines are read and discarded.
                if (key.equals("StartKernData")) {

                    while ((line = file.readLine()) != null) {

                      if (line.startsWith("EndCharMetrics")) {
                        break;
                      }
                    }
                }
                else {
                    if (key.equals("EndFontMetrics")) {
                        break;
                    }
                    else {

                      // Switching the delimiter to line breaks returns the rest of the line,
                      // including the separator after the key, and substring(1) drops that
                      // separator, so "FontName Times-Roman" stores "Times-Roman". A key with
                      // nothing after it throws NoSuchElementException.
                      String value = tok.nextToken("\r\n").substring(1);

                      globals.put(key,value);
                    }
                }
            }
        }

        file.close();
    }

    /**
     * Returns the value of the specified global property.
     */
    public String getGlobal(String key){
        return (String) globals.get(key);
    }

    /**
     * Returns the Name of the font.
     */
    public String getFontName() {
        return getGlobal("FontName");
    }

    /**
     * Returns the Cap Height.
     */
    public double getCapHeight() {

        // Stays 0 when CapHeight is absent or not a number.
        double result = 0;

        String value = getGlobal("CapHeight");

        if (value != null) {
            try {
              result = Double.parseDouble(value);
            }
            catch (NumberFormatException e) {/* malformed Cap Height, keep 0 */}
        }

        return result;
    }

    /**
     * Return the Descender.
     */
    public double getDescender() {

        double result = 0;

        String value = getGlobal("Descender");

        if (value != null) {
            try {
              result = Double.parseDouble(value);
            }
            catch (NumberFormatException e) {/* malformed Descender, keep 0 */}
        }

        return result;
    }

    /**
     * Return the Width of a character.
     *
     * @param glyphName The character to be tested
     * @throws NoSuchElementException If the character is not defined in the font
     */
    public int getWidth(String glyphName) throws NoSuchElementException {
        // .notdef is measured as space, so it throws too if the font has no space glyph.
        if (glyphName.equals(".notdef")) {
            glyphName="space";
        }

        Integer width = (Integer) widths.get(glyphName);
        if (width == null) {
            throw new NoSuchElementException("Glyphname " + glyphName + " unknown");
        }

        return width.intValue();
    }


     public int getDefaultWidth(int code) {
          // Codes outside 0–255 throw ArrayIndexOutOfBoundsException.
          return defaultwidths[code];
     }

   /**
    * Test the object.
    */
   public static void main(String args[]) {
        // Any failure, such as a missing resource or an unknown glyph, is printed instead of being
        // thrown.
        try {
         AdobeFontMetrics afm;

         afm = new AdobeFontMetrics("Times-BoldItalic");

         System.err.println(afm.getFontName());
         System.err.println("Ampersand Width: " + afm.getWidth("ampersand"));
         System.err.println("Get Descender: " + afm.getDescender());
         afm = new AdobeFontMetrics("ZapfDingbats");
         System.err.println(afm.getFontName());
         System.err.println("Get Descender: " + afm.getDescender());
         System.err.println("Ampersand Width: " + afm.getWidth("ampersand"));
        }
        catch (Throwable t) {
         t.printStackTrace();
        }
   }
}
