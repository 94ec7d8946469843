/*
 * Rescales every page of one PDF and writes the result to a new file. Each page's media box is
 * compared with a target size, which is either an absolute width and height or the old size times
 * relative factors, and a pure scaling matrix is applied through a TransformAction. main fills the
 * fields from command-line options via the bean setters, runs doIt, and reports any failure as a
 * fatal error.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.objects.PDFMatrix;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.pageaction.TransformAction;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.util.Enumeration;

/** This class takes one Input PDF and scales all pages to the given size
 * or by the given relative factors.
 */
public class PDFScale {
    
    private String input = "input.pdf";
    private String output = "output.pdf";
    /**
     * The default target size is 210 × 297 mm, which is A4 portrait.
     */
    private Distance width = new Distance(210, DistanceUnit.MM);
    private Distance height = new Distance(297, DistanceUnit.MM);
    /**
     * A value of 0 means no relative factor was given.
     */
    private double rel_width = 0;
    private double rel_height = 0;

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public String getOutput() {
        return output;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public Distance getWidth() {
        return width;
    }

    public void setWidth(Distance width) {
        this.width = width;
    }

    public Distance getHeight() {
        return height;
    }

    public void setHeight(Distance height) {
        this.height = height;
    }

    public double getRel_width() {
        return rel_width;
    }

    public void setRel_width(double rel_width) {
        this.rel_width = rel_width;
    }

    public double getRel_height() {
        return rel_height;
    }

    public void setRel_height(double rel_height) {
        this.rel_height = rel_height;
    }

    private void doIt() throws Exception {
        PDF pdf = new PDF(input);
        for (Enumeration pages = pdf.getPages(); pages.hasMoreElements();) {
            PDFPage page = (PDFPage) pages.nextElement();
            double width_old = page.getMediaBox().getWidth();
            double height_old = page.getMediaBox().getHeight();
            double x = width.getValue(DistanceUnit.POINT);
            double y = height.getValue(DistanceUnit.POINT);
            // If either relative factor is nonzero, both factors replace the absolute size, e.g. a
            // 400 pt wide page with rel_width 1.5 gets x = 600.
            if ((rel_width != 0) || (rel_height != 0)) {
                x = width_old * rel_width;
                y = height_old * rel_height;
            }
            // Converts target sizes into scale factors. For example, 210 mm is about 595.28 pt, so
            // on a 612 pt wide page the factor is about 0.973, and the earlier 600 pt target on a
            // 400 pt page gives 1.5.
            x = x / width_old;
            y = y / height_old;
            // Only the diagonal entries are set and the translation is zero, so content is scaled
            // about the page origin.
            PDFMatrix matrix = new PDFMatrix(x, 0, 0, y, 0, 0);
            TransformAction trans = new TransformAction(matrix, null, true);
            trans.processPage(null, page);
        }
        pdf.writeToFile(output);
    }

    public static void main(String[] args) {
        PDFAppErrorDisplayDevice.initErrorManager(args, "PDFScale");
        PDFScale se = new PDFScale();
        // Options are matched to the setters above; any option left out keeps its default.
        BeanCLParser.parseOptions(se, args);
        try {
            se.doIt();
        } catch (Throwable t) {
            ErrorManager.showError("PDFScale:" + t.getMessage(), ErrorManager.FATAL_EXIT, t);
        }
    }
}
