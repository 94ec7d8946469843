/*
 * Reads a text file of comma-separated lines and turns each usable line into a ReportInputRecord
 * that holds a title, an image path and an annotation path. getRecords reads the whole file
 * through ReportUtils.readFile and passes the text to parseFile. parseFile skips blank lines and
 * lines that start with a hash. It splits the rest on commas that have no backslash before them
 * and keeps only records whose annotation file can be read. It reports rejected lines on standard
 * error and drops them.
 */
package de.ralvimex.webcheck.annotations;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ReportInputFile {

    private static final boolean VALIDATE_IMAGE_EXISTS = false;
    /**
     * The separator is built into the regular expressions in parseFile, so a character with a
     * special meaning in regular expressions would change how lines are split and unescaped.
     */
    private static final String CSV_SEPARATION_CHAR = ",";
    private String dsn = ReportConstants.EMPTY_STRING;

    public ReportInputFile(String dsnIn) {
        setDsn(dsnIn);
    }

    /**
     * Returns null when ReportUtils.readFile gives null, but an empty list when the file holds no
     * valid lines, so callers must tell the two apart.
     */
    public List getRecords() {
        List l = null;
        String input = ReportUtils.readFile(getDsn());
        if (input != null) {
            l = parseFile(input);
        }
        return l;
    }

    private List parseFile(String input) {
        ArrayList al = new ArrayList();
        // Consecutive line feeds produce no empty tokens, so empty lines never reach the loop.
        // Whitespace-only lines are caught by the check below.
        StringTokenizer st1 = new StringTokenizer(input, ReportConstants.LINE_FEED);
        while (st1.hasMoreTokens()) {
            String line = st1.nextToken();
            line = line.trim();
            // Trimming comes before the hash check, so an indented line such as "  # note" is
            // skipped as well.
            if (!line.equals(ReportConstants.EMPTY_STRING) && !line.startsWith(ReportConstants.HASH)) {

                // split on separators not escaped by a backslash
                String[] aElements = line.split("(?<!\\\\)" + CSV_SEPARATION_CHAR);
                // String.split drops trailing empty fields, so "a,b," gives two elements and is
                // rejected. "Title\, more,img.png,ann.json" gives three elements, because the
                // escaped comma stays inside the first field.
                if (aElements.length != 3) {
                    System.err.println("invalid line: \"" + line + "\"");
                } else {
                    // Each escaped "\," becomes a plain comma again. Other backslashes stay, and
                    // the record setters trim the surrounding spaces.
                    String title = aElements[0].replaceAll("\\\\" + CSV_SEPARATION_CHAR, CSV_SEPARATION_CHAR);
                    String dsnImage = aElements[1].replaceAll("\\\\" + CSV_SEPARATION_CHAR, CSV_SEPARATION_CHAR);
                    String dsnAnnotation = aElements[2].replaceAll("\\\\" + CSV_SEPARATION_CHAR, CSV_SEPARATION_CHAR);

                    ReportInputRecord rir = new ReportInputRecord(title, dsnImage, dsnAnnotation);
                    if (rir.isValid()) {
                        al.add(rir);
                    } else {
                        System.err.println("invalid record (file not found): " + rir.toString());
                    }
                } // else
            } // if
        } // while

        return al;
    }

    private void setDsn(String dsnIn) {
        this.dsn = dsnIn;
    }

    private String getDsn() {
        return dsn;
    }

    /**
     * The class is an inner class, not a static one, so each record keeps a reference to its
     * ReportInputFile and can only be created through an instance of it.
     */
    public class ReportInputRecord {
        private String title = ReportConstants.EMPTY_STRING;
        private String dsnImage = ReportConstants.EMPTY_STRING;
        private String dsnAnnotation = ReportConstants.EMPTY_STRING;

        public ReportInputRecord(String titleIn, String dsnImageIn, String dsnAnnotationIn) {
            setTitle(titleIn);
            setDsnImage(dsnImageIn);
            setDsnAnnotation(dsnAnnotationIn);
        }

        public void setTitle(String titleIn) {
            // A null argument throws NullPointerException here.
            title = titleIn.trim();
        }

        public void setDsnImage(String dsnImageIn) {
            dsnImage = dsnImageIn.trim();
        }

        public void setDsnAnnotation(String dsnAnnotationIn) {
            dsnAnnotation = dsnAnnotationIn.trim();
        }

        public String getTitle() {
            return title;
        }

        public String getDsnImage() {
            return dsnImage;
        }

        public String getDsnAnnotation() {
            return dsnAnnotation;
        }

        /**
         * Only the readability of the annotation file decides validity.
         */
        public boolean isValid() {
            boolean result = true;
            new File(getDsnImage());
            File annotationFile = new File(getDsnAnnotation());
            result = result && annotationFile.canRead();
            return result;
        }
        /**
         * Gives the form printed in the invalid-record message, for example
         * Title='A',dsnImage='b.png',dsnAnnotation='c.json'.
         */
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("Title='").append(getTitle()).append("',");
            sb.append("dsnImage='").append(getDsnImage()).append("',");
            sb.append("dsnAnnotation='").append(getDsnAnnotation()).append("'");
            return sb.toString();
        }
    }

}
