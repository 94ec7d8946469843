/*
 * Represents a marked content point in the graphic object tree, holding a tag and an optional
 * property dictionary. When painted, it first lets the superclass paint and then emits the point,
 * putting any properties into a fresh resources object under a generated name.
 */
package de.ralvimex.std.pdf.graphicobjects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;

/** 
 * Special object type for ArtComTools; 
 * An instance of this class represents a marked content point.
 */
public class MarkedContentGObject extends PDFAbstractGObject {

	private PDFName tag;
	private PDFDictionary properties;

	public MarkedContentGObject(PDFResources pageResources, PDFName tag) {
		super(pageResources);
		this.tag = tag;
	}

	public MarkedContentGObject(PDFResources pageResources, PDFName tag, PDFDictionary properties) {
		super(pageResources);
		this.tag = tag;
		this.properties = properties;
	}

	/**
	 * Both corners are the origin mapped through the current CTM, so the box has no extent; a CTM
	 * translating by (10, 20) gives (10, 20, 10, 20).
	 */
	public PDFRectangle getBoundingBox() {
		PDFPoint ll = new PDFPoint(0, 0);
		PDFPoint ur = new PDFPoint(0, 0);
		ll = getGState().getCTM().transform(ll);
		ur = getGState().getCTM().transform(ur);
		return new PDFRectangle(ll.getX().getDouble(), ll.getY().getDouble(), ur.getX().getDouble(), ur.getY().getDouble());
	}

	public void paint(PDFGraphics g) throws PDFException {
		super.paint(g);
		if (properties == null) {
			g.defineMarkedContentPoint(tag);
		} else {
			PDFResources r = new PDFResources();
			PDFName propertiesName = r.addProperties(properties);
			g.defineMarkedContentPointWithProperties(r ,tag ,propertiesName);
		}
	}

	public String toString() {
		return "marked content point: "+ tag;
	}
}
