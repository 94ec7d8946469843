/*
 * Declares the typed drawing target that PDFGenericToGraphics forwards to, with one method per
 * content operator. It also adds graphics-state access and close. Operator methods take PDFNumber,
 * PDFName, PDFString, PDFArray or plain PDFObject arguments, and each may throw PDFException,
 * which passes unchanged through callOperator. A method whose argument names a font, colour space,
 * XObject, shading, marked-content property or graphics state also receives a PDFResources as its
 * first parameter.
 */
package de.ralvimex.std.pdf.interpreter;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFString;

public interface PDFGraphics {
    /**
     * getGState and the setGState overload taking an AbstractGState have no operator name in
     * PDFGenericToGraphics, so they can be reached only by calling an implementation directly.
     * Unlike the other methods here, they declare no PDFException.
     */
    public AbstractGState getGState();
    public void setGState(AbstractGState gs);

    /**
     * No operator branch leads here, so callOperator with the name "close" throws PDFException
     * instead of reaching this method.
     */
    public void close() throws PDFException;
    public void closepathFillAndStroke() throws PDFException;
    public void fillAndStroke() throws PDFException;
    public void closepathEOFillAndStroke() throws PDFException;
    public void eofillAndStroke() throws PDFException;
    public void beginMarkedContentWithPropertyList(PDFResources res, PDFName name, PDFObject ref) throws PDFException;
    public void beginInlineImage() throws PDFException;
    public void beginMarkedContent(PDFName name) throws PDFException;
    public void beginText() throws PDFException;
    public void beginCompatibilitySection() throws PDFException;
    public void curveto(PDFNumber x1, PDFNumber y1, PDFNumber x2, PDFNumber y2, PDFNumber x3, PDFNumber y3) throws PDFException;
    public void concat(PDFNumber a, PDFNumber b, PDFNumber c, PDFNumber d, PDFNumber e, PDFNumber f) throws PDFException;
    public void setStrokingColorSpace(PDFResources res, PDFName csname) throws PDFException;
    public void setFillingColorSpace(PDFResources res, PDFName csname) throws PDFException;
    /**
     * The dash argument is typed as PDFObject rather than PDFArray, so an implementation must
     * check its class itself; start comes from the second operand.
     */
    public void setdash(PDFObject array, PDFNumber start) throws PDFException;
    public void setcharwidth(PDFNumber wx, PDFNumber wy) throws PDFException;
    public void setchachedevice(PDFNumber wx, PDFNumber wy, PDFNumber llx, PDFNumber lly, PDFNumber urx, PDFNumber ury) throws PDFException;
    public void doXObject(PDFResources res, PDFName nm) throws PDFException;
    public void defineMarkedContentPointWithProperties(PDFResources res, PDFName name, PDFObject ref) throws PDFException;
    /**
     * The only method that takes a Java String; PDFGenericToGraphics produces it by calling
     * getString() on a PDFString operand.
     */
    public void endInlineImage(String image) throws PDFException;
    public void endMarkedContent() throws PDFException;
    public void endText() throws PDFException;
    public void endCompatibilitySection() throws PDFException;
    public void fill() throws PDFException;
    public void eofill() throws PDFException;
    public void setStrokingGray(PDFResources res, PDFNumber gray) throws PDFException;
    public void setFillingGray(PDFResources res, PDFNumber gray) throws PDFException;
    /**
     * The overload chosen by the operator name "setGState"; it receives resources and a name, not
     * an AbstractGState.
     */
    public void setGState(PDFResources res, PDFName name) throws PDFException;
    public void closePath() throws PDFException;
    public void setFlatness(PDFNumber flatness) throws PDFException;
    public void beginInlineImageData(PDFResources res, PDFArray keysAndValues) throws PDFException;
    public void setLineJoin(PDFNumber jointype) throws PDFException;
    public void setLineCap(PDFNumber captype) throws PDFException;
    public void setStrokingCMYKColor(PDFResources res, PDFNumber c, PDFNumber m, PDFNumber y, PDFNumber k) throws PDFException;
    /**
     * The dispatcher binds the four numeric operands positionally to these parameters, in the same
     * order as for setStrokingCMYKColor.
     */
    public void setFillingCMYKColor(PDFResources res, PDFNumber r, PDFNumber g, PDFNumber b, PDFNumber k) throws PDFException;
    public void lineto(PDFNumber x, PDFNumber y) throws PDFException;
    public void moveto(PDFNumber x, PDFNumber y) throws PDFException;
    public void setMiterLimit(PDFNumber limit) throws PDFException;
    public void defineMarkedContentPoint(PDFName name) throws PDFException;
    public void newPath() throws PDFException;
    public void gSave() throws PDFException;
    public void gRestore() throws PDFException;
    public void appendRectangle(PDFNumber x, PDFNumber y, PDFNumber w, PDFNumber h) throws PDFException;
    public void setStrokingRGBColor(PDFResources res, PDFNumber r, PDFNumber g, PDFNumber b) throws PDFException;
    public void setFillingRGBColor(PDFResources res, PDFNumber r, PDFNumber g, PDFNumber b) throws PDFException;
    public void setColorRenderingIntent(PDFName name) throws PDFException;
    public void closePathAndStroke() throws PDFException;
    public void stroke() throws PDFException;
    /**
     * The plain colour setters take only a component array; the special variants below add a
     * PDFResources first.
     */
    public void setStrokingColor(PDFArray narray) throws PDFException;
    public void setFillingColor(PDFArray narray) throws PDFException;
    public void setSpecialStrokingColor(PDFResources res, PDFArray narray) throws PDFException;
    public void setSpecialFillingColor(PDFResources res, PDFArray narray) throws PDFException;
    public void shadingFill(PDFResources res, PDFName name) throws PDFException;
    public void textMoveToNextLine() throws PDFException;
    public void setCharacterSpacing(PDFNumber spacing) throws PDFException;
    public void moveToNextLineAndSetTextLead(PDFNumber tx, PDFNumber ty) throws PDFException;
    public void moveToNextLine(PDFNumber tx, PDFNumber ty) throws PDFException;
    public void selectFont(PDFResources res, PDFName fontname, PDFNumber size) throws PDFException;
    public void showText(PDFString tstring) throws PDFException;
    /**
     * Typed as PDFObject, so this signature does not fix what kind of object the glyph-positioning
     * argument is.
     */
    public void showTextWithGlyphPositioning(PDFObject gstring) throws PDFException;
    public void setTextLeading(PDFNumber spacing) throws PDFException;
    public void setTextMatrix(PDFNumber a, PDFNumber b, PDFNumber c, PDFNumber d, PDFNumber e, PDFNumber f) throws PDFException;
    public void setTextRenderingMode(PDFNumber mode) throws PDFException;
    public void setTextRise(PDFNumber height) throws PDFException;
    public void setWordSpacing(PDFNumber spacing) throws PDFException;
    public void setHorizontalTextScaling(PDFNumber scale) throws PDFException;
    /**
     * Takes x2, y2, x3, y3, while curveToWithoutControllpoint2 takes x1, y1, x3, y3; both receive
     * four of the six coordinates that curveto takes.
     */
    public void curveToWithoutControllpoint1(PDFNumber x2, PDFNumber y2, PDFNumber x3, PDFNumber y3) throws PDFException;
    public void setLineWidth(PDFNumber width) throws PDFException;
    public void setClip() throws PDFException;
    public void setEOClip() throws PDFException;
    public void curveToWithoutControllpoint2(PDFNumber x1, PDFNumber y1, PDFNumber x3, PDFNumber y3) throws PDFException;
    public void moveToNextLineAndShowText(PDFString tstring) throws PDFException;
    /**
     * The arguments arrive from operands 0, 1 and 2 of the dispatcher: two numbers bound to aw and
     * ac, then the string.
     */
    public void moveToNextLineAndShowTextWithNewSpacing(PDFNumber aw, PDFNumber ac, PDFString tstring) throws PDFException;
}
