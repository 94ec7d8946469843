/*
 * A graphic object that paints one shading dictionary. paint registers the shading in fresh
 * resources under a generated name and then fills with it. The bounding box comes from the
 * shading's BBox mapped through the CTM, otherwise from the clip path's box, otherwise from the A4
 * paper format.
 */
package de.ralvimex.std.pdf.graphicobjects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFShadingDictionary;
import de.ralvimex.std.pdf.utilities.PaperFormat;

public class PDFShadingGObject extends PDFAbstractGObject {

	private PDFShadingDictionary shading;

	public PDFShadingGObject( PDFResources pageResources, PDFShadingDictionary shading) {
		super( pageResources);
		this.shading = shading;
	}

	public void paint( PDFGraphics g) throws PDFException {
		super.paint( g);

		PDFResources r = new PDFResources();
		// A new resources object is used for each paint, so the returned name only needs to be
		// unique within it.
		PDFName sname = r.putResource( PDFResources.KEY_Shading, (PDFObject) shading, true);

		g.shadingFill( r, sname);
	}

	public PDFRectangle getBoundingBox() throws PDFException {
		PDFRectangle bbox = shading.getBBox();

		if( bbox == null) {
			// Without a BBox the extent falls back to the clip path's bounding box, which that
			// path computes through its own CTM.
			PDFPath clipPath = getGState().getClipPath();

			if( clipPath != null)
				bbox = clipPath.getBoundingBox();
			else
				bbox = PaperFormat.DINA4;
		} else {
			PDFPoint ll = bbox.getLLPoint();
			PDFPoint ur = bbox.getURPoint();

			// Only the two stored corners are mapped, and the rectangle is rebuilt from the mapped
			// lower-left and upper-right values.
			ll = getGState().getCTM().transform( ll);
			ur = getGState().getCTM().transform( ur);

			bbox =
				new PDFRectangle(
					ll.getX().getDouble(),
					ll.getY().getDouble(),
					ur.getX().getDouble(),
					ur.getY().getDouble());
		}

		return bbox;
	}

	public String toString() {
		try {
			// Shows the shading type's name, or the exception's message if the type entry is
			// invalid.
			return shading.getShadingType().getName();
		} catch (PDFInvalidObjectException e) {
			return e.getMessage();
		}
	}
}
