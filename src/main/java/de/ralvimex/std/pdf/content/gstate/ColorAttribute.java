/*
 * Pairs a PDFColor with the PaintOperation it applies to, and writes that color into the graphics
 * of an OutputContext. paintDifference compares against the previously set attribute and calls
 * setInGraphics only when the colors differ, so a repeated identical color produces no output.
 * copy gives an independent color through the PDFColor copy constructor. equals and hashCode
 * combine the color and the operation.
 */
package de.ralvimex.std.pdf.content.gstate;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.content.output.OutputContext;
import de.ralvimex.std.pdf.objects.PDFExtGState;
import de.ralvimex.std.pdf.objects.PaintOperation;

/**
 * Gstate attribute to represent the fill and stroke color attributes.
 */
public class ColorAttribute implements GStateAttribute {
	private PDFColor color;
	private PaintOperation operation;

	/**
	 * Shared instances built from the no-argument PDFColor, one for each operation.
	 */
	public static final ColorAttribute DEFAULTSTROKE = new ColorAttribute(new PDFColor(), PaintOperation.Stroke);
	public static final ColorAttribute DEFAULTFILL = new ColorAttribute(new PDFColor(), PaintOperation.Fill);

	private static final String NAME_FILL = "FillColor";
	private static final String NAME_STROKE = "StrokeColor";

	public ColorAttribute(PDFColor color, PaintOperation operation) {
		this.color = color;
		this.operation = operation;
	}

	/**
	 * @see de.ralvimex.std.pdf.content.gstate.GStateAttribute#copy()
	 */
	public GStateAttribute copy() {
		return new ColorAttribute(new PDFColor(color), operation);
	}

	/**
	 * @see de.ralvimex.std.pdf.content.gstate.GStateAttribute#getName()
	 */
	public String getName() {
		// Fill and stroke map to fixed names; any other operation yields its own name plus
		// "Color", e.g. an operation named X gives "XColor".
		if (operation == PaintOperation.Fill) {
			return NAME_FILL;
		}

		if (operation == PaintOperation.Stroke) {
			return NAME_STROKE;
		}
		return operation.getName() + "Color";
	}

	/**
	 * @see de.ralvimex.std.pdf.content.gstate.GStateAttribute#setInGraphics(de.ralvimex.std.pdf.content.output.OutputContext)
	 */
	public void setInGraphics(OutputContext oc) throws PDFException {
		color.set(oc.getG(), operation);
	}

	/**
	 * Only the colors are compared, so old's operation plays no part; a null old always writes the
	 * color.
	 */
	public void paintDifference(ColorAttribute old, OutputContext oc, PDFExtGState gstate) throws PDFException {
		// Only paint if the colors differ
		if ((old == null) || (!color.equals(old.color))) {
			setInGraphics(oc);
		}
	}

	public PDFColor getColor() {
		return color;
	}

	public PaintOperation getOperation() {
		return operation;
	}


	public String toString() {
		return color.toString();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ColorAttribute)) {
			return false;
		}

		ColorAttribute other = (ColorAttribute) obj;

		if (!other.color.equals(this.color)) {
			return false;
		}

		if (!other.operation.equals(this.operation)) {
			return false;
		}

		return true;
	}

	public int hashCode() {
		// Mixes both fields, so attributes equal under equals hash alike.
		return (color.hashCode() * 37 + operation.hashCode());
	}
}
