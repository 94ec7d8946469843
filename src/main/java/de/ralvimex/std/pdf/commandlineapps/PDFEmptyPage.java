package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.util.Vector;

/**
 * <p>
 * <code>PDFEmptyPage</code> suplies an empty pdf file with an empty
 * page which has the given dimensions.
 * </p>
 * 
 */
public class PDFEmptyPage {

    private static final DistanceUnit MM = DistanceUnit.MM;
    private static final DistanceUnit POINT = DistanceUnit.POINT;
    /**
     * The page defaults to 1 mm by 1 mm unless width and height are given as options.
     */
    private Distance width = new Distance(1, MM);
    private Distance height = new Distance(1, MM);
    private String output = "empty.pdf";

    /**
     * Constructor
     */
    public PDFEmptyPage() {
        super();
    }


    /**
     * <code>doIt</code> creates an pdf file with an alone page.
     * The page would have the given width and height.
     *
     * @param files
     * @throws Exception
     */
    public void doIt(Vector files) throws Exception {
        PDFPage page = new PDFPage();
        // The page origin is 0,0, and the sizes are converted to points because the PDF boxes are
        // in points.
        PDFRectangle rect = new PDFRectangle(0.0 , 0.0 ,
                width.getValue(POINT), height.getValue(POINT));
        // Crop box and media box are the same, so the visible area is the whole page.
        page.setCropBox(rect);
        page.setMediaBox(rect);
        PDF pdf = new PDF(page);
        BeanDictionaryUtility.addApplicationInfo(pdf, this);
        pdf.setCreatorAndProducer("PDFEmptyPage");
        pdf.writeToFile(output);
    }

    /**
     * @param args
     *            Command-Line parameter
     */
    public static void main(String[] args) {
        PDFAppErrorDisplayDevice.initErrorManager(args, "PDFEmptyPage");
        PDFEmptyPage instance = new PDFEmptyPage();
        Vector files = BeanCLParser.parseOptionsAndFileNames(instance, args);
        try {
            instance.doIt(files);
        } catch (Throwable t) {
            // Any failure, including Errors, is reported through the ErrorManager with code 30.
            ErrorManager.showError("PDFEmptyPage:" + t.getMessage(), ErrorManager.FATAL_EXIT, t);
        }
    }

    /**
     * @return The width of the page
     */
    public Distance getWidth() {
        return width;
    }

    /**
     * @param width
     *            The width of the page to set
     */
    public void setWidth(Distance width) {
        this.width = width;
    }

    /**
     * @return The height of the page
     */
    public Distance getHeight() {
        return height;
    }

    /**
     * @param height
     *            the height of the page to set
     */
    public void setHeight(Distance height) {
        this.height = height;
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


}
