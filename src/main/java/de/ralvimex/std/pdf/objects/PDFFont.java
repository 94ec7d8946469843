package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.commandlineapps.PDFAppErrorDisplayDevice;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.gstate.Path;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.fonts.FontUtility;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.graphicobjects.PDFPoint;
import de.ralvimex.std.pdf.utilities.StringConvert;

/**
 * Represents the abstract superclass of the PDF fonts.
 */
public abstract class PDFFont extends PDFDictionary {
    /**
     * Given name.
     */
    public static final PDFName KEY_Identity_H = new PDFName("Identity-H");

    /**
     * Constructor
     */
    public PDFFont() {
        super();
        put(PDFName.TYPE, PDFName.FONT);
    }

    /**
     * Constructor
     * 
     * @param d dictionary
     */
    protected PDFFont(final PDFDictionary d) {
        super(d);
    }

    /**
     * @return returns the subtype of the PDF font.
     * @throws PDFInvalidObjectException thrown if an invalid subtype was found.
     */
    public abstract PDFFontType getSubtype() throws PDFInvalidObjectException;

    /**
     * Returns the width of a String
     * 
     * @param text String which determines the result.
     * @param fontSize Size of the font, defined by the graphic state.
     * @param characterSpace Character space, defined by the graphic state.
     * @param wordSpace Word space, defined by the graphic state.
     * @param horizontalScaling Horizontal scaling, defined by the graphic state.
     * @return width of text string.
     * @throws PDFException thrown, if an error occurs while reading the values out of a PDF file.
     */
    public double getWidth(final byte[] text, final double fontSize, final double characterSpace,
                final double wordSpace, final double horizontalScaling) throws PDFException {

        double result = 0;

        if (!(this instanceof PDFFontType0)) {

            double spacing = 0;
            for (int i = 0; i < text.length; i++) {
                // The mask turns a signed byte into 0..255. For example, (byte) 0xE9, which is
                // -23, becomes 233.
                final int curCode = 0x000000FF & text[i];

                // Glyph widths are summed in glyph space and converted once after the loop.
                final double glyphWidth = FontUtility.calculateGlyphWidth(this, curCode);
                result += glyphWidth * fontSize;

                // Character and word spacing are already in text space. They are kept apart so the
                // glyph-space conversion does not scale them.
                spacing += characterSpace;
                if (curCode == 32) {
                    // word spacing is added only for the single byte character code 32
                    spacing += wordSpace;
                }
            }
            // For a non-Type 3 font, a width of 500 at size 12 gives 6000, and dividing by 1000
            // gives 6.0.
            result = glyphSpaceToTextSpace(result);
            result += spacing;

        } else {
            final PDFFontType0 type0font = (PDFFontType0) this;
            final PDFObject encoding = type0font.getEncoding();
            // Only Identity-H is handled, with two bytes per character code.
            if (!(encoding instanceof PDFName && encoding.equals(KEY_Identity_H))) {
                throw new PDFException(
                            "Type0Fonts (propable far eastern) are not supported by this software");
            }
            // An odd byte count cannot form whole two-byte codes.
            if (text.length % 2 != 0) {
                throw new PDFException(
                            "Length of text not divisible by 2 using a CID font expecting 2 bytes per character. Font: "
                                        + type0font.getFontName());
            }
            for (int i = 0; i < text.length; i += 2) {
                final int hi = 0x000000FF & text[i];
                final int lo = 0x000000FF & text[i + 1];
                // The code is big-endian. For example, bytes 0x01 0x02 give 258.
                final int curCode = hi * 256 + lo;
                // Divides by 1000 directly instead of going through glyphSpaceToTextSpace. Word
                // spacing is never added in this branch.
                result += FontUtility.calculateGlyphWidth(this, curCode) / 1000.0 * fontSize;
                result += characterSpace;
            }
        }

        // horizontalScaling is a percentage. 100 leaves the width unchanged and 50 halves it.
        result *= horizontalScaling / 100;
        return result;
    }

    /**
     * Method transforms a horizontal value from glyph space into text space.
     * 
     * @param width Horitontal value to transform
     * @return transformed value
     * @throws PDFInvalidObjectException thrown if the font matrix is not a valid object
     */
    public double glyphSpaceToTextSpace(final double width) throws PDFInvalidObjectException {
        double newWidth = width;
        // A Type 3 font defines its own glyph space. The vector (width, 0) is passed through its
        // FontMatrix and only its x component is kept.
        if (this instanceof PDFFontType3) {
            final PDFFontType3 type3Font = (PDFFontType3) this;
            final PDFMatrix fontMatrix = type3Font.getFontMatrix();

            final PDFPoint point = fontMatrix.dtransform(new PDFPoint(width, 0.0));
            newWidth = point.getX().getDouble();

        } else {
            // For other fonts, 1000 glyph units make one text space unit.
            newWidth /= 1000;
        }
        return newWidth;
    }

    /**
     * Returns the width of a String with font size 1.
     */
    public double getWidth(final String text, final double characterSpace, final double wordSpace,
                final double horizontalScaling) throws PDFException {
        // Uses font size 1, so the result is the width per unit of font size.
        return getWidth(StringConvert.toByteArray(text), 1.0, characterSpace, wordSpace, horizontalScaling);
    }

    /**
     * Returns the width of a String with font size 1 and no extra spacing.
     */
    public double getWidth(final String text) throws PDFException {
        // Zero spacing and 100 percent scaling.
        return getWidth(StringConvert.toByteArray(text), 1.0, 0.0, 0.0, 100.0);
    }

    /**
     * Method returns the bounding box of a string.
     * 
     * @param text Text
     * @param fontSize Size
     * @param characterSpace Character space
     * @param wordSpace word space
     * @param horizontalScaling Horizontal scaling
     * @param textRise Text rise
     * @return bounding box
     * @throws PDFException a PDFException object when something in the PDF file is wrong
     */
    public PDFRectangle getBBox(final byte[] text, final double fontSize, final double characterSpace,
                final double wordSpace, final double horizontalScaling, final double textRise)
        throws PDFException {

        // The descent is given in thousandths and is scaled by the font size. For example, -200 at
        // size 10 gives -2.0.
        final PDFRectangle rect = new PDFRectangle(0.0, textRise + FontUtility.getDescent(this) / 1000.0 * fontSize,
                                    getWidth(text, fontSize, characterSpace, wordSpace, horizontalScaling), fontSize
                                                + textRise);
        return rect;
    }

    /**
     * Method returns the bounding box of a string.
     */
    public PDFRectangle getBBox(final String text, final double fontSize, final double characterSpace,
                final double wordSpace, final double horizontalScaling, final double textRise)
        throws PDFException {
        return getBBox(StringConvert.toByteArray(text), fontSize, characterSpace, wordSpace, horizontalScaling,
                    textRise);
    }

    /**
     * Method returns the bounding box of a string without extra spacing and text rise.
     */
    public PDFRectangle getBBox(final String text, final double fontSize) throws PDFException {
        return getBBox(StringConvert.toByteArray(text), fontSize, 0.0, 0.0, 100.0, 0.0);
    }

    /**
     * {@inheritDoc}
     * 
     */
    public boolean isFixedWidth() throws PDFInvalidObjectException {
        return FontUtility.isFixedWidth(this);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isSerif() throws PDFInvalidObjectException {
        return FontUtility.isSerif(this);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isSymbolic() throws PDFInvalidObjectException {
        return FontUtility.isSymbolic(this);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isItalic() throws PDFInvalidObjectException {
        return FontUtility.isItalic(this);
    }

    /**
     * Tells whether the font is embedded; the result is cached.
     */
    public boolean isEmbedded() throws PDFInvalidObjectException, PDFIOException {
        // The result is cached per instance. Later edits to the font dictionary are not reflected.
        if (!isEmbededChecked) {
            isEmbeded = FontUtility.isEmbedded(this);
            isEmbededChecked = true;
        }
        return isEmbeded;
    }

    private boolean isEmbededChecked = false;
    private boolean isEmbeded;

    /**
     * {@inheritDoc}
     */
    public boolean isZapfDingbats() throws PDFInvalidObjectException {
        return FontUtility.isZapfDingbats(this);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isBase13() throws PDFInvalidObjectException {
        return FontUtility.isBase13(this);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isBase14() throws PDFInvalidObjectException {
        return FontUtility.isBase14(this);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isAlternative12() throws PDFInvalidObjectException {
        return FontUtility.isAlternative12(this);
    }

    /**
     * Tells whether the font is one of the base 35 fonts; the result is cached.
     */
    public boolean isBase35() throws PDFInvalidObjectException {
        // Cached like isEmbedded, with the same effect on later edits.
        if (!isBase35Checked) {
            isBase35 = FontUtility.isBase35(this);
            isBase35Checked = true;
        }
        return isBase35;
    }

    private boolean isBase35Checked = false;
    private boolean isBase35;

    /**
     * {@inheritDoc}
     */
    public PDFNumber getMissingWidth() throws PDFInvalidObjectException {
        return FontUtility.getMissingWidth(this);
    }

    /**
     * {@inheritDoc}
     */
    public String getFontName() throws PDFInvalidObjectException {
        return FontUtility.getFontName(this);
    }

    //--------------------------------------------------------------------------------

    /**
     * Adds a stroked frame around the bounding box of every text object, also inside form XObjects.
     * 
     * @param pageResources Page resources
     * @param content Content sequence
     * @return content sequence modified
     * @throws PDFException thrown if something goes wrong
     */
    private static ContentObjectSequence markBoundingBoxes(final PDFResources pageResources,
                final ContentObjectSequence content)
        throws PDFException {

        // The original objects keep their order, and each frame is inserted directly after its
        // text object.
        final ContentObjectSequence newContent = new ContentObjectSequence(pageResources);

        for (int i = 0; i < content.size(); i++) {
            final ContentObject obj = content.get(i);
            newContent.add(obj);

            if (obj instanceof TextObject) {
                final FlatGState textGS = obj.getGState();
                final CTM ctm = textGS.getCTM();

                // The frame's state carries only the text's CTM. Other text state such as colour
                // is not copied.
                final FlatGState pathGS = new FlatGState();
                pathGS.concat(ctm);

                final PDFRectangle bbox = obj.getBBox();
                final Path path = new Path(bbox);

                final CTM inverse = new CTM(ctm);
                inverse.invert();

                // pathGS applies the CTM again, so the box is first taken through the inverse.
                // This places the frame exactly over the text's bounding box.
                path.transform(inverse);

                final PathObject po = new PathObject();
                po.setGState(pathGS);
                po.setPath(path);
                po.setStroke(true);
                po.setStrokeColor(PDFColor.DEFAULT_COLOR);

                newContent.add(po);

            } else if (obj instanceof XObject) {
                final XObject xObject = (XObject) obj;
                // Only form XObjects have content to descend into. Other XObjects are copied
                // without frames.
                if (xObject.isForm()) {
                    final XObject.FormXObjectDescriptor descriptor = (XObject.FormXObjectDescriptor) xObject
                                .getDescriptorBean();
                    // Form content is read with the page resources, not with any resources of the
                    // form itself.
                    final ContentObjectSequence objects = descriptor.getContentSequence(pageResources);
                    final ContentObjectSequence newObjects = markBoundingBoxes(pageResources, objects);
                    // The form content is replaced only when frames were added, meaning it
                    // contained text.
                    if (newObjects.size() > objects.size()) {
                        descriptor.setContentSequence(newObjects);
                    }
                }
            }
        }

        return newContent;
    }

    /**
     * Method tests some features of the class PDFFont by adding frames around the text objects.
     * 
     * @param args Command line params
     * @throws Exception thrown if something doesn't work fine
     */
    public static void main(final String[] args) throws Exception {
        // all parameters are given via command line arguments
        if (args.length != 2) {
            System.out.println("This program tests some features of the class PDFFont.");
            System.out.println("Usage: startJava de.ralvimex.std.pdf.objects.PDFFont "
                        + "<pdf input file> <pdf output file>");
            return;
        }

        PDFAppErrorDisplayDevice.initErrorManager(args, "PDFFont");

        final PDF pdf = new PDF(args[0]);

        // Pages are numbered from 1 through getPageCount inclusive.
        for (int i = 1; i <= pdf.getPageCount(); i++) {
            final PDFPage page = pdf.getPage(i);
            ContentObjectSequence content = page.getContentSequence();
            final PDFResources res = page.getResources();

            content = markBoundingBoxes(res, content);

            page.setContentSequence(content);
        }

        // The result goes to a separate output file. The input is closed only after the copy is
        // written.
        pdf.writeCopyToFile(args[1]);

        pdf.close();
    }

}
