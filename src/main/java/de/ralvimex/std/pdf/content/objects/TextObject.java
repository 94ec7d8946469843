/*
 * Holds a PDF string of text bytes together with the flat graphics state it is drawn with, and
 * works out its width, bounding box and readable string from the font in that state. Painting
 * sends a showText operator through the output context and then moves that context's text matrix
 * past the text by its computed width, so that consecutive text objects line up. Colour conversion
 * and normalization read the text rendering mode to decide which of the fill and stroke colours
 * are actually used. The inner TextDescriptor is a view over the same text object and its graphics
 * state. It reports state errors as fatal through ErrorManager and maps fill and stroke flags onto
 * rendering modes.
 */
package de.ralvimex.std.pdf.content.objects;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.output.OutputContext;
import de.ralvimex.std.pdf.fonts.FontUtility;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.graphicobjects.PDFPoint;
import de.ralvimex.std.pdf.objects.LineCap;
import de.ralvimex.std.pdf.objects.LineJoin;
import de.ralvimex.std.pdf.objects.PDFFont;
import de.ralvimex.std.pdf.objects.PDFMatrix;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.objects.TextRenderingMode;

/**
 * This class is a representation of the text object as described in the PDF reference.
 *
 */
public class TextObject extends ContentObject {

    /**
     * The encoded text bytes; every width, box and string result is computed from these through
     * the font held in the graphics state.
     */
    private PDFString text;

    /**
     * Create a new text object with the given pdfstring in it, and the given gstate.
     * @param text
     * @param gState
     */
    public TextObject(PDFString text, FlatGState gState) {
        setText(text);
        setGState(gState);
    }

    /**
     * Get the width of the text object.
     * @throws PDFException
     * @return double
     */
    public double getWidth() throws PDFException {
        // The font measures the raw bytes with the state's font size, character spacing, word
        // spacing and horizontal scaling; text rise is not passed here, unlike in getBBox.
        FlatGState gs = getGState();
        PDFFont font = gs.getFont();
        return font.getWidth(text.getBytes(), gs.getFontSize(), gs.getCharacterSpacing(), gs.getWordSpacing(), gs
                .getHorizontalTextScaling());
    }

    /**
     * This method returns the bounding box of the textblock.
     *
     * @return PDFRectangle
     */
    public PDFRectangle getBBox() {
        try {
            FlatGState gs = getGState();
            PDFFont font = gs.getFont();
            // Get the current transformation matrix
            CTM ctm = new CTM(gs.getCTM());
            // Get the current text matrix
            CTM tM = new CTM(gs.getTextMatrix());
            // The CTM and the text matrix are combined first, so the font's box, computed from the
            // same spacing values plus text rise, can be mapped in one step by transformRectangle.
            ctm.concat(tM);
            PDFRectangle result = font.getBBox(	text.getBytes(),
                    gs.getFontSize(),
                    gs.getCharacterSpacing(),
                    gs.getWordSpacing(),
                    gs.getHorizontalTextScaling(),
                    gs.getTextRise());
            return transformRectangle(ctm, result);
        } catch (PDFException e) {
            // Any PDFException is reported as a fatal error; the null below is reached only if
            // showError returns.
            ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
        }
        return null;
    }

    /**
     * @see de.ralvimex.std.pdf.content.objects.ContentObject#paintContent(de.ralvimex.std.pdf.content.output.OutputContext)
     */
    public void paintContent(OutputContext oc) throws PDFException {
        // The operator is emitted first; the width is then taken from this object's own graphics
        // state, while the text matrix that is advanced belongs to the output context's state.
        oc.getGg().callOperator("showText", new PDFObject[]{text});
        double width = getWidth();
        CTM currentTextMatrix = new CTM(oc.getGState().getTextMatrix());
        // Translation matrix [1 0 0 1 width 0]: for a width of 50 it moves the text origin 50
        // units along the text x axis, so the next showText starts where this text ended.
        CTM advance = new CTM(new double[]{1d, 0d, 0d, 1d, width, 0d});
        currentTextMatrix.concat(advance);
        oc.getGState().setTextMatrix(currentTextMatrix);
    }

    /**
     * This method creates a new textmatrix by concating the given ctm with the current textmatrix.
     * @param ctm
     */
    public void textTransform(CTM ctm) {
        try {
            // The given matrix is concatenated onto the current text matrix and the result
            // replaces it, so repeated calls build on each other rather than starting from the
            // original matrix.
            CTM tM = new CTM(getGState().getTextMatrix());
            tM.concat(ctm);
            getGState().setTextMatrix(tM);
        } catch (PDFException e) {
            ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
        }
    }

    /**
     * @see de.ralvimex.std.pdf.content.objects.ContentObject#copy()
     */
    public ContentObject copy() {
        // The copy receives a new PDFString built from this text and the result of copying the
        // graphics state, then this object's content marks through copyContentMarks.
        ContentObject result = new TextObject(new PDFString(text), getGState().copy());
        copyContentMarks(result);
        return result;
    }

    public PDFString getText() {
        return this.text;
    }

    /**
     * Get a representation of the String as a string.
     * @return
     */
    public String getTextAsString() {
        try {
            // Decoding goes through the descriptor's font; any failure is printed and rethrown as
            // a RuntimeException that carries only the message, without the cause attached.
            byte[] bytes = text.getBytes();
            return FontUtility.bytesToString(getDescriptor().getFont(), bytes);
        } catch (Throwable e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }

    public void setText(PDFString text) {
        this.text = text;
    }

    public void rgbToCMYK() throws PDFException {
        FlatGState gs = getGState();
        TextDescriptor textd = getDescriptor();
        // Only the colours the rendering mode uses are converted: a stroke-only text keeps its RGB
        // fill colour untouched.
        if(textd.isFill()) {
            PDFColor color = gs.getFillColor();
            if(color.isRGB()) gs.setFillColor(color.toCMYK());
        }
        if(textd.isStroke()) {
            PDFColor color = gs.getStrokeColor();
            if(color.isRGB()) gs.setStrokeColor(color.toCMYK());
        }
    }

    public void spotToCMYK() throws PDFException {
        FlatGState gs = getGState();
        TextDescriptor textd = getDescriptor();
        // Unlike rgbToCMYK, the branch for an unused colour also resets it to the default, so a
        // fill-only text ends with the default stroke colour whatever spot colour it had before.
        if(textd.isFill()) {
            PDFColor color = gs.getFillColor();
            if(color.isSpot()) gs.setFillColor(color.toCMYK());
        } else {
            gs.setFillColor(PDFColor.DEFAULT_COLOR);
        }
        if(textd.isStroke()) {
            PDFColor color = gs.getStrokeColor();
            if(color.isSpot()) gs.setStrokeColor(color.toCMYK());
        } else {
            gs.setStrokeColor(PDFColor.DEFAULT_COLOR);
        }
    }

    public void normalize(PDFResources parentResources, PDFResources pageResources) throws PDFException {
        FlatGState gs = getGState();
        TextDescriptor textd = getDescriptor();
        // Only colours the rendering mode leaves unused are touched, each reset to the default;
        // colours in use are left as they are.
        if(!textd.isFill()) gs.setFillColor(PDFColor.DEFAULT_COLOR);
        if(!textd.isStroke()) gs.setStrokeColor(PDFColor.DEFAULT_COLOR);
    }

    public String toString() {
        try {
            TextDescriptor descriptor = getDescriptor();
            byte[] bytes = text.getBytes();
            // The result is the font name, a colon and the decoded text in quotes; failures are
            // handled as in getTextAsString.
            return descriptor.getFont().getFontName() + ": \"" + FontUtility.bytesToString(descriptor.getFont(), bytes) + "\"";
        } catch (Throwable e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * check, if the TextObject is invisible.
     * @return true, if Invisible
     * @throws PDFException
     */
    public boolean isInvisible(PDFRectangle bbox) throws PDFException {
        FlatGState gs = getGState();
        // In PDF numbering, rendering mode 3 draws neither fill nor stroke, so such text counts as
        // invisible whatever its box; any other mode defers to the general check with the given
        // box.
        int textRenderingMode = (int) gs.getTextRenderingMode().getInt();
        if (textRenderingMode == 3) {
            return true;
        }
        return super.isInvisible(bbox);

    }

    /**
     * @see de.ralvimex.std.pdf.content.objects.ContentObject#getDescriptorBean()
     */
    public Object getDescriptorBean() {
        // A new descriptor is built on every call, also by getDescriptor below; none is cached.
        return new TextDescriptor(this);
    }

    public TextDescriptor getDescriptor() {
        return new TextDescriptor(this);
    }

    public class TextDescriptor {

        private TextObject textObject;
        private FlatGState gstate;

        public TextDescriptor(TextObject textObject) {
            this.textObject = textObject;
            // The state is fetched once here; if the text object is later given another graphics
            // state, this descriptor keeps working on the one it captured.
            this.gstate = textObject.getGState();
        }

        public double getCharacterSpacing() {
            try {
                // Like the getters below, a PDFException is reported through ErrorManager as
                // fatal, and a fallback such as 0, false, null or a default cap or join is
                // returned only if showError returns.
                return gstate.getCharacterSpacing();
            } catch (PDFException e1) {
                ErrorManager.showError("malformed textobject", ErrorManager.FATAL_EXIT, e1);
                return 0d;
            }
        }

        public PDFColor getFillColor() {
            return gstate.getFillColor();
        }

        public PDFFont getFont() {
            try {
                return gstate.getFont();
            } catch (PDFException e1) {
                ErrorManager.showError("malformed textobject", ErrorManager.FATAL_EXIT, e1);
                return null;
            }
        }

        public double getFontSize() {
            try {
                return gstate.getFontSize();
            } catch (PDFException e1) {
                ErrorManager.showError("malformed textobject", ErrorManager.FATAL_EXIT, e1);
                return 0d;
            }
        }

        public void selectFont(PDFFont font, double fontSizePoint) {
            gstate.selectFont(font, fontSizePoint);
        }
        
        public double getTransformedFontSize() {
            // The vector (0, font size) is mapped through the CTM combined with the text matrix,
            // and its length is taken as the effective size. With a uniform CTM scale of 2 and an
            // identity text matrix, (0, 12) becomes (0, 24), length 24. Adding a 90 degree
            // rotation gives (24, 0) or (-24, 0), still length 24.
            double fontSizeTf = getFontSize();
            PDFPoint vector = new PDFPoint(0d, fontSizeTf);
            PDFMatrix matrix = gstate.getCTM();
            PDFMatrix textMatrix = getTextMatrix();
            matrix.concat(textMatrix);
            vector = matrix.dtransform(vector);
            double x = vector.getX().getDouble();
            double y = vector.getY().getDouble();
            fontSizeTf = Math.sqrt(x * x + y * y);
            return fontSizeTf;
        }

        public double getHorizontalTextScaling() {
            try {
                return gstate.getHorizontalTextScaling();
            } catch (PDFException e1) {
                ErrorManager.showError("malformed textobject", ErrorManager.FATAL_EXIT, e1);
                return 0d;
            }
        }

        public LineCap getLineCapStyle() {
            try {
                return gstate.getLineCapStyle();
            } catch (PDFException e1) {
                ErrorManager.showError("malformed textobject", ErrorManager.FATAL_EXIT, e1);
                return LineCap.ButtCap;
            }
        }

        public LineJoin getLineJoin() {
            try {
                return gstate.getLineJoin();
            } catch (PDFException e1) {
                ErrorManager.showError("malformed textobject", ErrorManager.FATAL_EXIT, e1);
                return LineJoin.BevelJoin;
            }
        }

        public double getLineWidth() {
            try {
                return gstate.getLineWidth();
            } catch (PDFException e1) {
                ErrorManager.showError("malformed textobject", ErrorManager.FATAL_EXIT, e1);
                return 0d;
            }
        }
        
        public double getTransformedLineWidth() {
            try {
                return gstate.getTransformedLineWidth();
            } catch (PDFException e1) {
                ErrorManager.showError("malformed textobject", ErrorManager.FATAL_EXIT, e1);
                return 0d;
            }
        }

        public double getMiterLimit() {
            try {
                return gstate.getMiterLimit();
            } catch (PDFException e1) {
                ErrorManager.showError("malformed textobject", ErrorManager.FATAL_EXIT, e1);
                return 0d;
            }
        }

        public boolean getOverprintFill() {
            try {
                return gstate.getOverprintFill();
            } catch (PDFException e1) {
                ErrorManager.showError("malformed textobject", ErrorManager.FATAL_EXIT, e1);
                return false;
            }
        }

        public boolean getOverprintStroke() {
            try {
                return gstate.getOverprintStroke();
            } catch (PDFException e1) {
                ErrorManager.showError("malformed textobject", ErrorManager.FATAL_EXIT, e1);
                return false;
            }
        }

        public int getOverprintMode() {
            try {
                return gstate.getOverprintMode();
            } catch (PDFException e1) {
                ErrorManager.showError("malformed textobject", ErrorManager.FATAL_EXIT, e1);
                return 0;
            }
        }

        public PDFColor getStrokeColor() {
            return gstate.getStrokeColor();
        }

        public double getTextLeading() {
            try {
                return gstate.getTextLeading();
            } catch (PDFException e1) {
                ErrorManager.showError("malformed textobject", ErrorManager.FATAL_EXIT, e1);
                return 0d;
            }
        }

        public CTM getTextLineMatrix() {
            return gstate.getTextLineMatrix();
        }

        public CTM getTextMatrix() {
            try {
                return gstate.getTextMatrix();
            } catch (PDFException e1) {
                ErrorManager.showError("malformed textobject", ErrorManager.FATAL_EXIT, e1);
                return null;
            }
        }

        public TextRenderingMode getTextRenderingMode() {
            try {
                return gstate.getTextRenderingMode();
            } catch (PDFException e1) {
                ErrorManager.showError("malformed textobject", ErrorManager.FATAL_EXIT, e1);
                return null;
            }
        }

        public double getTextRise() {
            try {
                return gstate.getTextRise();
            } catch (PDFException e1) {
                ErrorManager.showError("malformed textobject", ErrorManager.FATAL_EXIT, e1);
                return 0d;
            }
        }

        public double getWordSpacing() {
            try {
                return gstate.getWordSpacing();
            } catch (PDFException e1) {
                ErrorManager.showError("malformed textobject", ErrorManager.FATAL_EXIT, e1);
                return 0d;
            }
        }

        public FlatGState getGState() {
            return this.gstate;
        }

        public void setFillColor(PDFColor color) {
            gstate.setFillColor(color);
        }

        public void setLineCapStyle(LineCap attr) {
            gstate.setLineCapStyle(attr);
        }

        public void setLineJoin(LineJoin attr) {
            gstate.setLineJoin(attr);
        }

        public void setLineWidth(double lineWidth) {
            gstate.setLineWidth(lineWidth);
        }

        public void setMiterLimit(double MiterLimit) {
            gstate.setMiterLimit(MiterLimit);
        }

        public void setOverprintFill(boolean OP) {
            gstate.setOverprintFill(OP);
        }

        public void setOverprintStroke(boolean OP) {
            gstate.setOverprintStroke(OP);
        }

        public void setOverprintMode(int OPM) {
            gstate.setOverprintMode(OPM);
        }

        public void setStrokeColor(PDFColor color) {
            gstate.setStrokeColor(color);
        }

        public void setTextLeading(double tL) {
            gstate.setTextLeading(tL);
        }

        public void setTextLineMatrix(CTM textLineMatrix) {
            gstate.setTextLineMatrix(textLineMatrix);
        }

        public void setTextMatrix(CTM tm) {
            gstate.setTextMatrix(tm);
        }

        public void setTextRenderingMode(TextRenderingMode textRenderingMode) {
            gstate.setTextRenderingMode(textRenderingMode);
        }

        public PDFString getText() {
            return textObject.getText();
        }

        /**
         * Get the width of the text object.
         * @throws PDFException
         * @return double
         */
        public double getWidth() throws PDFException {
            // Delegates to the owning object, so it measures with that object's current graphics
            // state rather than the one this descriptor captured.
            return textObject.getWidth();
        }

        public void setText(PDFString text) {
            textObject.setText(text);
        }

        public boolean isFill() {
            // Even mode values count as filling. In PDF numbering these are 0 fill, 2 fill and
            // stroke, 4 fill and clip and 6 fill, stroke and clip, while 7, clip only, is odd and
            // therefore not filled.
            return (getTextRenderingMode().getInt() % 2) == 0;
        }

        public void setFill(boolean fill) {
            // The current stroke flag is read before the mode changes so it can be kept. The four
            // branches cover every combination, and each ends in a mode without clipping, so any
            // clipping mode set earlier is replaced.
            boolean stroke = isStroke();
            if (fill && stroke) {
                setTextRenderingMode(TextRenderingMode.FillStroke);
            }
            if (fill && !stroke) {
                setTextRenderingMode(TextRenderingMode.Fill);
            }
            if (!fill && stroke) {
                setTextRenderingMode(TextRenderingMode.Stroke);
            }
            if (!fill && !stroke) {
                setTextRenderingMode(TextRenderingMode.Invisible);
            }
        }

        public boolean isStroke() {
            // Only these four enum values count as stroking here.
            return getTextRenderingMode() == TextRenderingMode.FillStroke || getTextRenderingMode() == TextRenderingMode.Stroke || getTextRenderingMode() == TextRenderingMode.StrokeClip
                    || getTextRenderingMode() == TextRenderingMode.FillStrokeClip;
        }

        public void setStroke(boolean stroke) {
            // Mirrors setFill by keeping the fill flag: setStroke(false) on FillStroke leaves
            // Fill, and on Stroke leaves Invisible.
            boolean fill = isFill();
            if (fill && stroke) {
                setTextRenderingMode(TextRenderingMode.FillStroke);
            }
            if (fill && !stroke) {
                setTextRenderingMode(TextRenderingMode.Fill);
            }
            if (!fill && stroke) {
                setTextRenderingMode(TextRenderingMode.Stroke);
            }
            if (!fill && !stroke) {
                setTextRenderingMode(TextRenderingMode.Invisible);
            }
        }
    }

}
