/*
 * Forwards every PDFGraphics call it implements to a wrapped PDFGraphics g, with the same
 * arguments in the same order, and lets any PDFException from g propagate. Subclasses override
 * only the calls they need to change and inherit the rest. PDFCopyGraphics, for instance,
 * overrides the resource-naming calls and leaves path, text-positioning and numeric colour calls
 * here. The class keeps no drawing state: getGState and setGState(AbstractGState) reach the
 * wrapped instance. Paired calls such as gSave/gRestore, beginText/endText and the inline image
 * sequence pass through in the order received, so the caller's nesting reaches g as it was.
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
 * Declared abstract, so it is used only through subclasses such as PDFCopyGraphics.
 */
public abstract class PDFFilterGraphics implements PDFGraphics {
	
	/**
	 * Receiver of every forwarded call; protected so subclasses can call it directly with changed
	 * arguments, as PDFCopyGraphics does.
	 */
	protected PDFGraphics g;
	/**
	 * Page-level resources given at construction and kept for subclasses.
	 */
	protected PDFResources pageResources;

	/**
	 * Stores both references as given with no null check, so a null g fails with a
	 * NullPointerException only on the first forwarded call.
	 */
	public PDFFilterGraphics(PDFGraphics g,PDFResources pageResources) {
		this.g=g;
		this.pageResources=pageResources;
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#getGState()
	 */
	public AbstractGState getGState() {
		// The result is whatever the wrapped graphics holds; a subclass that renames resources
		// still shares its state with g.
		return g.getGState();
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setGState(de.ralvimex.std.pdf.interpreter.AbstractGState)
	 */
	public void setGState(AbstractGState gs) {
		// This overload takes a state object and is distinct from setGState(PDFResources, PDFName)
		// below, which names an ExtGState resource; PDFCopyGraphics overrides only the named form.
		g.setGState(gs);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#close()
	 */
	public void close() throws PDFException {
		// Closing is forwarded so the wrapped graphics can finish its output; nothing is added
		// here afterwards.
		g.close();
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#closepathFillAndStroke()
	 */
	public void closepathFillAndStroke() throws PDFException {
		// Path painting carries no operands and no resource names, so this and the following
		// painting calls go through with nothing to map.
		g.closepathFillAndStroke();
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#fillAndStroke()
	 */
	public void fillAndStroke() throws PDFException {
		g.fillAndStroke();
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#closepathEOFillAndStroke()
	 */
	public void closepathEOFillAndStroke() throws PDFException {
		// Even-odd variants are kept as separate calls rather than folded into the nonzero ones,
		// so g receives the exact rule the caller chose.
		g.closepathEOFillAndStroke();
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#eofillAndStroke()
	 */
	public void eofillAndStroke() throws PDFException {
		g.eofillAndStroke();
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#beginMarkedContentWithPropertyList(de.ralvimex.std.pdf.objects.PDFResources, de.ralvimex.std.pdf.objects.PDFName, de.ralvimex.std.pdf.objects.PDFObject)
	 */
	public void beginMarkedContentWithPropertyList(
			PDFResources resources,
			PDFName tag, PDFObject properties)
			throws PDFException {
		// Here properties is passed without looking anything up, whether it is a name or an inline
		// object; PDFCopyGraphics overrides this to copy named properties first.
		g.beginMarkedContentWithPropertyList(resources,tag,properties);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#beginInlineImage()
	 */
	public void beginInlineImage() throws PDFException {
		// Start of a three-call sequence: beginInlineImage, beginInlineImageData with the
		// operands, then endInlineImage with the data; each is forwarded as it arrives, so g sees
		// the same order.
		g.beginInlineImage();
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#beginMarkedContent(de.ralvimex.std.pdf.objects.PDFName)
	 */
	public void beginMarkedContent(PDFName tag) throws PDFException {
		// Only a tag, no property list, so no resource is involved; the matching close is
		// endMarkedContent.
		g.beginMarkedContent(tag);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#beginText()
	 */
	public void beginText() throws PDFException {
		// Opens a text block that endText closes; text operators in between are forwarded
		// individually.
		g.beginText();
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#beginCompatibilitySection()
	 */
	public void beginCompatibilitySection() throws PDFException {
		// Pairs with endCompatibilitySection; nothing inside the section is filtered here.
		g.beginCompatibilitySection();
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#curveto(de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void curveto(PDFNumber x0, PDFNumber y0, PDFNumber x1, PDFNumber y1,
			PDFNumber x2, PDFNumber y2) throws PDFException {
		// All six coordinates are passed as the same PDFNumber objects, with no conversion or
		// rounding.
		g.curveto(x0, y0, x1, y1, x2, y2);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#concat(de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void concat(PDFNumber a, PDFNumber b, PDFNumber c, PDFNumber d,
			PDFNumber x, PDFNumber y) throws PDFException {
		// The six matrix components go to g in the order received, so the transform it applies is
		// the caller's.
		g.concat(a, b, c, d, x, y);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setStrokingColorSpace(de.ralvimex.std.pdf.objects.PDFResources, de.ralvimex.std.pdf.objects.PDFName)
	 */
	public void setStrokingColorSpace(PDFResources resources, PDFName colorspace)
			throws PDFException {
		// In this base class the colour-space name must resolve in the resources the caller
		// passes, since neither is changed.
		g.setStrokingColorSpace(resources, colorspace);

	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setFillingColorSpace(de.ralvimex.std.pdf.objects.PDFResources, de.ralvimex.std.pdf.objects.PDFName)
	 */
	public void setFillingColorSpace(PDFResources resources, PDFName colorspace)
			throws PDFException {
		// Same pass-through as the stroking colour-space call; PDFCopyGraphics overrides both to
		// copy named colour spaces.
		g.setFillingColorSpace(resources, colorspace);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setdash(de.ralvimex.std.pdf.objects.PDFObject, de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void setdash(PDFObject dashPattern, PDFNumber dashPhase)
			throws PDFException {
		// dashPattern is typed PDFObject, so its form is not checked here; g receives whatever the
		// caller parsed.
		g.setdash(dashPattern, dashPhase);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setcharwidth(de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void setcharwidth(PDFNumber widthx, PDFNumber widthy)
			throws PDFException {
		// Glyph width values are forwarded unchanged.
		g.setcharwidth(widthx, widthy);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setchachedevice(de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void setchachedevice(PDFNumber widthx, PDFNumber widthy,
			PDFNumber llx, PDFNumber lly, PDFNumber urx, PDFNumber ury)
			throws PDFException {
		// The two widths and the four bounding-box values are forwarded in the received order.
		g.setchachedevice(widthx, widthy, llx, lly, urx, ury);

	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#doXObject(de.ralvimex.std.pdf.objects.PDFResources, de.ralvimex.std.pdf.objects.PDFName)
	 */
	public void doXObject(PDFResources resources, PDFName xobject)
			throws PDFException {
		// The XObject name is forwarded with the caller's resources; resolving it is left to g.
		g.doXObject(resources, xobject);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#defineMarkedContentPointWithProperties(de.ralvimex.std.pdf.objects.PDFResources, de.ralvimex.std.pdf.objects.PDFName, de.ralvimex.std.pdf.objects.PDFObject)
	 */
	public void defineMarkedContentPointWithProperties(
			PDFResources resources,
			PDFName tag, PDFObject properties)
			throws PDFException {
		// Same pass-through as beginMarkedContentWithPropertyList, for a single marked point
		// rather than a sequence.
		g.defineMarkedContentPointWithProperties(resources,tag,properties);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#endInlineImage(java.lang.String)
	 */
	public void endInlineImage(String imageData) throws PDFException {
		// The image data arrives as a String and is handed on as is; it ends the sequence opened
		// by beginInlineImage.
		g.endInlineImage(imageData);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#endMarkedContent()
	 */
	public void endMarkedContent() throws PDFException {
		// Closes the innermost marked-content sequence opened by either begin call.
		g.endMarkedContent();
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#endText()
	 */
	public void endText() throws PDFException {
		// Ends the text block opened by beginText.
		g.endText();
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#endCompatibilitySection()
	 */
	public void endCompatibilitySection() throws PDFException {
		// Ends the compatibility section opened by beginCompatibilitySection.
		g.endCompatibilitySection();
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#fill()
	 */
	public void fill() throws PDFException {
		// Fill calls use the path built by the earlier path-construction calls held in g.
		g.fill();
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#eofill()
	 */
	public void eofill() throws PDFException {
		// Even-odd fill; same path source as fill.
		g.eofill();
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setStrokingGray(de.ralvimex.std.pdf.objects.PDFResources, de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void setStrokingGray(PDFResources resources, PDFNumber gray)
			throws PDFException {
		// The resources argument goes along unchanged even though a gray value names no resource.
		g.setStrokingGray(resources, gray);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setFillingGray(de.ralvimex.std.pdf.objects.PDFResources, de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void setFillingGray(PDFResources resources, PDFNumber gray)
			throws PDFException {
		// Same as setStrokingGray, for filling.
		g.setFillingGray(resources, gray);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setGState(de.ralvimex.std.pdf.objects.PDFResources, de.ralvimex.std.pdf.objects.PDFName)
	 */
	public void setGState(PDFResources resources, PDFName gstate)
			throws PDFException {
		// The ExtGState name must resolve in the given resources; PDFCopyGraphics overrides this
		// to copy the state dictionary.
		g.setGState(resources, gstate);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#closePath()
	 */
	public void closePath() throws PDFException {
		// Closes the current subpath inside g; no operands.
		g.closePath();
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setFlatness(de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void setFlatness(PDFNumber flatness) throws PDFException {
		// The flatness value is forwarded as given; its range is not checked here.
		g.setFlatness(flatness);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#beginInlineImageData(de.ralvimex.std.pdf.objects.PDFResources, de.ralvimex.std.pdf.objects.PDFArray)
	 */
	public void beginInlineImageData(PDFResources resources,
			PDFArray imageoperands) throws PDFException {
		// The operands array is forwarded by reference, so a change made to it by g is visible to
		// the caller; PDFCopyGraphics replaces a colour space on a clone instead.
		g.beginInlineImageData(resources, imageoperands);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setLineJoin(de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void setLineJoin(PDFNumber lineJoinStyle) throws PDFException {
		// Line join and the following line cap and miter limit values are forwarded unchecked.
		g.setLineJoin(lineJoinStyle);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setLineCap(de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void setLineCap(PDFNumber lineCapStyle) throws PDFException {
		g.setLineCap(lineCapStyle);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setStrokingCMYKColor(de.ralvimex.std.pdf.objects.PDFResources, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void setStrokingCMYKColor(PDFResources resources, PDFNumber cyan,
			PDFNumber magenta, PDFNumber yellow, PDFNumber black)
			throws PDFException {
		// Four components go in CMYK order along with the caller's resources.
		g.setStrokingCMYKColor(resources, cyan, magenta, yellow, black);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setFillingCMYKColor(de.ralvimex.std.pdf.objects.PDFResources, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void setFillingCMYKColor(PDFResources resources, PDFNumber cyan,
			PDFNumber magenta, PDFNumber yellow, PDFNumber black)
			throws PDFException {
		// Same as setStrokingCMYKColor, for filling.
		g.setFillingCMYKColor(resources, cyan, magenta, yellow, black);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#lineto(de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void lineto(PDFNumber x0, PDFNumber y0) throws PDFException {
		// Appends a straight segment to g's current path.
		g.lineto(x0, y0);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#moveto(de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void moveto(PDFNumber x0, PDFNumber y0) throws PDFException {
		// Starts a new subpath at the given point in g.
		g.moveto(x0, y0);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setMiterLimit(de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void setMiterLimit(PDFNumber miterLimit) throws PDFException {
		g.setMiterLimit(miterLimit);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#defineMarkedContentPoint(de.ralvimex.std.pdf.objects.PDFName)
	 */
	public void defineMarkedContentPoint(PDFName tag) throws PDFException {
		// Tag-only marked point; no resources involved.
		g.defineMarkedContentPoint(tag);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#newPath()
	 */
	public void newPath() throws PDFException {
		// Ends the current path in g without painting it.
		g.newPath();
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#gSave()
	 */
	public void gSave() throws PDFException {
		// Save and restore are forwarded one to one, so every gSave needs a matching gRestore from
		// the caller; nothing is buffered here.
		g.gSave();
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#gRestore()
	 */
	public void gRestore() throws PDFException {
		g.gRestore();
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#appendRectangle(de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void appendRectangle(PDFNumber x, PDFNumber y, PDFNumber width,
			PDFNumber height) throws PDFException {
		// Origin, width and height are forwarded in that order.
		g.appendRectangle(x, y, width, height);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setStrokingRGBColor(de.ralvimex.std.pdf.objects.PDFResources, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void setStrokingRGBColor(PDFResources resources, PDFNumber red,
			PDFNumber green, PDFNumber blue) throws PDFException {
		// RGB components in red, green, blue order, with the caller's resources.
		g.setStrokingRGBColor(resources, red, green, blue);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setFillingRGBColor(de.ralvimex.std.pdf.objects.PDFResources, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void setFillingRGBColor(PDFResources resources, PDFNumber red,
			PDFNumber green, PDFNumber blue) throws PDFException {
		g.setFillingRGBColor(resources, red, green, blue);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setColorRenderingIntent(de.ralvimex.std.pdf.objects.PDFName)
	 */
	public void setColorRenderingIntent(PDFName intent) throws PDFException {
		// The intent name is passed without a resources argument, so nothing here is looked up.
		g.setColorRenderingIntent(intent);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#closePathAndStroke()
	 */
	public void closePathAndStroke() throws PDFException {
		g.closePathAndStroke();
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#stroke()
	 */
	public void stroke() throws PDFException {
		// Strokes g's current path.
		g.stroke();
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setStrokingColor(de.ralvimex.std.pdf.objects.PDFArray)
	 */
	public void setStrokingColor(PDFArray color) throws PDFException {
		// Takes only a colour array, without resources, so no name in it is mapped.
		g.setStrokingColor(color);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setFillingColor(de.ralvimex.std.pdf.objects.PDFArray)
	 */
	public void setFillingColor(PDFArray color) throws PDFException {
		g.setFillingColor(color);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setSpecialStrokingColor(de.ralvimex.std.pdf.objects.PDFResources, de.ralvimex.std.pdf.objects.PDFArray)
	 */
	public void setSpecialStrokingColor(PDFResources resources, PDFArray color)
			throws PDFException {
		// The array may end in a pattern name; this base version forwards it unchanged, while
		// PDFCopyGraphics renames that last entry.
		g.setSpecialStrokingColor(resources, color);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setSpecialFillingColor(de.ralvimex.std.pdf.objects.PDFResources, de.ralvimex.std.pdf.objects.PDFArray)
	 */
	public void setSpecialFillingColor(PDFResources resources, PDFArray color)
			throws PDFException {
		g.setSpecialFillingColor(resources, color);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#shadingFill(de.ralvimex.std.pdf.objects.PDFResources, de.ralvimex.std.pdf.objects.PDFName)
	 */
	public void shadingFill(PDFResources resources, PDFName shadingName)
			throws PDFException {
		// The shading name must resolve in the given resources; PDFCopyGraphics copies it first.
		g.shadingFill(resources, shadingName);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#textMoveToNextLine()
	 */
	public void textMoveToNextLine() throws PDFException {
		// Moves to the next text line using the leading held in g.
		g.textMoveToNextLine();
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setCharacterSpacing(de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void setCharacterSpacing(PDFNumber characterSpacing)
			throws PDFException {
		g.setCharacterSpacing(characterSpacing);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#moveToNextLineAndSetTextLead(de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void moveToNextLineAndSetTextLead(PDFNumber tx, PDFNumber ty)
			throws PDFException {
		// Both offsets are forwarded; any change to the leading is left to g.
		g.moveToNextLineAndSetTextLead(tx, ty);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#moveToNextLine(de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void moveToNextLine(PDFNumber tx, PDFNumber ty) throws PDFException {
		g.moveToNextLine(tx, ty);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#selectFont(de.ralvimex.std.pdf.objects.PDFResources, de.ralvimex.std.pdf.objects.PDFName, de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void selectFont(PDFResources resources, PDFName font,
			PDFNumber fontSize) throws PDFException {
		// Font name and size go on together; PDFCopyGraphics maps only the name.
		g.selectFont(resources, font, fontSize);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#showText(de.ralvimex.std.pdf.objects.PDFString)
	 */
	public void showText(PDFString text) throws PDFException {
		// The PDFString is forwarded without re-encoding.
		g.showText(text);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#showTextWithGlyphPositioning(de.ralvimex.std.pdf.objects.PDFObject)
	 */
	public void showTextWithGlyphPositioning(PDFObject array)
			throws PDFException {
		// The argument is typed PDFObject, so its elements are not inspected here.
		g.showTextWithGlyphPositioning(array);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setTextLeading(de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void setTextLeading(PDFNumber textLeading) throws PDFException {
		g.setTextLeading(textLeading);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setTextMatrix(de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void setTextMatrix(PDFNumber a, PDFNumber b, PDFNumber c,
			PDFNumber d, PDFNumber e, PDFNumber f) throws PDFException {
		// Six text-matrix components in the order received.
		g.setTextMatrix(a, b, c, d, e, f);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setTextRenderingMode(de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void setTextRenderingMode(PDFNumber textRenderingMode)
			throws PDFException {
		g.setTextRenderingMode(textRenderingMode);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setTextRise(de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void setTextRise(PDFNumber textRise) throws PDFException {
		g.setTextRise(textRise);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setWordSpacing(de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void setWordSpacing(PDFNumber wordSpacing) throws PDFException {
		g.setWordSpacing(wordSpacing);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setHorizontalTextScaling(de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void setHorizontalTextScaling(PDFNumber horizontalTextScaling)
			throws PDFException {
		// The scaling value is forwarded as given, with no range check.
		g.setHorizontalTextScaling(horizontalTextScaling);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#curveToWithoutControllpoint1(de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void curveToWithoutControllpoint1(PDFNumber x2, PDFNumber y2,
			PDFNumber x3, PDFNumber y3) throws PDFException {
		// Two-point curve forms: this one takes the second control point and end point, the next
		// variant the first control point and end point.
		g.curveToWithoutControllpoint1(x2, y2, x3, y3);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setLineWidth(de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void setLineWidth(PDFNumber lineWidth) throws PDFException {
		g.setLineWidth(lineWidth);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setClip()
	 */
	public void setClip() throws PDFException {
		// Clip calls mark the current path as a clip in g; painting still comes from a later call.
		g.setClip();
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#setEOClip()
	 */
	public void setEOClip() throws PDFException {
		g.setEOClip();
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#curveToWithoutControllpoint2(de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void curveToWithoutControllpoint2(PDFNumber x1, PDFNumber y1,
			PDFNumber x3, PDFNumber y3) throws PDFException {
		g.curveToWithoutControllpoint2(x1, y1, x3, y3);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#moveToNextLineAndShowText(de.ralvimex.std.pdf.objects.PDFString)
	 */
	public void moveToNextLineAndShowText(PDFString text) throws PDFException {
		// Combined line move and show; the text is forwarded untouched.
		g.moveToNextLineAndShowText(text);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFGraphics#moveToNextLineAndShowTextWithNewSpacing(de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFNumber, de.ralvimex.std.pdf.objects.PDFString)
	 */
	public void moveToNextLineAndShowTextWithNewSpacing(PDFNumber aw,
			PDFNumber ac, PDFString text) throws PDFException {
		// The two spacing values and the text are passed in one call, so g receives them together.
		g.moveToNextLineAndShowTextWithNewSpacing(aw, ac, text);
	}

	

}
