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
		// An inline image occupies the unit square mapped by the CTM. The box spans the mapped
		// corners of the unit square, all four of them.
		PDFPoint ll = new PDFPoint(0, 0);
		PDFPoint ur = new PDFPoint(1, 1);
		PDFPoint lr = new PDFPoint(1, 0);
		PDFPoint ul = new PDFPoint(0, 1);
		ll = getGState().getCTM().transform(ll);
		ur = getGState().getCTM().transform(ur);
		lr = getGState().getCTM().transform(lr);
		ul = getGState().getCTM().transform(ul);
		double minX = Math.min(Math.min(ll.getX().getDouble(), ur.getX().getDouble()),
				Math.min(lr.getX().getDouble(), ul.getX().getDouble()));
		double minY = Math.min(Math.min(ll.getY().getDouble(), ur.getY().getDouble()),
				Math.min(lr.getY().getDouble(), ul.getY().getDouble()));
		double maxX = Math.max(Math.max(ll.getX().getDouble(), ur.getX().getDouble()),
				Math.max(lr.getX().getDouble(), ul.getX().getDouble()));
		double maxY = Math.max(Math.max(ll.getY().getDouble(), ur.getY().getDouble()),
				Math.max(lr.getY().getDouble(), ul.getY().getDouble()));
		return new PDFRectangle(minX, minY, maxX, maxY);
	}

	@Override
	public String toString() {
		return "inline image";
	}

}
