package de.ralvimex.std.util;

import de.ralvimex.std.ArtCom;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Hashtable;

/**
 * This class simulates Pantone colors using the information from a given
 * .ctt file.
 * A copy of the default file is installed with the bitslib as
 * env/pantone.ctt.
 */
public class Pantone {
    String fileName;
    /**
     * null means the file has not been read yet. It is loaded on the first call to
     * getApproximation.
     */
    Hashtable colors = null;

    /**
     * use the default ctt file.
     * This is the file delivered with the bitslib.
     */
    public Pantone() {
        fileName = ArtCom.getBitslibPath() + "env/pantone.ctt";
    }

    /**
     * use the given ctt file.
     * This constructor is usefull if the pantone data shall be extended
     * or another set of pantone formula data should be used.
     */
    public Pantone(String fileName) {
        this.fileName = fileName;
    }

    /**
     * reads the given ctt file for coolor formula data.
     */
    private void readFile() throws IOException {
        // The table is set before the file is read. If an IOException occurs part way through,
        // later calls use the partial table and do not read the file again.
        colors = new Hashtable();
        FileReader fr = new FileReader(fileName);
        LineNumberReader lnr = new LineNumberReader(fr);
        String line;
        try {
        while (true) {
            line = lnr.readLine();
            if (line == null)
                break;
            line = line.trim();
            // ignore comments
            if (line.startsWith("#"))
                continue;
            // lines with less them 5 fields are ignored if not comments
            String parts[] = line.split(" +", 5);
            // With a limit of 5, the first four space-separated fields are numbers and the rest of
            // the line is the name. Example: "0 100 0 0 Process Magenta" gives the name "Process
            // Magenta".
            if (parts.length < 5)
                continue;
            try {
                float values[] = new float[4];
                // The file holds percentages, so 100 becomes 1.0. The values keep the file's
                // order.
                for (int i = 0; i < 4; i++)
                    values[i] = Float.parseFloat(parts[i].trim()) / 100.0f;
                // If a name appears twice, the later line replaces the earlier one.
                String name = parts[4];
                colors.put(name, values);
            } catch (NumberFormatException nfe) {
                // A line with a bad number is skipped with only a warning. getLineNumber() already
                // counts the line just read.
                System.err
                        .println("Warning: Syntax error in file '" +
                                 fileName + "' line " +
                                 lnr.getLineNumber());
            }
        }
        } finally {
            lnr.close();
        }
    }

    /**
     * returns the CMYK approximation for the given Pantone color.
     * This method tryies to reformat the given pantone color name and
     * does not emit error if there is no color data of cannot be found, but
     * returns null in such cases.
     */
    public float[] getApproximation(String pantoneColor)
            throws IOException {
        if (colors == null)
            readFile();
        // A null name throws a NullPointerException.
        pantoneColor = pantoneColor.trim();
        // Both prefixes are 8 characters long, including the space.
        if (pantoneColor.startsWith("PANTONE ") ||
            pantoneColor.startsWith("Pantone "))
            pantoneColor = pantoneColor.substring(8).trim();
        // " CVC" loses two characters and " CV" loses one. Both "7538 CVC" and "7538 CV" therefore
        // look up "7538 C".
        if (pantoneColor.endsWith(" CVC")) {
            pantoneColor =
                    pantoneColor.substring(0, pantoneColor.length() - 2);
        } else if (pantoneColor.endsWith(" CV")) {
            pantoneColor =
                    pantoneColor.substring(0, pantoneColor.length() - 1);
        }
        // The lookup is exact and case-sensitive. An unknown name gives null.
        Object o = colors.get(pantoneColor);
        // The stored array is returned, so a change made by the caller alters the table.
        return (float[]) o;
    }

    /** for internal testing */
    public static void main(String[] args) {
        Pantone p = new Pantone();
        String test[] = {
                "Magenta", "Process Magenta", "Pantone 7538 CVC",
                "Pantone 7538 CV",
                "Pantone 7538 C", "A color that does not exist"};
        try {
            for (int i = 0; i < test.length; i++) {
                System.err.print("approximation for '" + test[i] + "' is:");
                float approx[] = p.getApproximation(test[i]);
                if (approx == null) {
                    System.err.println(" not found");
                } else {
                    for (int j = 0; j < 4; j++)
                        System.err.print(" " + approx[j]);
                    System.err.println();
                }
            }
        } catch (Exception e) {
            System.err.println("Got an exception:\n");
            e.printStackTrace();
        }
    }
}
