package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

/**
 * Places page 1 of the input twice, one copy above the other, on a single new page. Margins are
 * added around each copy and a space is left between them.
 */
public class PDFDuplicate {

    /** The input file name. */
    private String input;

    /** The output file name. */
    private String output;

    /** The margin top. */
    private Distance margin_top;

    /** The margin bottom. */
    private Distance margin_bottom;

    /** The margin right. */
    private Distance margin_right;

    /** The margin left. */
    private Distance margin_left;

    /** The space between the pages. */
    private Distance space;

    /**
     * Returns the input file name.
     * @return the input file name.
     */
    public String getInput() {
        return this.input;
    }

    /**
     * Set the input file name
     * @param theInput the input file name.
     */
    public void setInput(final String theInput) {
        this.input = theInput;
    }

    /**
     * Returns the output file name.
     * @return the output file name.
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
     * Get the margin top
     * @return the margin top.
     */
    public Distance getMargin_top() {
        return this.margin_top;
    }

    /**
     * Set the margin top.
     *
     * @param theMargin_top the margin top.
     */
    public void setMargin_top(final Distance theMargin_top) {
        this.margin_top = theMargin_top;
    }

    /**
     * Get the margin bottom
     * @return the margin bottom.
     */
    public Distance getMargin_bottom() {
        return this.margin_bottom;
    }

    /**
     * Set the margin bottom.
     *
     * @param theMargin_bottom the margin bottom.
     */
    public void setMargin_bottom(final Distance theMargin_bottom) {
        this.margin_bottom = theMargin_bottom;
    }

    /**
     * Get the margin right
     * @return the margin right.
     */
    public Distance getMargin_right() {
        return this.margin_right;
    }

    /**
     * Set the margin right.
     *
     * @param theMargin_right the margin right.
     */
    public void setMargin_right(final Distance theMargin_right) {
        this.margin_right = theMargin_right;
    }

    /**
     * Get the margin left
     * @return the margin left.
     */
    public Distance getMargin_left() {
        return this.margin_left;
    }

    /**
     * Set the margin left.
     *
     * @param theMargin_left the margin left.
     */
    public void setMargin_left(final Distance theMargin_left) {
        this.margin_left = theMargin_left;
    }

    /**
     * Get the space
     * @return the space.
     */
    public Distance getSpace() {
        return this.space;
    }

    /**
     * Set the space.
     *
     * @param theSpace the space.
     */
    public void setSpace(final Distance theSpace) {
        this.space = theSpace;
    }

    /**
     * Constructor for PDFDuplicate.
     */
    public PDFDuplicate() {
        // Defaults: input.pdf, output.pdf, and 10 mm for every margin and for the space.
        super();
        this.input = "input.pdf";
        this.output = "output.pdf";

        this.margin_top =
            new Distance(10.0, DistanceUnit.MM);

        this.margin_bottom =
            new Distance(10.0, DistanceUnit.MM);

        this.margin_right =
            new Distance(10.0, DistanceUnit.MM);

        this.margin_left =
            new Distance(10.0, DistanceUnit.MM);

        this.space =
            new Distance(10.0, DistanceUnit.MM);
    }

    private void doIt()
        throws Exception {

        PDF
            pdf =
                new PDF(this.input);

        PDFPage
            page =
                pdf.getPage(1);

        PDFRectangle
            trimBox =
                page.getTrimBox();

        // Grows the trim box by the margins, converted to points. With 10 mm (about 28.35 pt)
        // margins, an A4 page of 595 × 842 pt becomes about 651.7 × 898.7 pt.
        trimBox.setLowerLeftX(trimBox.getLLX() - this.margin_left.getValue(DistanceUnit.POINT));
        trimBox.setUpperRightX(trimBox.getURX() + this.margin_right.getValue(DistanceUnit.POINT));
        trimBox.setLowerLeftY(trimBox.getLLY() - this.margin_bottom.getValue(DistanceUnit.POINT));
        trimBox.setUpperRightY(trimBox.getURY() + this.margin_top.getValue(DistanceUnit.POINT));

        page.setMediaBox(trimBox);

        // save the state on the background graphics.
        ContentGenerator
            bg =
                page.getBackgroundGraphics(pdf);

        bg.gSave();
        // Clips to the enlarged box, so page content outside it is hidden. The background is
        // closed before conversion so the clip becomes part of the converted page.
        bg.appendRectangle(
                        trimBox.getLowerLeftX(),
                        trimBox.getLowerLeftY(),
                        PDFNumber.get(trimBox.getWidth()),
                        PDFNumber.get(trimBox.getHeight()));
        bg.setClip();
        bg.newPath();
        bg.close();

        ContentObjectSequence
            newContent =
                new ContentObjectSequence(null);

        CTM
            transformation =
                new CTM(
                       1.0,
                       0.0,
                       0.0,
                       1.0,
                       0.0,
                       0.0);

        // Two separate conversions are made, one per copy. The first stays at identity, and the
        // second is shifted up by the enlarged height plus the space.
        XObject
            newXObject =
                page.convertToFormXObject();

        newXObject.getGState().concat(transformation);
        newContent.add(newXObject);

        transformation =
            new CTM(
                   1.0,
                   0.0,
                   0.0,
                   1.0,
                   0.0,
                   trimBox.getHeight() + this.space.getValue(DistanceUnit.POINT));

        newXObject =
            page.convertToFormXObject();

        newXObject.getGState().concat(transformation);
        newContent.add(newXObject);

        // This is an alias, not a copy: changing mediaBox also changes trimBox.
        PDFRectangle
            mediaBox =
                trimBox;

        // Operands are evaluated before the setter runs, so the old height is used. For example:
        // 898.7 + 898.7 + 28.35 = 1825.75.
        mediaBox.setUpperRightY(trimBox.getURY() + trimBox.getHeight() + this.space.getValue(DistanceUnit.POINT));

        // A clone is needed so that shrinking the trim box leaves the media box unchanged.
        trimBox =
            (PDFRectangle)mediaBox.clone();
        // The trim box is the media box less the margins, so it spans both copies and the gap
        // between them.
        trimBox.setLowerLeftX(trimBox.getLLX() + this.margin_left.getValue(DistanceUnit.POINT));
        trimBox.setUpperRightX(trimBox.getURX() - this.margin_right.getValue(DistanceUnit.POINT));

        trimBox.setLowerLeftY(trimBox.getLLY() + this.margin_bottom.getValue(DistanceUnit.POINT));
        trimBox.setUpperRightY(trimBox.getURY() - this.margin_top.getValue(DistanceUnit.POINT));

        PDFPage
            newPage =
                new PDFPage();

        newPage.setMediaBox(mediaBox);
        newPage.setTrimBox(trimBox);
        newPage.setContentSequence(newContent);

        // Page 1 is removed and the new page goes at the end. The result has one page only when
        // the input had one page.
        pdf.deletePage(1);
        pdf.appendPage(newPage);

        pdf.writeToFile(this.output);
    }

    /**
     *
     * @param theArgs program arguments.
     */
    public static void main(final String[] theArgs) {
        PDFAppErrorDisplayDevice.initErrorManager(theArgs, "PDFDuplicate");
        PDFDuplicate
            instance =
                new PDFDuplicate();

        BeanCLParser.parseOptions(instance, theArgs);

        try {
            instance.doIt();
        } catch (Throwable e) {
            ErrorManager.showError("PDFDuplicate:" + e.getMessage(), ErrorManager.FATAL_EXIT, e);
        }
    }

}
