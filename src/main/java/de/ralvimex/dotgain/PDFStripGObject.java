/*
 * Paints a control strip into a PDF page, with coordinates in points. For each separation of a
 * halftone model except the one named "Default", paint switches to a separation colour space. It
 * then draws full-tint and zero-tint reference patches, two rows of tint squares whose values are
 * the x values of the plate profile's measured transfer function, and a line of halftone text. A
 * title follows, and paint records a bounding box. createStrip calls paint first and then uses
 * that box as the page's media box. Squares take the colour space last set by setColorSpace, so
 * setColorSpace must run before them.
 */
package de.ralvimex.dotgain;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFExtGState;
import de.ralvimex.std.pdf.objects.PDFFont;
import de.ralvimex.std.pdf.objects.PDFFunctionType4;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;
import de.ralvimex.std.pdf.utilities.PaperFormat;
import de.ralvimex.std.ps.HalftoneModelType1;
import de.ralvimex.std.ps.HalftoneModelType5;
import de.ralvimex.std.ps.SingleColorHalftoneModel;
import de.ralvimex.std.util.DiscreteTransferFunction;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

/**
 * Class to Paint a strip. Coordinates in points (=1/72 Inch).
 *
 */
public class PDFStripGObject {
    private PDFFont font;

    private static final DistanceUnit POINT = DistanceUnit.POINT;
    /**
     * Base font size for labels and info text. The title is drawn at twice this size.
     */
    private static final Distance SIZE = new Distance(6.0, POINT);

   /** Length of each field. */
    private static final Distance WIDTH = new Distance(8.0, DistanceUnit.MM);

   /** Height of each field. */
    private static final Distance HEIGHT = WIDTH;

    /** Distance between fields. */
    private static final Distance BORDER = new Distance(5.0, POINT);

    /**
     * Permission string passed to ACFile.chmod after the PDF is written.
     */
    protected static final String FILEPERMS = "666";

    private HalftoneModelType5 model;

    private String name;

    /**
     * Stays the A4 default until paint replaces it.
     */
    private PDFRectangle boundingBox = PaperFormat.DINA4;

    /**
     * The color space last painted.
     */
    private PDFColorSpace curColorSpace;

    public PDFStripGObject(String aName, HalftoneModelType5 aModel) {
        name = aName;
        model = aModel;
        try {
            // The checked exception from creating a standard font is turned into an unchecked one.
            font = new PDFStandardFont(PDFStandardFontName.Helvetica);
        } catch (PDFInvalidObjectException ioe) {
            throw new RuntimeException("Unexpected Exception");
        }
    }

    public void paint(PDFGraphics g) throws PDFException {
        // Sets OP and op to true, which turn on overprint for stroking and non-stroking painting.
        // The graphics state is installed before anything is drawn.
        PDFExtGState op = new PDFExtGState();
        op.setOP(PDFBoolean.TRUE);
        op.setop(PDFBoolean.TRUE);
        PDFResources r = new PDFResources();
        PDFName gname = r.putResource(PDFName.EXTGSTATE, op);
        g.setGState(r,gname);
        ContentGenerator cg = new ContentGenerator(g, null);
        Distance x = BORDER;
        Distance y = BORDER;

        // from this point we have access to the model,
        // so paint values instead of constances


        for (int i = 0; i < model.getSize(); i++) {
            SingleColorHalftoneModel sepModel = model.get(i);
            String sepName = model.getName(i);

            // draw a control field for each separation
            if (!sepName.equals("Default")) {
                // Every separation starts at the same origin. The x and y left after the last
                // drawn separation decide the bounding box.
                x = BORDER;
                y = BORDER;
                setColorSpace(cg,sepName);

                PlateProfileModel plateProfileModel = sepModel.getPlateProfileModel();
                DiscreteTransferFunction transfer = plateProfileModel.getFunction().getMeasured();
                // draw D max min field area
                x = paintDMaxMin(cg,x,y);

                // separate x and y variable for drawing numerically
                Distance x2 = x;
                // Upper row baseline is y plus HEIGHT, two text lines of 2 + SIZE, and BORDER.
                // With 8 mm ≈ 22.68 pt, that is 5 + 22.68 + 16 + 5 ≈ 48.68 pt.
                Distance y2 = new Distance(y.getValue(POINT)+HEIGHT.getValue(POINT)+2.0*(2.0+SIZE.getValue(POINT))+BORDER.getValue(POINT),POINT);
                // draw first row of numeric fields
                for (int j = 0; j < transfer.length()/2; j++) {
                    // Indices 0 to length/2 - 1 go on the upper row. For 11 points that is 5 upper
                    // squares and 6 lower ones.
                    x2 = paintSquare(cg,x2,y2,transfer.getX(j));
                }
                // draw second row of numeric fields
                for (int j = transfer.length()/2; j < transfer.length(); j++) {
                    // The lower row starts at the same x as the upper row and, being at least as
                    // long, sets the x where the closing patches go. Each square advances x by
                    // 22.68 + 5 ≈ 27.68 pt.
                    x = paintSquare(cg,x,y,transfer.getX(j));
                }

                // draw D max min field area
                x = paintDMaxMin(cg, x,y);

                // adjust y value for description text
                y = new Distance(y2.getValue(POINT)+HEIGHT.getValue(POINT)+2.0*(2.0+SIZE.getValue(POINT))+BORDER.getValue(POINT),POINT);

                // paint halftone info text
                paintHalftoneInfo(cg,sepName, sepModel,BORDER, y);
            }
        }

        // paint the title
        y = new Distance(y.getValue(POINT)+BORDER.getValue(POINT)+
                         ( 2.0 + SIZE.getValue(POINT)),POINT);
        // The title sits one text line plus BORDER above the info text. If no separation was
        // drawn, x and y are still BORDER.
        paintTitle(cg,BORDER,y);
        // Width adds a margin to the last x. Height leaves room for the title, which is drawn at
        // twice SIZE.
        boundingBox = new PDFRectangle(0.0,0.0,
                                       x.getValue(POINT)+BORDER.getValue(POINT),
                                       y.getValue(POINT)+SIZE.getValue(POINT)*2
      );
    }

    public PDFRectangle getBoundingBox() throws PDFException {
        // Returns A4 until paint has run.
        return boundingBox;
    }

    /**
     * Draws one ControlField in the current colour space and returns x moved past the field and
     * one BORDER gap.
     */
    private Distance paintSquare(ContentGenerator g, Distance x, Distance y, double value)
         throws PDFException {
    // paint a field
    ControlField c = new ControlField();

    c.setX(x);
    c.setY(y);
    c.setValue(new PDFReal(value));
    c.setColorSpace(curColorSpace);
    c.paintContent(g);

    // adjust x value;
    double advanceX = x.getValue(POINT)+WIDTH.getValue(POINT)+BORDER.getValue(POINT);
    return new Distance(advanceX,POINT);
    }

    private void setColorSpace(ContentGenerator g, String separation) throws PDFException {
        PDFColorSpace colorSpace;
        try {
            // A separation space built from the name alone is tried first. Only a
            // PDFInvalidObjectException switches to the explicit tint transform.
            colorSpace = new PDFSeparationColorSpace(new PDFName(separation));
        } catch (PDFInvalidObjectException ioe) {
            /* Fallback tint transform: maps an input value x (0 <= x <= 1.0)
             * to the four CMYK components (0, x, x, 0).
            */
            PDFFunctionType4 defaulttransform = new PDFFunctionType4("{0 exch dup 0 }",1,4);
            colorSpace = new PDFSeparationColorSpace(new PDFName(separation),defaulttransform);
        }
        // Fill and stroke both use the space, and it is remembered so later ControlFields share
        // it.
        g.setFillingColorSpace(colorSpace);
        g.setStrokingColorSpace(colorSpace);
        curColorSpace = colorSpace;
    }

    private void paintHalftoneInfo(ContentGenerator g,
                                   String sepname,
                                   SingleColorHalftoneModel htm,
                                   Distance x, Distance y) throws PDFException {
        // paint separation, profile and halftone information with the creation date
        DateFormat dfLoc = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                                                  DateFormat.MEDIUM,
                                                  ArtCom.getLocale());
        // Creation time, formatted in medium style in the ArtCom locale.
        String dateAsString = dfLoc.format(new Date());

        String info = getMessage("Separation")+sepname+ " " +
                      htm.getPlateProfileModel().getClassTitle() +
                      ":" +
                      htm.getPlateProfileModel().toString() +
                      " " +
                      htm.getPrintProfileModel().getClassTitle() +
                      ":" +
                      htm.getPrintProfileModel().toString() +
                      " ";
        // Angle, frequency and dot shape are added only for HalftoneModelType1 models.
        if (htm instanceof HalftoneModelType1) {
            HalftoneModelType1 ht1 = (HalftoneModelType1) htm;
            info += getMessage("Angle") + ht1.getAngle() + " " +
                    getMessage("Frequency") + ht1.getFrequency() + " lpi " +
                    getMessage("DotShape") + ht1.getDotShape() + " ";
        }
        info += getMessage("StripCreatedAt",new String[]{dateAsString});
        g.beginText();
        g.setFont(SIZE.getValue(POINT),font);
        g.setTextPosition(x.getValue(POINT),y.getValue(POINT));
        // The whole info is drawn as one text line at the given position.
        g.showText(info);
        g.endText();
    }

    private void paintTitle(ContentGenerator g, Distance x,  Distance y)
            throws PDFException {
        g.beginText();
        // Title font is twice SIZE, that is 12 pt.
        g.setFont(SIZE.getValue(POINT)*2.0,font);
        g.setTextPosition(x.getValue(POINT),y.getValue(POINT));
        g.showText(getMessage("Title",new String[]{name}));
        g.endText();
    }


    private Distance paintDMaxMin(ContentGenerator g, Distance x, Distance y) throws PDFException {
        // gSave and gRestore keep the translation and fill colours local, so callers keep their
        // coordinates.
        g.gSave();
        g.translate(x.getValue(POINT),y.getValue(POINT));
        g.beginText();
        g.setFont(SIZE.getValue(POINT),font);
        // The label sits 5 pt above the top of the patches.
        g.setTextPosition(0.0,WIDTH.getValue(POINT)+5.0);
        g.showText("D Max / Min");
        g.endText();

        PDFArray max = new PDFArray();
        // One component at 1.0 fills this patch at full tint of the current separation.
        max.put(PDFReal.ONE);
        g.setFillingColor(max);
        g.rectangle(new PDFRectangle(0.0,
                                     0.0,
                                     WIDTH.getValue(POINT),
                                     WIDTH.getValue(POINT)));
        g.fillAndStroke();

        PDFArray min = new PDFArray();
        // One component at 0.0 fills the second patch at zero tint. It starts 5 pt to the right of
        // the first patch.
        min.put(PDFReal.ZERO);
        g.setFillingColor(min);
        g.rectangle(new PDFRectangle(WIDTH.getValue(POINT)+5.0,
                                     0.0,
                                     2*WIDTH.getValue(POINT)+5.0,
                                     WIDTH.getValue(POINT)));
        g.fillAndStroke();
        g.gRestore();

        // Advance covers both patches plus 10 pt. From x = 5 this gives 5 + 45.35 + 10 ≈ 60.35 pt.
        double advanceX=x.getValue(POINT)+2*WIDTH.getValue(POINT)+10.0;

        return new Distance(advanceX, POINT);
    }

    /**
     * Builds a one-page PDF for the model and writes it to output with FILEPERMS applied.
     */
    public static void createStrip(String name, HalftoneModelType5 ht, File output)
            throws PDFException, IOException {
        PDF pdf = new PDF();
        PDFPage page = pdf.getPage(1);
        PDFGraphics g = page.getForegroundGraphics(pdf);
        PDFStripGObject strip = new PDFStripGObject(name,ht);
        strip.paint(g);
        // The media box is set only after paint, because the bounding box is known only then. The
        // graphics are closed before the file is written.
        page.setMediaBox(strip.getBoundingBox());
        g.close();
        pdf.writeToFile(output.getPath());
        ACFile.chmod(output.getPath(), FILEPERMS);
    }

    /**
     * Keys are looked up with the prefix "PDFStripGObject.".
     */
    private static final MessageCatalogue msgCat_m =
            new MessageCatalogue("de.ralvimex.dotgain", "DotGain");

    protected static String getMessage(String key) {
        return msgCat_m.getMessage("PDFStripGObject." + key);
    }

    protected static String getMessage(String key, Object[] arg) {
        return msgCat_m.getMessage("PDFStripGObject." + key, arg);
    }

    // test driver: writes a strip to the temp directory
    public static void main(String[] args) {
        // Repeats createStrip's steps for a default HalftoneModelType5 and writes strip.pdf to the
        // temp directory without changing permissions.
        try {
            PDF pdf = new PDF();
            PDFPage page = pdf.getPage(1);
            PDFGraphics g = page.getForegroundGraphics(pdf);
            PDFStripGObject strip = new PDFStripGObject("TestDriver",new HalftoneModelType5());
            strip.paint(g);
            page.setMediaBox(strip.getBoundingBox());
            g.close();
            pdf.writeToFile(ArtCom.getTempDirPath() +
                            System.getProperty("file.separator") + "strip.pdf");
        } catch (Exception e) {
            // Any exception is reported through ErrorManager with FATAL_EXIT.
            ErrorManager.showError("Test failed",
                                   ErrorManager.FATAL_EXIT,
                                   e);
        }
    }

}
