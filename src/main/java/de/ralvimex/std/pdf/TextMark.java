/*
 * Command-line tool that writes a single-page PDF showing a text in one or more separations with
 * overprint on, so the mark can be laid over other artwork. parseOptions reads the text
 * (optionally from stdin), the intensity, the page size and the separation list into fields.
 * createPDF then sizes the media box from the font's bounding box and builds a Separation or
 * DeviceN color space through createColorSpace and createTintFunction. It draws the text there and
 * writes the file. colorNames must be filled by parseOptions before either of those runs, since
 * both size their color arrays from it.
 */
package de.ralvimex.std.pdf;

import de.ralvimex.libartcom.Misc;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.io.PollingFilter;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.commandlineapps.TextPDFMakerApp;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFExtGState;
import de.ralvimex.std.pdf.objects.PDFFunctionType4;
import de.ralvimex.std.pdf.objects.PDFInfoDictionary;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.util.ACStringBuilder;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.io.IOException;
import java.io.InputStream;

public class TextMark extends TextPDFMakerApp {

    private String text;
    private Double intensity;
    /**
     * Requested page size; zero means not given.
     */
    private Distance width;

    private Distance height;
    private Boolean showMediaBox;
    private Boolean opaque;
    /**
     * Separation names in order; never empty once parseOptions returns, and its size sets the
     * component count of every color array and of the tint function.
     */
    PDFArray colorNames;


    public TextMark(String[] args) {
        super(args);
    }

    protected CommandLineParser createCommandLineParser() {
        CommandLineParser clp = super.createCommandLineParser();
        clp.setUsageText(
                "This is a small programm that creates text marks for the i2k.\n" +
                "The given text is output into a new PDF-File, with a size\n" +
                "adopted to the text.\n" +
                "\n" +
                "Intensity range from 0.0 to 1.0, where 0.0 is no ink and 1.0\n" +
                "is maximum ink, e.g. 100% black. Color must be a separation name\n" +
                "like Cyan, Magenta, Yellow, Black. Any unknown separation will be\n" +
                "approximated as Red in acrobat." +
                "Encoding may be one of Standard, ISOLatin1, WinAnsi,\n" +
                "MacRoman, MacExpert. See the PDF-Reference for details. The size\n" +
                "is measured in PostScript points, that is 72th of a inch.\n");
        clp.put("text", "the text to show", String.class, "plop");
        clp.put("stdin", "Read text from stdin", Boolean.class);
        clp.put("color", "the separation name (ignored when option colors is specified)", String.class, "All");
        clp.put("colors", "list of separation names, separated with a '/', e.G. '/Cyan/Magenta/Yellow'", String.class, "");
        clp.put("intensity", "the color intensity [0.0-1.0]", Double.class, new Double(1.0));
        clp.put("width", "the page width (if specified, fontsize will be ignored)", Distance.class, new Distance(0.0, DistanceUnit.POINT));
        clp.put("height", "the page height (if specified, fontsize will be ignored)", Distance.class, new Distance(0.0, DistanceUnit.POINT));
        clp.put("showMediaBox", "displays the /MediaBox (mainly for testing)", Boolean.class);
        clp.put("opaque", "Add an opaque white rectangle to cover the background. " +
                          "This will only affect the separations specified in 'color' " +
                          "or 'colors' - other separations will be transparent. " +
                          "Without this option, all separations will be transparent. ", Boolean.class);
        return clp;
    }

    protected void parseOptions(CommandLineParser clp, String[] args) throws CommandLineParserException, PDFException {
        super.parseOptions(clp, args);
        text = (String)clp.get("text");
        // Text read from stdin replaces the text option; the stream is read in 256-byte chunks
        // until end of input.
        if ((Boolean)clp.get("stdin", Boolean.FALSE)) {
            try {
                InputStream is = new PollingFilter(System.in);
                byte buffer[] = new byte[256];
                ACStringBuilder sb = new ACStringBuilder();
                int bytesread;
                while ((bytesread = is.read(buffer)) != -1) {
                    sb.append(new String(buffer, 0, bytesread));
                }
                is.close();
                text = sb.toString();
            } catch (IOException ioe) {
                throw new PDFException(ioe.getMessage());
            }
        }
        intensity = (Double)clp.get("intensity");
        width = (Distance)clp.get("width");
        height = (Distance)clp.get("height");
        showMediaBox = (Boolean)clp.get("showMediaBox", Boolean.FALSE);
        opaque = (Boolean)clp.get("opaque", Boolean.FALSE);
        String separation = (String)clp.get("color");
        String colors = (String)clp.get("colors");

        // Create array with separation names
        colorNames = new PDFArray();
        // colors takes precedence over color. The value '/Cyan/Magenta/Yellow' splits into '',
        // 'Cyan', 'Magenta' and 'Yellow'; empty parts and None are dropped, leaving three names,
        // while '/None' leaves nothing and is rejected.
        if (colors.length() > 0) {
            String names[] = colors.split("/");
            for (int i=0; i<names.length; i++) {
                String name = names[i];
                if (name.length() == 0 || name.equals("None")) continue;
                colorNames.add(new PDFName(name));
            }
            if (colorNames.size() < 1) {
                throw new CommandLineParserException("Evaluating the option 'colors' results in an empty list of color names");
            }
        } else {
            // Otherwise the single color option, All by default, is used unchanged.
            colorNames.put(new PDFName(separation));
        }
    }

    protected PDFFunctionType4 createTintFunction() throws PDFInvalidObjectException {
        // Four CMYK values per colorant, in colorNames order, define the alternate-space mapping.
        // For [Cyan, X] with X unknown to the lookup the array is 1,0,0,0, 0,1,1,0.
        double approx[] = new double[4*colorNames.size()];
        for (int i=0; i<colorNames.size(); i++) {
            PDFName name = (PDFName)colorNames.get(i);
            if (name.equals(PDFName.CYAN)) {
                approx[4*i + 0] = 1.0;
                approx[4*i + 1] = 0.0;
                approx[4*i + 2] = 0.0;
                approx[4*i + 3] = 0.0;
            } else if (name.equals(PDFName.MAGENTA)) {
                approx[4*i + 0] = 0.0;
                approx[4*i + 1] = 1.0;
                approx[4*i + 2] = 0.0;
                approx[4*i + 3] = 0.0;
            } else if (name.equals(PDFName.YELLOW)) {
                approx[4*i + 0] = 0.0;
                approx[4*i + 1] = 0.0;
                approx[4*i + 2] = 1.0;
                approx[4*i + 3] = 0.0;
            } else if (name.equals(PDFName.BLACK)) {
                approx[4*i + 0] = 0.0;
                approx[4*i + 1] = 0.0;
                approx[4*i + 2] = 0.0;
                approx[4*i + 3] = 1.0;
            } else {
                // Other names are looked up in the Misc spot color table; its record is used only
                // when the CMYK values are marked valid.
                Misc.SpotColors_colorRec colorRec = Misc.SpotColors_LookupColor(name.getString());
                if (colorRec.cmykValid) {
                    approx[4*i + 0] = colorRec.c;
                    approx[4*i + 1] = colorRec.m;
                    approx[4*i + 2] = colorRec.y;
                    approx[4*i + 3] = colorRec.k;
                } else {
                    // Approximate as red
                    approx[4*i + 0] = 0.0;
                    approx[4*i + 1] = 1.0;
                    approx[4*i + 2] = 1.0;
                    approx[4*i + 3] = 0.0;
                }
            }
        }
        return PDFDeviceNColorSpace.createTintTransformFunction(approx);
    }

    protected PDFColorSpace createColorSpace() throws PDFInvalidObjectException {
        // The tint function is built every time, even when the name-only Separation constructor
        // below succeeds without it.
        PDFFunctionType4 tint = createTintFunction();
        PDFColorSpace cs;
        if (colorNames.size() == 1) {
            // The name-only constructor is tried first; when it throws, the name is paired with
            // the computed tint function instead.
            try {
                cs = new PDFSeparationColorSpace((PDFName)colorNames.get(0));
            } catch (PDFInvalidObjectException ioe) {
                cs = new PDFSeparationColorSpace((PDFName)colorNames.get(0), tint);
            }
        } else {
            // The DeviceN array layout is [/DeviceN names /DeviceCMYK tint].
            PDFArray a = new PDFArray();
            a.add(PDFDeviceNColorSpace.KEY_DeviceN);
            a.add(colorNames);
            a.add(PDFName.DEVICECMYK);
            a.add(tint);
            cs = new PDFDeviceNColorSpace(a);
        }
        return cs;
    }

    /**
     * Create the overprint PDF-document.
     */
    protected void createPDF() throws Exception {
        // Calc bounding box of text
        PDFRectangle mediaBox;
        // With neither width nor height, the box is the text's bounding box at the inherited font
        // size.
        if (width.isZero() && height.isZero()) {
            mediaBox = font.getBBox(text, size);
        } else {
            // Otherwise the size is solved from the box at size 1.0. A unit box 5 wide and 1 high,
            // with width 100 and height 40, gives sizes 20 and 40; the smaller, 20, fits both and
            // yields a 100 by 20 box, so 10 points are added below and above.
            double w = width.getValue(DistanceUnit.POINT);
            double h = height.getValue(DistanceUnit.POINT);
            mediaBox = font.getBBox(text, 1.0);
            double fontSizeW = 0.0;
            double fontSizeH = 0.0;
            if (w > 0.0) {
                fontSizeW = w / mediaBox.getWidth();
            }
            if (h > 0.0) {
                fontSizeH = h / mediaBox.getHeight();
            }
            // A dimension that is not given (zero or negative) takes the other dimension's scale.
            if (fontSizeW == 0.0) {
                fontSizeW = fontSizeH;
            } else if (fontSizeH == 0.0) {
                fontSizeH = fontSizeW;
            }
            if (fontSizeW < fontSizeH) {
                size = fontSizeW;
            } else {
                size = fontSizeH;
            }
            mediaBox = font.getBBox(text, size);
            double llx = mediaBox.getLLX();
            double lly = mediaBox.getLLY();
            double urx = mediaBox.getURX();
            double ury = mediaBox.getURY();
            // An unspecified dimension keeps the text's own extent, which makes its offset below
            // zero.
            if (w <= 0.0) {
                w = urx-llx;
            }
            if (h <= 0.0) {
                h = ury-lly;
            }
            // Half of the surplus goes on each side, which centers the text in the requested page.
            double offsetX = (w - (urx-llx))/2;
            double offsetY = (h - (ury-lly))/2;
            llx -= offsetX;
            lly -= offsetY;
            mediaBox = new PDFRectangle(llx, lly, llx+w, lly+h);
        }

        // Create overprint PDF
        PDF pdf = new PDF();
        PDFPage page = pdf.getPage(1);
        PDFColorSpace colorSpace = createColorSpace();
        // Every component gets the same intensity, one per colorant.
        PDFArray color = new PDFArray();
        for (int i=0; i<colorNames.size(); i++) {
            color.put(new PDFReal(intensity.doubleValue()));
        }

        // Create graphics for overprinted text
        ContentGenerator g = page.getForegroundGraphics(pdf);
        g.gSave();
        // op true enables fill overprint and OPM 1 selects nonzero overprint mode, so colorants
        // outside this color space are not knocked out.
        PDFExtGState gs = new PDFExtGState();
        gs.setop(PDFBoolean.TRUE);
        gs.setOPM(PDFInteger.ONE);
        g.setGState(gs);
        g.setFillingColorSpace(colorSpace);
        // The opaque backing paints a tint of 0.005 in each chosen separation over the whole box;
        // the other separations stay transparent because of overprint.
        if (opaque) {
            PDFArray backgroundColor = new PDFArray();
            for (int i=0; i<colorNames.size(); i++) {
               backgroundColor.put(PDFReal.get(0.005));
            }
            g.setFillingColor(backgroundColor);
            g.rectangle(mediaBox.getLLX(), mediaBox.getLLY(), mediaBox.getWidth(), mediaBox.getHeight());
            g.fill();
        }

        if (showMediaBox) {
            // The outline uses its own stroking color space, so the filling color space set above
            // still applies to the text.
            g.setStrokingColorSpace(PDFBaseColorSpace.DEVICECMYK);
            g.setStrokingColor(new PDFArray(0.0, 1.0, 1.0, 0.0));
            g.rectangle(mediaBox.getLLX(), mediaBox.getLLY(), mediaBox.getWidth(), mediaBox.getHeight());
            g.stroke();
        }
        // Text starts at 0,0; the media box keeps the coordinates getBBox returned, shifted only
        // by the centering offsets.
        g.setFillingColor(color);
        g.beginText();
        g.setFont(size, font);
        g.setTextPosition(0.0, 0.0);
        g.showText(text);
        g.endText();
        // gRestore pairs with gSave, so the overprint state and color spaces end with this block.
        g.gRestore();
        g.close();
        page.setMediaBox(mediaBox);
        PDFInfoDictionary info = pdf.getInfoDictionary();
        // The text also becomes the document title; output is the inherited target path.
        info.setTitle(new PDFString(text));
        pdf.setCreatorAndProducer("PDFTextMark");
        BeanDictionaryUtility.addApplicationInfo(pdf, this);
        pdf.writeToFile(output);
        System.out.println("TextMark ready");
    }

    /**
     * main only constructs the app with the raw arguments.
     */
    public static void main(String args[]) {
        new TextMark(args);
    }
}
