/*
 * Turns each typed content-stream drawing call into one generic call: the operator's name string
 * and its operands, packed in order into a PDFObject array, are handed to the wrapped
 * PDFGenericGraphics through callOperator. The wrapped object is the only state shared by the
 * forwarding methods. It is set once in the constructor and never replaced, so it must be non-null
 * before any operator is forwarded. The graphics-state getter and setter, and close, work only on
 * this object and send nothing to the wrapped one.
 */
package de.ralvimex.std.pdf.interpreter;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFString;

/**
 * Array layout rule: operands follow the Java parameter order. When a PDFResources argument is
 * present it is placed at index 0 and every other operand moves up by one. Operators with no
 * operands still send a one-slot array whose slot stays null. The name string passed along equals
 * the Java method name, so a receiver keyed on names sees one name per operator.
 */
public class PDFGraphicsToGeneric implements PDFGraphics {

	/**
	 * Target of every forwarding method; if it is null, the first forwarded call throws
	 * NullPointerException.
	 */
	private PDFGenericGraphics genericG;

	/**
	 * Stores the reference as given, with no null check and no copying.
	 */
	public PDFGraphicsToGeneric(PDFGenericGraphics genericG) {
		this.genericG = genericG;
	}

	/**
	 * Starting graphics state. Its copy is itself and applying it does nothing, so code that saves
	 * and restores through it sees no change until setGState stores a different object.
	 */
	private AbstractGState nullGState = new AbstractGState() {
		@Override
		public AbstractGState copyGState() {
			return this;
		}

		@Override
		public void setInGraphics(PDFGraphics graphics) throws PDFException {

		}
	};

	@Override
	public AbstractGState getGState() {
		return nullGState;
	}

	@Override
	public void setGState(AbstractGState gs) {
		nullGState = gs;
	}

	@Override
	public void close() throws PDFException {

	}

	@Override
	public void closepathFillAndStroke() throws PDFException {
		String name = "closepathFillAndStroke";
		int numberOfOps = 0 + 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		genericG.callOperator(name, params);
	}

	@Override
	public void fillAndStroke() throws PDFException {
		String name = "fillAndStroke";
		int numberOfOps = 0 + 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		genericG.callOperator(name, params);
	}

	@Override
	public void closepathEOFillAndStroke() throws PDFException {
		String name = "closepathEOFillAndStroke";
		int numberOfOps = 0 + 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		genericG.callOperator(name, params);
	}

	@Override
	public void eofillAndStroke() throws PDFException {
		String name = "eofillAndStroke";
		int numberOfOps = 0 + 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		genericG.callOperator(name, params);
	}

	@Override
	public void beginMarkedContentWithPropertyList(PDFResources resources, PDFName tag, PDFObject properties) throws PDFException {
		String name = "beginMarkedContentWithPropertyList";
		int numberOfOps = 2;
		PDFObject params[] = new PDFObject[numberOfOps + 1];
		params[0] = resources;
		params[1] = tag;
		params[2] = properties;
		genericG.callOperator(name, params);
	}

	@Override
	public void beginInlineImage() throws PDFException {
		String name = "beginInlineImage";
		int numberOfOps = 0 + 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		genericG.callOperator(name, params);
	}

	@Override
	public void beginMarkedContent(PDFName tag) throws PDFException {
		String name = "beginMarkedContent";
		int numberOfOps = 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = tag;
		genericG.callOperator(name, params);
	}

	@Override
	public void beginText() throws PDFException {
		String name = "beginText";
		int numberOfOps = 0 + 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		genericG.callOperator(name, params);
	}

	@Override
	public void beginCompatibilitySection() throws PDFException {
		String name = "beginCompatibilitySection";
		int numberOfOps = 0 + 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		genericG.callOperator(name, params);
	}

	@Override
	public void curveto(PDFNumber x0, PDFNumber y0, PDFNumber x1, PDFNumber y1, PDFNumber x2, PDFNumber y2) throws PDFException {
		String name = "curveto";
		int numberOfOps = 6;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = x0;
		params[1] = y0;
		params[2] = x1;
		params[3] = y1;
		params[4] = x2;
		params[5] = y2;
		genericG.callOperator(name, params);
	}

	@Override
	public void concat(PDFNumber a, PDFNumber b, PDFNumber c, PDFNumber d, PDFNumber x, PDFNumber y) throws PDFException {
		String name = "concat";
		int numberOfOps = 6;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = a;
		params[1] = b;
		params[2] = c;
		params[3] = d;
		params[4] = x;
		params[5] = y;
		genericG.callOperator(name, params);
	}

	@Override
	public void setStrokingColorSpace(PDFResources resources, PDFName colorspace) throws PDFException {
		String name = "setStrokingColorSpace";
		int numberOfOps = 1;
		PDFObject params[] = new PDFObject[numberOfOps + 1];
		params[0] = resources;
		params[1] = colorspace;
		genericG.callOperator(name, params);
	}

	@Override
	public void setFillingColorSpace(PDFResources resources, PDFName colorspace) throws PDFException {
		String name = "setFillingColorSpace";
		int numberOfOps = 1;
		PDFObject params[] = new PDFObject[numberOfOps + 1];
		params[0] = resources;
		params[1] = colorspace;
		genericG.callOperator(name, params);
	}

	@Override
	public void setdash(PDFObject dashPattern, PDFNumber dashPhase) throws PDFException {
		String name = "setdash";
		int numberOfOps = 2;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = dashPattern;
		params[1] = dashPhase;
		genericG.callOperator(name, params);
	}

	@Override
	public void setcharwidth(PDFNumber widthx, PDFNumber widthy) throws PDFException {
		String name = "setcharwidth";
		int numberOfOps = 2;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = widthx;
		params[1] = widthy;
		genericG.callOperator(name, params);
	}

	@Override
	public void setchachedevice(PDFNumber widthx, PDFNumber widthy, PDFNumber llx, PDFNumber lly, PDFNumber urx, PDFNumber ury) throws PDFException {
		String name = "setchachedevice";
		int numberOfOps = 6;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = widthx;
		params[1] = widthy;
		params[2] = llx;
		params[3] = lly;
		params[4] = urx;
		params[5] = ury;
		genericG.callOperator(name, params);
	}

	@Override
	public void doXObject(PDFResources resources, PDFName xobject) throws PDFException {
		String name = "doXObject";
		int numberOfOps = 1;
		PDFObject params[] = new PDFObject[numberOfOps + 1];
		params[0] = resources;
		params[1] = xobject;
		genericG.callOperator(name, params);
	}

	@Override
	public void defineMarkedContentPointWithProperties(PDFResources resources, PDFName tag, PDFObject properties) throws PDFException {
		String name = "defineMarkedContentPointWithProperties";
		int numberOfOps = 2;
		PDFObject params[] = new PDFObject[numberOfOps + 1];
		params[0] = resources;
		params[1] = tag;
		params[2] = properties;
		genericG.callOperator(name, params);
	}

	@Override
	public void endInlineImage(String imageData) throws PDFException {
		String name = "endInlineImage";
		int numberOfOps = 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = new PDFString(imageData);
		genericG.callOperator(name, params);
	}

	@Override
	public void endMarkedContent() throws PDFException {
		String name = "endMarkedContent";
		int numberOfOps = 0 + 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		genericG.callOperator(name, params);
	}

	@Override
	public void endText() throws PDFException {
		String name = "endText";
		int numberOfOps = 0 + 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		genericG.callOperator(name, params);
	}

	@Override
	public void endCompatibilitySection() throws PDFException {
		String name = "endCompatibilitySection";
		int numberOfOps = 0 + 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		genericG.callOperator(name, params);
	}

	@Override
	public void fill() throws PDFException {
		String name = "fill";
		int numberOfOps = 0 + 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		genericG.callOperator(name, params);
	}

	@Override
	public void eofill() throws PDFException {
		String name = "eofill";
		int numberOfOps = 0 + 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		genericG.callOperator(name, params);
	}

	@Override
	public void setStrokingGray(PDFResources resources, PDFNumber gray) throws PDFException {
		String name = "setStrokingGray";
		int numberOfOps = 1;
		PDFObject params[] = new PDFObject[numberOfOps + 1];
		params[0] = resources;
		params[1] = gray;
		genericG.callOperator(name, params);
	}

	@Override
	public void setFillingGray(PDFResources resources, PDFNumber gray) throws PDFException {
		String name = "setFillingGray";
		int numberOfOps = 1;
		PDFObject params[] = new PDFObject[numberOfOps + 1];
		params[0] = resources;
		params[1] = gray;
		genericG.callOperator(name, params);
	}

	@Override
	public void setGState(PDFResources resources, PDFName gstate) throws PDFException {
		String name = "setGState";
		int numberOfOps = 1;
		PDFObject params[] = new PDFObject[numberOfOps + 1];
		params[0] = resources;
		params[1] = gstate;
		genericG.callOperator(name, params);
	}

	@Override
	public void closePath() throws PDFException {
		String name = "closePath";
		int numberOfOps = 0 + 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		genericG.callOperator(name, params);
	}

	@Override
	public void setFlatness(PDFNumber flatness) throws PDFException {
		String name = "setFlatness";
		int numberOfOps = 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = flatness;
		genericG.callOperator(name, params);
	}

	@Override
	public void beginInlineImageData(PDFResources resources, PDFArray imageoperands) throws PDFException {
		String name = "beginInlineImageData";
		int numberOfOps = 0 + 1;
		PDFObject params[] = new PDFObject[numberOfOps + 1];
		params[0] = resources;
		params[1] = imageoperands;
		genericG.callOperator(name, params);
	}

	@Override
	public void setLineJoin(PDFNumber lineJoinStyle) throws PDFException {
		String name = "setLineJoin";
		int numberOfOps = 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = lineJoinStyle;
		genericG.callOperator(name, params);
	}

	@Override
	public void setLineCap(PDFNumber lineCapStyle) throws PDFException {
		String name = "setLineCap";
		int numberOfOps = 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = lineCapStyle;
		genericG.callOperator(name, params);
	}

	@Override
	public void setStrokingCMYKColor(PDFResources resources, PDFNumber cyan, PDFNumber magenta, PDFNumber yellow, PDFNumber black) throws PDFException {
		String name = "setStrokingCMYKColor";
		int numberOfOps = 4;
		PDFObject params[] = new PDFObject[numberOfOps + 1];
		params[0] = resources;
		params[1] = cyan;
		params[2] = magenta;
		params[3] = yellow;
		params[4] = black;
		genericG.callOperator(name, params);
	}

	@Override
	public void setFillingCMYKColor(PDFResources resources, PDFNumber cyan, PDFNumber magenta, PDFNumber yellow, PDFNumber black) throws PDFException {
		String name = "setFillingCMYKColor";
		int numberOfOps = 4;
		PDFObject params[] = new PDFObject[numberOfOps + 1];
		params[0] = resources;
		params[1] = cyan;
		params[2] = magenta;
		params[3] = yellow;
		params[4] = black;
		genericG.callOperator(name, params);
	}

	@Override
	public void lineto(PDFNumber x0, PDFNumber y0) throws PDFException {
		String name = "lineto";
		int numberOfOps = 2;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = x0;
		params[1] = y0;
		genericG.callOperator(name, params);
	}

	@Override
	public void moveto(PDFNumber x0, PDFNumber y0) throws PDFException {
		String name = "moveto";
		int numberOfOps = 2;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = x0;
		params[1] = y0;
		genericG.callOperator(name, params);
	}

	@Override
	public void setMiterLimit(PDFNumber miterLimit) throws PDFException {
		String name = "setMiterLimit";
		int numberOfOps = 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = miterLimit;
		genericG.callOperator(name, params);
	}

	@Override
	public void defineMarkedContentPoint(PDFName tag) throws PDFException {
		String name = "defineMarkedContentPoint";
		int numberOfOps = 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = tag;
		genericG.callOperator(name, params);
	}

	@Override
	public void newPath() throws PDFException {
		String name = "newPath";
		int numberOfOps = 0 + 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		genericG.callOperator(name, params);
	}

	@Override
	public void gSave() throws PDFException {
		String name = "gSave";
		int numberOfOps = 0 + 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		genericG.callOperator(name, params);
	}

	@Override
	public void gRestore() throws PDFException {
		String name = "gRestore";
		int numberOfOps = 0 + 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		genericG.callOperator(name, params);
	}

	@Override
	public void appendRectangle(PDFNumber x, PDFNumber y, PDFNumber width, PDFNumber height) throws PDFException {
		String name = "appendRectangle";
		int numberOfOps = 4;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = x;
		params[1] = y;
		params[2] = width;
		params[3] = height;
		genericG.callOperator(name, params);
	}

	@Override
	public void setStrokingRGBColor(PDFResources resources, PDFNumber red, PDFNumber green, PDFNumber blue) throws PDFException {
		String name = "setStrokingRGBColor";
		int numberOfOps = 3;
		PDFObject params[] = new PDFObject[numberOfOps + 1];
		params[0] = resources;
		params[1] = red;
		params[2] = green;
		params[3] = blue;
		genericG.callOperator(name, params);
	}

	@Override
	public void setFillingRGBColor(PDFResources resources, PDFNumber red, PDFNumber green, PDFNumber blue) throws PDFException {
		String name = "setFillingRGBColor";
		int numberOfOps = 3;
		PDFObject params[] = new PDFObject[numberOfOps + 1];
		params[0] = resources;
		params[1] = red;
		params[2] = green;
		params[3] = blue;
		genericG.callOperator(name, params);
	}

	@Override
	public void setColorRenderingIntent(PDFName intent) throws PDFException {
		String name = "setColorRenderingIntent";
		int numberOfOps = 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = intent;
		genericG.callOperator(name, params);
	}

	@Override
	public void closePathAndStroke() throws PDFException {
		String name = "closePathAndStroke";
		int numberOfOps = 0 + 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		genericG.callOperator(name, params);
	}

	@Override
	public void stroke() throws PDFException {
		String name = "stroke";
		int numberOfOps = 0 + 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		genericG.callOperator(name, params);
	}

	@Override
	public void setStrokingColor(PDFArray color) throws PDFException {
		String name = "setStrokingColor";
		int numberOfOps = 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = color;
		genericG.callOperator(name, params);
	}

	@Override
	public void setFillingColor(PDFArray color) throws PDFException {
		String name = "setFillingColor";
		int numberOfOps = 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = color;
		genericG.callOperator(name, params);
	}

	@Override
	public void setSpecialStrokingColor(PDFResources resources, PDFArray color) throws PDFException {
		String name = "setSpecialStrokingColor";
		int numberOfOps = 1;
		PDFObject params[] = new PDFObject[numberOfOps + 1];
		params[0] = resources;
		params[1] = color;
		genericG.callOperator(name, params);
	}

	@Override
	public void setSpecialFillingColor(PDFResources resources, PDFArray color) throws PDFException {
		String name = "setSpecialFillingColor";
		int numberOfOps = 1;
		PDFObject params[] = new PDFObject[numberOfOps + 1];
		params[0] = resources;
		params[1] = color;
		genericG.callOperator(name, params);
	}

	@Override
	public void shadingFill(PDFResources resources, PDFName shadingName) throws PDFException {
		String name = "shadingFill";
		int numberOfOps = 1;
		PDFObject params[] = new PDFObject[numberOfOps + 1];
		params[0] = resources;
		params[1] = shadingName;
		genericG.callOperator(name, params);
	}

	@Override
	public void textMoveToNextLine() throws PDFException {
		String name = "textMoveToNextLine";
		int numberOfOps = 0 + 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		genericG.callOperator(name, params);
	}

	@Override
	public void setCharacterSpacing(PDFNumber characterSpacing) throws PDFException {
		String name = "setCharacterSpacing";
		int numberOfOps = 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = characterSpacing;
		genericG.callOperator(name, params);
	}

	@Override
	public void moveToNextLineAndSetTextLead(PDFNumber tx, PDFNumber ty) throws PDFException {
		String name = "moveToNextLineAndSetTextLead";
		int numberOfOps = 2;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = tx;
		params[1] = ty;
		genericG.callOperator(name, params);
	}

	@Override
	public void moveToNextLine(PDFNumber tx, PDFNumber ty) throws PDFException {
		String name = "moveToNextLine";
		int numberOfOps = 2;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = tx;
		params[1] = ty;
		genericG.callOperator(name, params);
	}

	@Override
	public void selectFont(PDFResources resources, PDFName font, PDFNumber fontSize) throws PDFException {
		String name = "selectFont";
		int numberOfOps = 2;
		PDFObject params[] = new PDFObject[numberOfOps + 1];
		params[0] = resources;
		params[1] = font;
		params[2] = fontSize;
		genericG.callOperator(name, params);
	}

	@Override
	public void showText(PDFString text) throws PDFException {
		String name = "showText";
		int numberOfOps = 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = text;
		genericG.callOperator(name, params);
	}

	@Override
	public void showTextWithGlyphPositioning(PDFObject array) throws PDFException {
		String name = "showTextWithGlyphPositioning";
		int numberOfOps = 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = array;
		genericG.callOperator(name, params);
	}

	@Override
	public void setTextLeading(PDFNumber textLeading) throws PDFException {
		String name = "setTextLeading";
		int numberOfOps = 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = textLeading;
		genericG.callOperator(name, params);
	}

	@Override
	public void setTextMatrix(PDFNumber a, PDFNumber b, PDFNumber c, PDFNumber d, PDFNumber e, PDFNumber f) throws PDFException {
		String name = "setTextMatrix";
		int numberOfOps = 6;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = a;
		params[1] = b;
		params[2] = c;
		params[3] = d;
		params[4] = e;
		params[5] = f;
		genericG.callOperator(name, params);
	}

	@Override
	public void setTextRenderingMode(PDFNumber textRenderingMode) throws PDFException {
		String name = "setTextRenderingMode";
		int numberOfOps = 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = textRenderingMode;
		genericG.callOperator(name, params);
	}

	@Override
	public void setTextRise(PDFNumber textRise) throws PDFException {
		String name = "setTextRise";
		int numberOfOps = 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = textRise;
		genericG.callOperator(name, params);
	}

	@Override
	public void setWordSpacing(PDFNumber wordSpacing) throws PDFException {
		String name = "setWordSpacing";
		int numberOfOps = 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = wordSpacing;
		genericG.callOperator(name, params);
	}

	@Override
	public void setHorizontalTextScaling(PDFNumber horizontalTextScaling) throws PDFException {
		String name = "setHorizontalTextScaling";
		int numberOfOps = 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = horizontalTextScaling;
		genericG.callOperator(name, params);
	}

	@Override
	public void curveToWithoutControllpoint1(PDFNumber x2, PDFNumber y2, PDFNumber x3, PDFNumber y3) throws PDFException {
		String name = "curveToWithoutControllpoint1";
		int numberOfOps = 4;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = x2;
		params[1] = y2;
		params[2] = x3;
		params[3] = y3;
		genericG.callOperator(name, params);
	}

	@Override
	public void setLineWidth(PDFNumber lineWidth) throws PDFException {
		String name = "setLineWidth";
		int numberOfOps = 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = lineWidth;
		genericG.callOperator(name, params);
	}

	@Override
	public void setClip() throws PDFException {
		String name = "setClip";
		int numberOfOps = 0 + 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		genericG.callOperator(name, params);
	}

	@Override
	public void setEOClip() throws PDFException {
		String name = "setEOClip";
		int numberOfOps = 0 + 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		genericG.callOperator(name, params);
	}

	@Override
	public void curveToWithoutControllpoint2(PDFNumber x1, PDFNumber y1, PDFNumber x3, PDFNumber y3) throws PDFException {
		String name = "curveToWithoutControllpoint2";
		int numberOfOps = 4;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = x1;
		params[1] = y1;
		params[2] = x3;
		params[3] = y3;
		genericG.callOperator(name, params);
	}

	@Override
	public void moveToNextLineAndShowText(PDFString text) throws PDFException {
		String name = "moveToNextLineAndShowText";
		int numberOfOps = 1;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = text;
		genericG.callOperator(name, params);
	}

	@Override
	public void moveToNextLineAndShowTextWithNewSpacing(PDFNumber aw, PDFNumber ac, PDFString text) throws PDFException {
		String name = "moveToNextLineAndShowTextWithNewSpacing";
		int numberOfOps = 3;
		PDFObject params[] = new PDFObject[numberOfOps];
		params[0] = aw;
		params[1] = ac;
		params[2] = text;
		genericG.callOperator(name, params);
	}

}
