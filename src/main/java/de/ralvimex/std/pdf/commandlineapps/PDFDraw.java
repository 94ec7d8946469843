package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.interpreter.PDFBaseContentGenerator;
import de.ralvimex.std.pdf.interpreter.PDFCopyGraphics;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFExtGState;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.pdf.xreftable.DummyObjectLoader;
import de.ralvimex.std.pdf.xreftable.PDFParserUtility;

/**
 * Builds a one-page PDF from raw content operators given on the command line. It adds an
 * ExtGState, paints with the Separation All colour space, and can optionally add one standard
 * font.
 */
public class PDFDraw {

    /** A string containing the ExtGState parameters */
    private String gs =
        "";

    /** A string containing the content description */
    private String content =
        "";

    /** A string containing the font name to rename */
    private String font =
        "";

    /** The output file name. */
    private String output;

    /**
     * Returns the output file name.
     * @return the output
     */
    public String getOutput() {
        return this.output;
    }

    /**
     * Set the output file name
     * @param theOutput the output file name.
     */
    public void setOutput(final String theOutput) {
        this.output = theOutput;
    }

    /**
     * @return the gs
     */
    public String getGs() {
        return this.gs;
    }

    /**
     * @param theGs the gs to set
     */
    public void setGs(final String theGs) {
        this.gs = theGs;
    }

    /**
     * @return the contents
     */
    public String getContent() {
        return this.content;
    }

    /**
     * @param theContent the contents to set
     */
    public void setContent(final String theContent) {
        this.content = theContent;
    }

    /** The page width. */
    private Double pageWidth;

    /** The page height. */
    private Double pageHeight;

    public void doIt()
        throws Exception {

        PDF
            pdf =
                new PDF();

        PDFPage
            page =
                pdf.getPage(1);

        // save the state on the background graphics.
        ContentGenerator
            bg =
                page.getBackgroundGraphics(pdf);

        // The q written into the background stream is balanced by the Q from gRestore in the
        // foreground. The background must be closed before the foreground is opened.
        bg.gSave();
        bg.close();

        // get contentGenerator
        ContentGenerator
            fg =
                page.getForegroundGraphics(pdf);

        // pop the state from the background onto the foreground
        fg.gRestore();
        PDFCopyGraphics
            g =
                (PDFCopyGraphics)fg.getPDFGraphics();

        PDFBaseContentGenerator
            bcg =
                g.getPDFBaseContentGenerator();

        PDFResources
            res =
                page.getResources();

        // An empty font option skips font handling altogether.
        if (this.font.length() > 0) {
            PDFName
                fontName =
                    new PDFName(this.font);

            if (!PDFStandardFontName.isInstance(fontName)) {
                throw (fontName.err("Not a Standard Fontname"));
            }

            PDFStandardFont
                theFont =
                    new PDFStandardFont(PDFStandardFontName.getInstance(fontName));
            res.addFont(theFont);

            PDFDictionary
                fontDict =
                    res.getFontDict();

            // Renaming only works when the font just added is the sole entry, because otherwise
            // the key to rename cannot be told apart.
            if (fontDict.size() > 1) {
                throw (new Exception("Failed to rename font. "
                    + "There is more than one font in the resources."));
            }

            PDFName
                oldName =
                    (PDFName)fontDict.keys().nextElement();

            PDFObject
                value =
                    fontDict.get(oldName);

            fontDict.remove(oldName);

            // Content operators must refer to the font as /MyFont.
            fontDict.put(new PDFName("MyFont"), value);
        }

        // The gs option holds only key-value pairs; the dictionary brackets are added here. An
        // empty option yields an empty dictionary.
        PDFDictionary
            gsDict =
                (PDFDictionary)PDFParserUtility.parseObject("<< " + this.gs + " >>", new DummyObjectLoader());

        PDFExtGState
            egs =
                new PDFExtGState(gsDict);

        PDFName
            gsName =
                res.addExtGState(egs);

        // The graphics state is selected before the user content, so it applies to all of it.
        bcg.writeln(gsName + " gs");

        PDFSeparationColorSpace
            csAll =
                new PDFSeparationColorSpace(PDFName.ALL);

        PDFName
            csAllName =
                res.addColorSpace(csAll);

        // Sets both the fill colour space (cs) and the stroke colour space (CS) to the All
        // separation.
        bcg.writeln(csAllName + " cs " + csAllName + " CS");
        // 0 is nothing printed, 1 is opaque
        bcg.writeln("1 SCN 1 scn");
        // Written verbatim and not checked; it must be valid content-stream syntax.
        bcg.writeln(this.content);

        fg.close();

        // Width and height must be set as options; a null value throws here. Values are in
        // user-space units.
        PDFRectangle
            box =
                new PDFRectangle(0.0, 0.0, this.pageWidth.doubleValue(), this.pageHeight.doubleValue());

        // All five boxes are identical, with the origin at 0,0.
        page.setMediaBox(box);
        page.setArtBox(box);
        page.setBleedBox(box);
        page.setTrimBox(box);
        page.setCropBox(box);

        BeanDictionaryUtility.addApplicationInfo(pdf, this);
        pdf.setCreatorAndProducer("PDFDraw");
        pdf.writeToFile(this.output);

        System.err.println("PDFDraw ready");
    }

    /**
     * @return the page width
     */
    public Double getPageWidth() {
        return this.pageWidth;
    }

    /**
     * @param theWidth the width to set
     */
    public void setPageWidth(final Double theWidth) {
        this.pageWidth = theWidth;
    }

    /**
     * @return the height
     */
    public Double getPageHeight() {
        return this.pageHeight;
    }

    /**
     * @param theHeight the height to set
     */
    public void setPageHeight(final Double theHeight) {
        this.pageHeight = theHeight;
    }

    /**
     * @return the fontsname to rename.
     */
    public String getFont() {
        return this.font;
    }

    /**
     * @param theFont font name to rename
     */
    public void setFont(final String theFont) {
        this.font = theFont;
    }

    /**
     *
     * @param theArgs program arguments.
     */
    public static void main(final String[] theArgs) {
        PDFAppErrorDisplayDevice.initErrorManager(theArgs, "PDFDraw");
        PDFDraw
            instance =
                new PDFDraw();

        BeanCLParser.parseOptions(instance, theArgs);

        try {
            instance.doIt();
        } catch (Throwable e) {
            // Any Throwable, including runtime errors, is reported through ErrorManager instead of
            // propagating.
            ErrorManager.showError("PDFDraw:" + e.getMessage(), ErrorManager.FATAL_EXIT, e);
        }
    }

}
