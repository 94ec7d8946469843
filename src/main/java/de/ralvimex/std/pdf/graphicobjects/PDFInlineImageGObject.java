package de.ralvimex.std.pdf.graphicobjects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;

public class PDFInlineImageGObject extends PDFAbstractGObject {

	private PDFArray imageOperands;

	private PDFResources resources;

	private String imageData;

	public PDFInlineImageGObject(PDFResources pageResources, PDFResources resources, PDFArray imageOperands, String imageData) {
		super(pageResources);
		this.resources = resources;
		this.imageOperands = imageOperands;
		this.imageData = imageData;
	};

	@Override
	public void paint(PDFGraphics g) throws PDFException {
		// The order is fixed: begin the image, write its parameters with their resources, then end
		// it with the data.
		g.beginInlineImage();
		g.beginInlineImageData(resources, imageOperands);
		g.endInlineImage(imageData);
	}

	@Override
	public PDFRectangle getBoundingBox() throws PDFException {
		// An inline image occupies the unit square mapped by the CTM, as an image XObject does in
		// PDFExternalGObject: the box spans all four mapped corners.
		PDFPath path = new PDFPath();
		path.setParent(getParent());
		path.rectangle(0d, 0d, 1d, 1d);
		return path.getBoundingBox();
	}

	@Override
	public String toString() {
		return "inline image";
	}

}
