package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.gstate.ClipObject;
import de.ralvimex.std.pdf.content.gstate.ClipPath;
import de.ralvimex.std.pdf.content.gstate.Path;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFMatrix;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.pageaction.TransformAction;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSBool;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSParser;
import de.ralvimex.std.ps.PSReal;
import de.ralvimex.std.ps.PSString;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;

/**
 * <code>PDFEmboss</code> converts all paths with define color CMYK-Values (defined
 * within the config file) into black color.
 * 
 */
public class PDFEmboss {

    /**
     * Matching paths whose bounding box is not larger than 5 mm in both width and height are not
     * taken as the trim box.
     */
    private static final Distance BOX_MIN_SIZE = new Distance(5, DistanceUnit.MM);
    private static final PDFColor COLOR_WHITE = new PDFColor(0.0, 0.0, 0.0, 0.0);
    private static final PDFColor COLOR_BLACK = new PDFColor(0.0, 0.0, 0.0, 1.0);
    private static final String FILL_BLACK = "black";
    private static final String FILL_WHITE = "white";
    /**
     * A LineWidth of -1 in a config entry keeps each matching path's existing line width.
     */
    private static final double LINE_WIDTH_UNMODIFIED = -1.0;
    /**
     * A zero width or height means no target size. Line widths are only recalculated and pages
     * only scaled when both width and height differ from this.
     */
    private static final Distance NEW_SIZE_DEFAULT = new Distance(0, DistanceUnit.MM);
    /**
     * Tolerance used when comparing color components and LineWidth values.
     */
    private static final double EPSILON = 0.001;

    private String config = "config";
    private String input = "input.pdf";
    private String output = "output.pdf";
    private Distance width = NEW_SIZE_DEFAULT;
    private Distance height = NEW_SIZE_DEFAULT;
    /**
     * Per-page state. It is reset at the start of every page, so a page without a trim-box path
     * never reuses the box of an earlier page.
     */
    private PDFRectangle trimBox = null;
    /**
     * Ratio of target width to page width in points. It stays 1.0 when no target size is given.
     */
    private double line_width_relation = 1.0;

    /**
     * Constructor
     */
    public PDFEmboss() {
        super();
    }

    /**
     * Main function
     * 
     * @param args
     *            Command-Line parameter
     */
    public static void main(String[] args) {
        PDFAppErrorDisplayDevice.initErrorManager(args, "PDFEmboss");
        PDFEmboss instance = new PDFEmboss();
        BeanCLParser.parseOptions(instance, args);
        try {
            instance.doIt();
        } catch (Throwable t) {
            // Any failure, including Errors, is reported through the ErrorManager with code 30
            // instead of escaping main.
            ErrorManager.showError("PDFEmboss:" + t.getMessage(), ErrorManager.FATAL_EXIT, t);
        }
    }

    /**
     * do emboss.
     * 
     * @throws Exception
     */
    public void doIt() throws Exception {
        File f = new File(input);
        // Both files are checked up front because the config is opened again for every page, and a
        // missing file should stop the run before any page is touched.
        if (!f.canRead()) {
            System.out.println("input file '" + input + "' cannot be read");
            System.exit(1);
        }
        f = new File(config);
        if (!f.canRead()) {
            System.out.println("config file '" + config + "' cannot be read");
            System.exit(1);
        }
        PDF pdf = new PDF(input);
        readPages(pdf);
        pdf.setProducer("PDFEmboss");
        BeanDictionaryUtility.addApplicationInfo(pdf, this, input);
        pdf.writeCopyToFile(output);
    }

    /**
     * Read pages: check/change "PathObjects" and add to new page
     * 
     * @param pdf
     *            The given PDF file;
     * @throws Exception
     */
    private void readPages(PDF pdf) throws Exception {
        Enumeration pages = pdf.getPages();
        while (pages.hasMoreElements()) {
            // Must be cleared before searchTrimBox, which only assigns trimBox when it finds a
            // large enough path.
            trimBox = null;
            PDFPage page = ((PDFPage) pages.nextElement());
            ContentObjectSequence oldContent = page.getContentSequence();
            // search trimBox
            searchTrimBox(oldContent);
            // need width and height for the line width calculation
            if (width.equals(NEW_SIZE_DEFAULT) == false && height.equals(NEW_SIZE_DEFAULT) == false) {
                // Must run after searchTrimBox, because the ratio uses the trim box width when one
                // was found. It must run before processContentSequence, which divides line widths
                // by the ratio.
                calculateLineWidthRelation(page);
            }
            // The new content holds only paths that matched a non-ignored, non-trim-box entry.
            // Text, images and all other paths are dropped. Paths are grouped by config entry
            // order, then by page order.
            ContentObjectSequence newContent = processContentSequence(oldContent);
            page.setContentSequence(newContent);
            // clipping the page to trim-box
            if (trimBox != null) {
                // Runs after setContentSequence so the clip wraps the new content. It also runs
                // before scalePage, which then measures the trim box as the media box.
                setTrimBox(page);
            }
            if (width.equals(NEW_SIZE_DEFAULT) == false && height.equals(NEW_SIZE_DEFAULT) == false) {
                scalePage(page);
            }
        }
    }

    /**
     * search for a trim-box
     * 
     * @param oldContent
     * @throws Exception
     */
    private void searchTrimBox(ContentObjectSequence oldContent) throws Exception {
        // Every entry marked IsTrimBox is searched. A later entry that finds a qualifying path
        // overwrites the box found by an earlier one.
        Enumeration colorEntries = getConfigColorEntries();
        while (colorEntries.hasMoreElements()) {
            // read entry
            PSDict colorEntry = (PSDict) colorEntries.nextElement();
            // is trim-box?
            PSBool bool = (PSBool) colorEntry.get(new PSName("IsTrimBox"));
            if (bool != null && bool.booleanValue() == true) {
                PSArray array = (PSArray) colorEntry.get(new PSName("Color"));
                PDFColor configColor = PDFColor.valueOf(array.toString());
                // get path's rect
                saveTrimBox(oldContent, configColor);
            }
        }
    }

    /**
     * Process and emboss the given content sequence
     * 
     * @param oldContent
     *            The given content sequence
     * @return New content sequence
     * @throws Exception
     */
    private ContentObjectSequence processContentSequence(ContentObjectSequence oldContent)
            throws Exception {
        ContentObjectSequence newContent = new ContentObjectSequence(oldContent.getPageResources());
        // read configuration file
        Enumeration colorEntries = getConfigColorEntries();
        while (colorEntries.hasMoreElements()) {
            // read entry
            PSDict colorEntry = (PSDict) colorEntries.nextElement();
            // Ignored entries add nothing to the new content, so paths in their color are removed
            // from the page.
            PSBool bool = (PSBool) colorEntry.get(new PSName("Ignore"));
            if (bool != null && bool.booleanValue() == true) {
                continue;
            }
            processColorEntry(oldContent, newContent, colorEntry);
        }
        return newContent;
    }

    /**
     * Process entry
     * 
     * @param oldContent
     * @param newContent
     * @param colorEntry
     * @throws PDFException
     */
    private void processColorEntry(ContentObjectSequence oldContent, ContentObjectSequence newContent, PSDict colorEntry)
            throws PDFException {
        boolean isTrimBox = false;
        PSBool bool = (PSBool) colorEntry.get(new PSName("IsTrimBox"));
        if (bool != null && bool.booleanValue() == true) {
            isTrimBox = true;
        }
        // Trim-box entries are only used by searchTrimBox. Their paths are not copied, so the trim
        // frame itself does not appear in the output.
        if (isTrimBox == true) {
            return;
        }
        // Non-ignored, non-trim-box entries must contain Color as an array, Fill as a string and
        // LineWidth as a real. Otherwise the casts or the calls on null fail.
        PSArray array = (PSArray) colorEntry.get(new PSName("Color"));
        PDFColor configColor = PDFColor.valueOf(array.toString());
        PSString string = (PSString) colorEntry.get(new PSName("Fill"));
        String fill = string.getString();
        PSReal real = (PSReal) colorEntry.get(new PSName("LineWidth"));
        double lineWidth = real.doubleValue();
        for(int i=0; i<oldContent.size();i++) {
            ContentObject obj = oldContent.get(i);
            // check type
            if (obj instanceof PathObject) {
                // cast to path object
                PathObject path = (PathObject) obj;
                // get descriptor
                PathObject.PathDescriptor desc = path.getDescriptor();
                // is it similar color array?
                PDFColor strokeColor = desc.getStrokeColor();
                // Only the stroke color is compared, and the matching path object is changed in
                // place.
                if (areTheSameColor(configColor, strokeColor) == true) {
                    // is found, replace color to black
                    desc.setStrokeColor(COLOR_BLACK);
                    if (eq(lineWidth, LINE_WIDTH_UNMODIFIED) == false) {
                        // calculate machine modified line width
                        CTM ctm = desc.getGState().getCTM();
                        // Dividing by the CTM's horizontal scale a converts the configured width
                        // into user space. Dividing by the ratio undoes the later page scaling.
                        // Example: LineWidth 1.0, a = 1, ratio 0.5 gives 2.0, which is scaled back
                        // to 1.0.
                        desc.setLineWidth((lineWidth / ctm.getA()) / line_width_relation);
                    }
                    // A Fill value other than "black" or "white" leaves the path's fill unchanged.
                    if (fill.equals(FILL_BLACK) == true) {
                        // fill with black color
                        desc.setFillColor(COLOR_BLACK);
                        desc.setFill(true);
                    }
                    if (fill.equals(FILL_WHITE) == true) {
                        // fill with white color
                        desc.setFillColor(COLOR_WHITE);
                        desc.setFill(true);
                    }
                    // add modified object
                    newContent.add(obj);
                }
            }
        }
    }

    /**
     * Save the trim-box position for later use
     * 
     * @param oldContent
     * @param configColor
     * @throws PDFException
     */
    private void saveTrimBox(ContentObjectSequence oldContent, PDFColor configColor)
            throws PDFException {
        for(int i=0; i<oldContent.size();i++) {
            ContentObject obj = oldContent.get(i);
            // check type
            if (obj instanceof PathObject) {
                // cast to path object
                PathObject path = (PathObject) obj;
                // get descriptor
                PathObject.PathDescriptor desc = path.getDescriptor();
                // is it similar color array?
                PDFColor strokeColor = desc.getStrokeColor();
                if (areTheSameColor(configColor, strokeColor) == true) {
                    // is found, take its bounding box if it is large enough
                    PDFRectangle box = path.getBBox();
                    double minSize = BOX_MIN_SIZE.getValue(DistanceUnit.POINT);
                    // Both sides must be strictly larger than the minimum. The first qualifying
                    // path in content order wins.
                    if (box.getWidth() > minSize && box.getHeight() > minSize) {
                        this.trimBox = box;
                        return;
                    }
                }
            }
        }
    }

    /**
     * define a trim-box
     * 
     * @param page
     * @throws PDFException
     */
    private void setTrimBox(PDFPage page) throws PDFException {
        // The trim box becomes the media box, and the content is clipped to it so nothing is drawn
        // outside.
        page.setMediaBox(trimBox);
        Path path = new Path(trimBox);
        ClipObject clipping = new ClipPath(path, ContentObject.WIND_NON_ZERO);
        ContentObjectSequence content = page.getContentSequence();
        content = content.clip(clipping);
        page.setContentSequence(content);
    }

    /**
     * scale the pdf page to the defined paper size
     * 
     * @param page
     * @throws PDFException
     */
    private void scalePage(PDFPage page) throws PDFException {
        PDFRectangle mediaBox = page.getMediaBox();
        // x and y are scaled independently, so the aspect ratio is not kept. Example: a media box
        // 595 points wide with a target of 297.5 points gives xx = 0.5.
        double xx = width.getValue(DistanceUnit.POINT) / mediaBox.getWidth();
        double yy = height.getValue(DistanceUnit.POINT) / mediaBox.getHeight();
        PDFMatrix matrix = new PDFMatrix(xx, 0, 0, yy, 0, 0);
        TransformAction trans = new TransformAction(matrix, null, true);
        trans.processPage(null, page);
    }

    /**
     * calculate line-width relation
     * 
     * @param page
     * @throws PDFException
     */
    private void calculateLineWidthRelation(PDFPage page) throws PDFException {
        if (trimBox != null) {
            // Only the width is used. The height does not affect line widths.
            this.line_width_relation = width.getValue(DistanceUnit.POINT) / trimBox.getWidth();
        } else {
            PDFRectangle mediaBox = page.getMediaBox();
            this.line_width_relation = width.getValue(DistanceUnit.POINT) / mediaBox.getWidth();
        }
    }

    /**
     * Is the same color?
     * 
     * @param color1
     *            First Color
     * @param color2
     *            Second Color
     * @return True: is same.
     */
    private boolean areTheSameColor(PDFColor color1, PDFColor color2) {
        // Colors match only when they share a color space, have the same number of components, and
        // each pair of components differs by less than EPSILON.
        if (color1.getColorSpace().equals(color2.getColorSpace()) == true) {
            PDFArray values1 = color1.getColorValue();
            PDFArray values2 = color2.getColorValue();
            if (values1.size() == values2.size()) {
                for (int i = 0; i < values1.size(); i++) {
                    PDFNumber value1 = (PDFNumber) values1.get(i);
                    PDFNumber value2 = (PDFNumber) values2.get(i);
                    if (eq(value1.getDouble(), value2.getDouble()) == false) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Compares two values with a tolerance of EPSILON.
     * 
     * @param a
     * @param b
     * @return True: the values differ by less than EPSILON.
     */
    private boolean eq(double a, double b) {
        // True when a and b differ by less than EPSILON, for example 0.5 and 0.5005. 0.5 and 0.502
        // do not match.
        return (((a + EPSILON) > b) && (a <= b)) || (((b + EPSILON) > a) && (b <= a));
    }

    /**
     * Return a enumeration of all color-entries enlisted in the configuration
     * file
     * 
     * @return Enumeration
     * @throws Exception
     */
    private Enumeration getConfigColorEntries() throws Exception {
        InputStream is = new FileInputStream(config);
        // The config is parsed in the platform default encoding.
        PSParser psparser = new PSParser(is, System
                .getProperty("file.encoding"));
        // The config root must be an array. Callers cast each element to a dictionary.
        PSArray root = (PSArray) psparser.parseObject();
        return root.elements();
    }

    /**
     * @return the config
     */
    public String getConfig() {
        return config;
    }

    /**
     * @param config
     *            the config to set
     */
    public void setConfig(String config) {
        this.config = config;
    }

    /**
     * @return the input
     */
    public String getInput() {
        return input;
    }

    /**
     * @param input
     *            the input to set
     */
    public void setInput(String input) {
        this.input = input;
    }

    /**
     * @return the output
     */
    public String getOutput() {
        return output;
    }

    /**
     * @param output
     *            the output to set
     */
    public void setOutput(String output) {
        this.output = output;
    }

    /**
     * @return the width
     */
    public Distance getWidth() {
        return width;
    }

    /**
     * @param width
     *            the width to set
     */
    public void setWidth(Distance width) {
        this.width = width;
    }

    /**
     * @return the height
     */
    public Distance getHeight() {
        return height;
    }

    /**
     * @param height
     *            the height to set
     */
    public void setHeight(Distance height) {
        this.height = height;
    }

}
