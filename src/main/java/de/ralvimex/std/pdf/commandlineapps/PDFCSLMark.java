/*
 * Builds a one-page PDF strip of text labels and writes it to the output file. There is one label
 * per entry in the colors option, optionally framed by a head and a tail text. main fills the bean
 * properties from the command line, then parseColors turns the colors string into colorArray,
 * which doIt needs before it lays out any text. doIt advances a running x offset by each label's
 * width via addText and grows a bounding box from the label boxes. That box becomes the media box
 * and, unless transparentBackground is set, a white background rectangle.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.clp.CommandLineParserWrongArgumentTypeException;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.error.PrintStreamDisplayDevice;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.objects.ArtComOrderColorName;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFEncoding;
import de.ralvimex.std.pdf.objects.PDFFunction;
import de.ralvimex.std.pdf.objects.PDFFunctionType4;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFPredefinedEncoding;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

public class PDFCSLMark {
    private static final DistanceUnit MM = DistanceUnit.MM;
    private static final DistanceUnit POINT = DistanceUnit.POINT;

    /**
     * Gap put before the first color label and before the tail. doIt converts it to points, so the
     * default of 0 mm places them edge to edge.
     */
    private Distance distance = new Distance(0, MM);
    private String head = "";
    private String tail = "";
    private String output;
    private String fontName = "Helvetica";
    private Distance fontSize = new Distance(10, POINT);
    /**
     * Only the prefix of a predefined encoding name. doIt appends "Encoding", so the default
     * becomes ISOLatin1Encoding.
     */
    private String encoding = "ISOLatin1";
    private boolean transparentBackground = false;
    /**
     * Parsed by parseColors as a PDF array of names or strings. The position of each entry, not
     * its text, decides how doIt colors it.
     */
    private String  colors        = "[/Cyan /Magenta /Yellow /Black]";
    /**
     * Filled by parseColors and null until then.
     */
    private String  colorArray[];

    /**
     * Main
     * @param args command line arguments
     */
    public static void main(String args[]) {
        PDFAppErrorDisplayDevice.initErrorManager(args, "PDFCSLMark");
        ErrorManager.addErrorDisplayDevice(new PrintStreamDisplayDevice());

        PDFCSLMark instance = new PDFCSLMark();
        BeanCLParser.parseOptions(instance, args);

        try {
            // parseColors must run first, since doIt loops over colorArray.
            instance.parseColors();
            instance.doIt();
        } catch (Throwable t) {
            // Any failure, including a colors value that is not an array of names or strings, ends
            // in a fatal error report.
            ErrorManager.showError("PDFCSLMark failed: " +
                                   t.getMessage(), ErrorManager.FATAL_EXIT, t);
        }
    }

    private void doIt() throws PDFException {
        PDF pdf = new PDF();
        BeanDictionaryUtility.addApplicationInfo(pdf, this);
        pdf.setProducer("PDFCSLMark");
        PDFPage page = pdf.getPage(1);
        ContentGenerator g = page.getForegroundGraphics(pdf);

        // Running x position in points where the next text starts; after the last text it equals
        // the total strip width.
        double offset = 0;
        // Starts as an empty box at the origin, so the union with the label boxes always includes
        // y = 0.
        PDFRectangle bbox = new PDFRectangle(0, 0, 0, 0);
        double distancePoint = distance.getValue(POINT);
        PDFStandardFont font =
            new PDFStandardFont(PDFStandardFontName.
                                getInstance(new PDFName(fontName)));
        PDFName encodingName = new PDFName(encoding + "Encoding");
        PDFEncoding encodingObj =
            PDFPredefinedEncoding.createEncoding(encodingName);
        font.setEncoding(encodingObj);
        PDFRectangle textBBox;

        // Head and tail are painted in the All separation and get no explicit color values, unlike
        // the color labels.
        PDFColorSpace csHeadTail = new PDFSeparationColorSpace(PDFName.ALL);
        if (head.length() > 0) {
            if (offset > 0) {
                offset += distancePoint;
            }

            textBBox = addText(g, head, font, csHeadTail, null, offset);
            // addText returns a box measured for the text alone, so its width advances the offset;
            // a 30 pt wide head puts the first label at x = 30 plus the gap.
            offset += textBBox.getWidth();
            bbox = PDFRectangle.union(bbox, textBBox);
        }

        for (int i = 0; i < colorArray.length; i++) {
            String text = colorArray[i];
            // The gap goes only before the first label, and only if something was drawn before it;
            // consecutive labels get no gap between them.
            if (offset > 0 && i == 0) {
                offset += distancePoint;
            }

            PDFArray color = new PDFArray();
            PDFColorSpace cs;
            // The first four entries each get one full process channel whatever their names say:
            // index 0 is (1,0,0,0), 1 is (0,1,0,0), 2 is (0,0,1,0), 3 is (0,0,0,1).
            if (i < 4) { // DeviceCMYK
                cs = PDFBaseColorSpace.DEVICECMYK;
                color = new PDFArray();
                color.add(PDFInteger.getInstance((i == 0) ? 1L : 0L));
                color.add(PDFInteger.getInstance((i == 1) ? 1L : 0L));
                color.add(PDFInteger.getInstance((i == 2) ? 1L : 0L));
                color.add(PDFInteger.getInstance((i == 3) ? 1L : 0L));
            } else { // Spot Color
                // Spot colors are numbered from 1: entry 4 gets number 1, entry 5 gets 2, and so
                // on.
                PDFName colorName = new ArtComOrderColorName(i - 3);
                String psfunctions[] = {
                    "{ 0 exch dup 0 }",
                    "{ dup 0 exch 0 }",
                    "{ dup 0 0 }"
                };
                // The three tint functions cycle by entry: entries 4 and 7 use the first, 5 and 8
                // the second, 6 and 9 the third. Each turns the input tint t into four outputs on
                // the stack: the first gives 0 t t 0, the second t 0 t 0, the third t t 0 0.
                String psfunction = psfunctions[(i - 4) % psfunctions.length];
                PDFFunction tint = new PDFFunctionType4(psfunction, 1, 4);

                cs = new PDFSeparationColorSpace(colorName, tint);
                // Spot labels are painted at tint 0.6 of their separation.
                color.add(new PDFReal(0.6));
            }
            textBBox = addText(g, text, font, cs, color, offset);
            offset += textBBox.getWidth();
            bbox = PDFRectangle.union(bbox, textBBox);
        }

        if (tail.length() > 0) {
            if (offset > 0) {
                offset += distancePoint;
            }

            textBBox = addText(g, tail, font, csHeadTail, null, offset);
            offset += textBBox.getWidth();
            bbox = PDFRectangle.union(bbox, textBBox);
        }

        // The x range is replaced by 0..offset so the page is exactly as wide as the laid-out
        // text, whatever horizontal extent the font boxes reported. The y range keeps the union of
        // the text boxes.
        bbox.setLowerLeftX(0);
        bbox.setUpperRightX(offset);

        // The foreground content is closed before the media box is set and before the background
        // stream is opened.
        g.close();
        page.setMediaBox(bbox);

        if (!transparentBackground) {
            ContentGenerator bg = page.getBackgroundGraphics(pdf);

            bg.gSave();
            // Gray 1 fills the whole media box white behind the text.
            bg.setFillingGray(new PDFResources(), PDFInteger.ONE);
            bg.rectangle(bbox);
            bg.fill();
            bg.gRestore();

            bg.close();
        }

        pdf.normalize(true);
        pdf.writeToFile(output);

        System.err.println("PDFCSLMark ready");
    }

    private PDFRectangle addText(ContentGenerator g, String text,
                                 PDFStandardFont font, PDFColorSpace cs,
                                 PDFArray color, double offset)
        throws PDFInvalidObjectException, PDFException {
        double width  = 0;
        double height = 0;
        double textSize = fontSize.getValue(POINT);
        // The box depends only on the text and the size, not on the offset. This is why the caller
        // uses it for the width and later overrides its x range.
        PDFRectangle textBBox = font.getBBox(text, textSize);

        // Saving and restoring the graphics state keeps each call's color space and color from
        // carrying over to the next label.
        g.gSave();
        g.setFillingColorSpace(cs);
        if (color != null) {
            g.setFillingColor(color);
        }
        g.beginText();
        g.setFont(textSize, font);
        g.setTextPosition(offset, 0);
        g.showText(text);
        g.endText();
        g.gRestore();

        return textBBox;
    }

    /**
     * Converts the colors string into colorArray and accepts only a PDF array whose elements are
     * all names or strings. The default "[/Cyan /Magenta /Yellow /Black]" yields Cyan, Magenta,
     * Yellow, Black, and an empty array gives an empty colorArray. A parse failure, a value that
     * is not an array, or any other element type throws the wrong-argument exception.
     */
    protected void parseColors() throws CommandLineParserWrongArgumentTypeException {
        PDFObject obj;
        try {
            obj = PDFObject.valueOf(colors);
        } catch (Exception e) {
            throw new CommandLineParserWrongArgumentTypeException();
        }

        if (obj instanceof PDFArray) {
            PDFArray names = (PDFArray) obj;
            colorArray = new String[names.size()];

            for (int i = 0; i < names.size(); i++) {
                PDFObject o = names.get(i);

                if (o instanceof PDFName) {
                    PDFName name = (PDFName) o;
                    colorArray[i] = name.getString();
                } else if (o instanceof PDFString) {
                    PDFString string = (PDFString) o;
                    colorArray[i] = string.getString();
                } else {
                    throw new CommandLineParserWrongArgumentTypeException();
                }
            }
        } else {
            throw new CommandLineParserWrongArgumentTypeException();
        }
    }

    public Distance getDistance() {
        return distance;
    }

    public void setDistance(Distance distance) {
        this.distance = distance;
    }

    public String getOutput() {
        return output;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getTail() {
        return tail;
    }

    public void setTail(String tail) {
        this.tail = tail;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public Distance getFontSize() {
        return fontSize;
    }

    public void setFontSize(Distance fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isTransparentBackground() {
        return transparentBackground;
    }

    public void
    setTransparentBackground(boolean transparentBackground) {
        this.transparentBackground = transparentBackground;
    }

    public void setColors(String colors) {
        this.colors = colors;
    }

    public String getColors() {
        return colors;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
}
