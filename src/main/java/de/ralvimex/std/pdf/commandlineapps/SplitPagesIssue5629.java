/*
 * A command-line tool that splits a multi-page PDF into one file per page, each named after text
 * found on that page. `main` builds the option parser, `parseOptions` fills and checks the option
 * fields, and `doIt` walks the pages in order. For each page, `getFileNameFromPage` scans the text
 * objects for a file name, after filtering them by position and marker options and gluing adjacent
 * fragments. `getFreeFilename` then avoids overwriting existing files before the page is saved on
 * its own. Diagnostics go to standard error, and each save is reported on standard output.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFFont;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.pageaction.SaveRangeAction;

import java.io.File;

public class SplitPagesIssue5629
{

    protected String      input            = null;
    protected String      outdir;
    /**
     * An empty marker means names are recognised by one of two hard-coded prefixes instead of by a
     * surrounding marker string.
     */
    protected String      doubleMarker     = "";
    protected Boolean     noMarker         = Boolean.FALSE;
    protected Boolean     outsideTrimBox   = Boolean.FALSE;
    /**
     * The upper and lower half flags are checked independently, so setting both leaves only text
     * boxes whose bottom is at or above the centre line and whose top is at or below it.
     */
    protected Boolean     upperPageHalf    = Boolean.FALSE;
    protected Boolean     lowerPageHalf    = Boolean.FALSE;

    /**
     * Declares every option together with its help text; "outdir" and "doubleMarker" default to
     * the empty string, so later code can call `length()` on them without a null check.
     */
    protected static CommandLineParser createCommandLineParser ()
    {
        CommandLineParser clp = new CommandLineParser();

        clp.setUsageText(
          "This tool was developed for issue 5629:\n"
        + "A multi page input file, usually containing pages for an Acme prospect,\n"
        + "has file names placed somewhere at the edge of each page.\n"
        + "This tool tries to identify these file names and saves each single page\n"
        + "as a separate PDF file under the name specified on this page.\n");

        clp.put("input", "The input PDF.", String.class);
        clp.put("outdir", "The directory where the output files are written. Default is the current directory.", String.class, "");
        clp.put("doubleMarker", "The character or string which marks every file name. If this is the empty string (default), "
          + "and the flag -noMarker is not specified, the file name must begin with either 'edeka-' or 'elli-'. ", String.class, "");
        clp.put("noMarker", "Any text will be accepted as file name. This should be combined with -outsideTrimBox.");
        clp.put("outsideTrimBox", "If this flag is set, we expect the file name to be located outside the TrimBox.");
        clp.put("upperPageHalf", "If this flag is set, only text in the upper half of the page will be considered.");
        clp.put("lowerPageHalf", "If this flag is set, only text in the lower half of the page will be considered.");
        return clp;
    }  // createCommandLineParser

    protected void parseOptions (CommandLineParser clp, String[] args) throws CommandLineParserException
    {
        BeanCLParser.parseOptions(this, args, clp);
        // An empty outdir becomes null, meaning the current directory; otherwise a separator is
        // appended, so "out" becomes "out/" on a system using '/'.
        outdir = (String)clp.get("outdir");
        if (outdir.length () == 0) outdir = null;
        else if (!outdir.endsWith (File.separator)) outdir = outdir + File.separatorChar;

        // The marker options are exclusive because marker mode would otherwise strip marker
        // characters from text accepted only because of `-noMarker`.
        if (this.noMarker && (this.doubleMarker.length () > 0))
        {
            throw new CommandLineParserException ("The options -noMarker and -doubleMarker cannot be combined.");
        }
    }  // parseOptions

    /**
     * Return the orthogonal orientation of the text object parameterized by the specified graphics state
     * @param gs the graphics state
     * @return 0 if the text is horizontal, 1 if the text is vertical, 2 if the text is upside down, 3 if the text is vertical and upside down
     */
    private static int getOrientation (FlatGState gs) throws PDFException
    {
        // Combining the CTM with the text matrix gives the text's rotation on the page. Adding 45
        // degrees before dividing by 90 rounds the angle to the nearest quarter turn: 0 becomes
        // 45, giving 0; 100 becomes 145, giving 1; 350 becomes 395, wraps to 35 and gives 0.
        CTM matrix = new CTM(gs.getCTM());
        matrix.concat(gs.getTextMatrix());
        double rotation = matrix.getRotation();
        rotation += 45;
        if (rotation > 360) rotation -= 360;
        return (int)(rotation / 90);
    }  // getOrientation

    /**
     * Removes every leading '-' and every '/' character. For example, "--a/b/c" becomes "ab" and
     * then "abc"; the loop runs once for each slash, always removing the last one still left.
     */
    private static String removeIllegalCharactersFromFilename (String filename)
    {
        while (filename.startsWith ("-")) filename = filename.substring (1);
        int index;
        while ((index = filename.lastIndexOf ("/")) >= 0)
        {
            String s1 = "";
            String s2 = "";
            if (index > 0) s1 = filename.substring (0, index);
            if (index + 1 < filename.length ()) s2 = filename.substring (index + 1);
            filename = s1 + s2;
        }
        return filename;
    }  // removeIllegalCharactersFromFilename

    /**
     * Get the file name from a page. The file name should appear somewhere on the page, it can be
     * located inside the trim box if the flag outsideTrimBox was not set, and it must be located in
     * the upper half if the flag upperPageHalf was set / lower half if the flag lowerPageHalf is was set.<br>
     *
     * The file name is characterized by different properties. First, if the flag noMarker was not set, we look
     * for two occurrances of a special "file name marker" string. This string can be any charater or string
     * provided by the user; if this marker string is missing, the file name must be preceded with one of the
     * hardcoded marker strings edeka- or elli-.<br>
     *
     * The filename can be spread over several content objects; consecutive (up to tolerance) text cbjects
     * with the same font size are glued together to form the file name.<br>
     *
     * @param page the page to search
     * @return the chosen file name, or null
     */
    protected String getFileNameFromPage (PDFPage page) throws PDFException
    {
        // Marker handling works on the trimmed text of each object; that text becomes the name
        // only after surrounding markers are stripped, slashes and leading dashes are removed, and
        // ".pdf" is appended.
        PDFRectangle trimBox = page.getTrimBox();
        PDFRectangle mediaBox = page.getMediaBox();
        int doubleMarkerLen = this.doubleMarker.length ();
        boolean outsideTrimBox = this.outsideTrimBox.booleanValue ();
        boolean insideTrimBox = false;
        boolean upperPageHalf = this.upperPageHalf.booleanValue ();
        boolean lowerPageHalf = this.lowerPageHalf.booleanValue ();
        // The centre line is taken from the media box, not the trim box; for a media box from 0 to
        // 842 it is 421.
        double centerOfPageY = (mediaBox.getURY () + mediaBox.getLLY ()) / 2;
        String result = null;

        ContentObjectSequence content = page.getContentSequence ();
        String string;
        for (int i=0; i<content.size (); i++)
        {
            ContentObject obj = content.get (i);
            if (obj instanceof TextObject)
            {
                TextObject text = (TextObject)obj;
                FlatGState gs = text.getGState ();
                PDFFont font = gs.getFont ();
                double fontSize = gs.getFontSize ();
                // The effective font size in page units sets the tolerances for gluing fragments:
                // with 10, a gap beyond 20 or an overlap beyond 2.5 ends the name, and a gap above
                // 5 inserts a space.
                double scaledFontSize = gs.getCTM ().getScaling () * gs.getTextMatrix ().getScaling () * fontSize;
                int orientation = getOrientation (gs);
                PDFRectangle textBox = text.getBBox ();
                // A starting fragment must overlap the media box, must lie wholly in the requested
                // page half, and, with `-outsideTrimBox`, must not touch the trim box.
                if ( (!upperPageHalf || !(textBox.getLLY () < centerOfPageY)) &&
                     (!lowerPageHalf || !(textBox.getURY () > centerOfPageY)) &&
                     mediaBox.intersected (textBox) &&
                     (!outsideTrimBox || !trimBox.intersected (textBox)) &&
                     (!insideTrimBox || trimBox.inside (textBox)))
                {
                    string = text.getTextAsString ();
                    if (string != null)
                    {
                        string = string.trim ();

                        // First we must find the file name
                        boolean matches; // start of the file name found?
                        if (noMarker) matches = true;
                        else if (doubleMarkerLen > 0)
                        {
                            // Accept string starting with the first double marker character
                            int index = string.indexOf (doubleMarker);
                            matches = (index >= 0);
                            // Text before the first marker is dropped, so "xx#abc#yy" with marker
                            // "#" continues as "#abc#yy".
                            if (index > 0) string = string.substring (index);
                        }
                        else
                            matches = string.startsWith ("edeka-") || string.startsWith ("elli-");

                        if (matches)
                        {
                            // Must have at least one starting marker character
                            boolean secondMarkerFound = false;
                            // Look for an ending marker
                            if (doubleMarkerLen > 0)
                            {
                                // The search starts after the opening marker, so the same marker
                                // is not found twice; in "#abc#yy" it finds index 4 and keeps
                                // "#abc#".
                                int index = string.indexOf (doubleMarker, doubleMarkerLen);
                                if (index > 0)
                                {
                                    secondMarkerFound = true;
                                    string = string.substring (0, index + doubleMarkerLen);
                                }
                            }

                            // Following objects are consumed through the shared loop index `i`, so
                            // glued fragments are never examined again as the start of a name.
                            while ( (i + 1) < content.size () && !secondMarkerFound)
                            {
                                if (doubleMarkerLen > 0)
                                {
                                    // Look if string contains an ending marker
                                    if (string.length () > 2 * doubleMarkerLen + 1)
                                    {
                                        // Fragments appended in the previous pass may now contain
                                        // the closing marker, so the string is cut right after it
                                        // and gluing stops.
                                        int index = string.indexOf (doubleMarker, doubleMarkerLen + 1);
                                        if (index > 0)
                                        {
                                            string = string.substring (0, index + doubleMarkerLen);
                                            break;
                                        }
                                    }
                                }
                                i++;
                                ContentObject nextObj = content.get (i);
                                if (nextObj instanceof TextObject)
                                {
                                    TextObject nextText = (TextObject)nextObj;
                                    FlatGState nextGS = nextText.getGState ();
                                    double nextFontSize = nextGS.getFontSize ();
                                    // Gluing stops at the first object that differs in font size,
                                    // font, placement or orientation, or that lies too far from
                                    // the previous fragment.
                                    if (nextFontSize != fontSize) break;
                                    PDFFont nextFont = nextGS.getFont ();
                                    if (!nextFont.equals (font)) break;
                                    PDFRectangle nextTextBox = nextText.getBBox ();
                                    if (!mediaBox.inside (nextTextBox) ||
                                        (outsideTrimBox && trimBox.intersected (nextTextBox)) ||
                                        (insideTrimBox && !trimBox.inside (nextTextBox))) break;
                                    int nextOrientation = getOrientation (nextGS);
                                    if (nextOrientation != orientation) break;
                                    double gap;
                                    // The gap is measured along the reading direction for each of
                                    // the four orientations, always from the end of the previous
                                    // fragment to the start of the next.
                                    if (orientation == 0) gap = nextTextBox.getLLX () - textBox.getURX ();
                                    else if (orientation == 1) gap = nextTextBox.getLLY () - textBox.getURY ();
                                    else if (orientation == 2) gap = textBox.getLLX () - nextTextBox.getURX ();
                                    else gap = textBox.getLLY () - nextTextBox.getURY ();
                                    if (gap < -scaledFontSize / 4) break;   // no overlapping texts allowed
                                    if (gap > scaledFontSize * 2) break;    // two leading of distance allowed, but no more
                                    String nextString = nextText.getTextAsString ();
                                    if (nextString == null) break;
                                    nextString = nextString.trim ();
                                    if (gap > scaledFontSize / 2) string += ' ';
                                    string += nextString;
                                    // The box advances to each glued fragment, so every gap is
                                    // measured from the latest fragment and not from the first
                                    // one.
                                    textBox = nextTextBox;
                                }
                                else break;
                            }  // while we haven't found a double marker yet

                            if (doubleMarkerLen > 0)
                            {
                                // Did we find the ending marker?
                                if (string.length () > 2 * doubleMarkerLen && string.endsWith (doubleMarker))
                                    string = string.substring (doubleMarkerLen, string.length () - doubleMarkerLen);
                                else string = null;
                            }

                            if (string != null)
                            {
                                // Found a filename
                                string = removeIllegalCharactersFromFilename (string);
                                // The same name found again on a page is accepted, but a second,
                                // different candidate makes the whole page ambiguous, so null is
                                // returned.
                                if (result == null || result.equals (string + ".pdf"))
                                {
                                    System.err.println ("Found a text '" + string + "' which can be used as file name.");
                                    result = string + ".pdf";
                                    string = null;
                                }
                                else
                                {
                                    // We found a potential file name, but have already found another one
                                    System.err.println ("Error: Found another text '" + string + "' which could be used as file name.");
                                    return null;
                                }
                            }
                        }
                    }
                }
            }  // if obj is a text object
        }  // for

        return result;
    }  // getFileNameFromPage

    /**
     * Appends a counter before ".pdf" until no file of that name exists: if "a.pdf" and "a(1).pdf"
     * exist, the result is "a(2).pdf". A name without ".pdf" still gets ".pdf" once a counter is
     * added.
     */
    protected String getFreeFilename (String filename)
    {
        boolean duplicate = false;
        String basename;
        if (filename.endsWith (".pdf")) basename = filename.substring (0, filename.length () - 4);
        else basename = filename;
        int n = 0;
        File file = new File (filename);
        while (file.exists ())
        {
            n++;
            filename = basename + '(' + n + ").pdf";
            file = new File (filename);
            duplicate = true;
        }
        if (duplicate) System.err.println ("Duplicate filename. Using '" + filename + "' instead");
        return filename;
    }  // getFreeFilename

    protected void doIt () throws Exception
    {
        PDF input = new PDF (this.input);

        if (outdir != null && !outdir.endsWith("/"))
          outdir += '/';
        // Pages are numbered from 1. Each page gets its own save action, which is given the page
        // and then finished, so one output file is written per page.
        for (int i = 1; i <= input.getPageCount(); i++)
        {
            PDFPage page = input.getPage (i);
            String filename = getFileNameFromPage (page);
            if ((filename == null) || (filename.length() == 0))
            {
                System.err.println ("Warning: Could not find filename for page " + i + " of " + this.input + ". Using input name plus page number instead.");
            }
            if (filename == null || filename.length() == 0)
            {
              File file = new File(this.input);
              // The fallback uses the input's file name without its directory, so page 3 of
              // "dir/in.pdf" becomes "in.pdf-page-3.pdf".
              filename = file.getName() + "-page-" + i + ".pdf";
            }
            if (outdir != null)
            {
                filename = outdir + filename;
            }
            // Collision checking runs on the full path, after the output directory has been
            // prefixed.
            filename = getFreeFilename(filename);
            System.out.println ("Saving page " + i + " from " + this.input + " to " + filename);
            SaveRangeAction saveRangeAction = new SaveRangeAction(filename, null, true);
            saveRangeAction.processPage(input, page);
            saveRangeAction.finish();
        }
        System.err.println ("Finished processing of " + this.input);
    }  // doIt

    public String getInput ()
    {
        return this.input;
    }

    public void setInput(String input)
    {
        this.input = input;
    }

    public String getDoubleMarker ()
    {
        return this.doubleMarker;
    }

    public void setDoubleMarker (String doubleMarker)
    {
        this.doubleMarker = doubleMarker;
    }

    public Boolean getNoMarker ()
    {
        return this.noMarker;
    }

    public void setNoMarker (Boolean noMarker)
    {
        this.noMarker = noMarker;
    }

    public Boolean getOutsideTrimBox ()
    {
        return this.outsideTrimBox;
    }

    public void setOutsideTrimBox (Boolean outsideTrimBox)
    {
        this.outsideTrimBox = outsideTrimBox;
    }

    public Boolean getUpperPageHalf ()
    {
        return this.upperPageHalf;
    }

    public void setUpperPageHalf(Boolean upperPageHalf)
    {
        this.upperPageHalf = upperPageHalf;
    }

    public Boolean getLowerPageHalf ()
    {
        return this.lowerPageHalf;
    }

    public void setLowerPageHalf(Boolean lowerPageHalf)
    {
        this.lowerPageHalf = lowerPageHalf;
    }

    public static void main(String[] args)
    {
        // The error manager is set up before parsing, so option errors are reported through the
        // same fatal-error path as processing failures.
        PDFAppErrorDisplayDevice.initErrorManager(args, "SplitPagesIssue5629");

        SplitPagesIssue5629 instance = new SplitPagesIssue5629();
        CommandLineParser clp = createCommandLineParser ();
        try
        {
            instance.parseOptions(clp, args);
            instance.doIt();
        }
        catch (Throwable t)
        {
            // Any throwable, including a rejected option combination, ends the program through the
            // error manager's fatal exit.
            ErrorManager.showError("PDFSplitPagesIssue5629 failed: " + t.getMessage(), ErrorManager.FATAL_EXIT, t);
        }
    }  // main

}  // end of class SplitPagesIssue5629
