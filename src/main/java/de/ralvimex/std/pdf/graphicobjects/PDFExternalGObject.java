/*
 * Leaf node for a form or image XObject. Painting registers the object in a fresh resources
 * dictionary and draws it by the name returned. The bounding box is taken from a path that shares
 * this node's parent, so it is mapped with the same state: the form's BBox, or the unit square for
 * an image.
 */
package de.ralvimex.std.pdf.graphicobjects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.PDFFormXObject;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFXObject;

public class PDFExternalGObject extends PDFAbstractGObject {
	private PDFXObject xobj;

	public PDFExternalGObject(PDFResources pageResources, PDFXObject xobj) {
		super(pageResources);
		this.xobj = xobj;
	}

	@Override
	public void paint(PDFGraphics g) throws PDFException {
		super.paint(g);
		PDFResources r = new PDFResources();
		// The resources hold only this XObject, and the name returned by the registration is the
		// one used to draw it.
		PDFName xname = r.putResource(PDFName.XOBJECT, xobj, true);
		g.doXObject(r, xname);
	}

	@Override
	public PDFRectangle getBoundingBox() throws PDFException {
		PDFPath path = new PDFPath();
		// With this node's parent, the path reads the same state and CTM when it computes its box.
		path.setParent(getParent());

		if (PDFFormXObject.isInstance(xobj)) {
			PDFFormXObject form = PDFFormXObject.getInstance(xobj);
			path.rectangle(form.getBBox());
		} else if (PDFImageXObject.isInstance(xobj)) {
			// An image is drawn into the unit square, which the CTM maps onto the page.
			path.rectangle(0d, 0d, 1d, 1d); // bounding box is 0 0 1 1 as
											// shipped through CTM
		} else
			throw new PDFException("Unsupported type of XObject  " + xobj.getSubtype());
		return path.getBoundingBox();
	}

	public boolean isImage() {
		return xobj instanceof PDFImageXObject;
	}

	public boolean isForm() {
		return xobj instanceof PDFFormXObject;
	}

	public PDFXObject getXObject() {
		return xobj;
	}

	@Override
	public String toString() {
		if (xobj instanceof PDFFormXObject)
			return "PDFFormXObject";
		if (xobj instanceof PDFImageXObject)
			return "PDFImage";
		else
			return super.toString();
	}
}
