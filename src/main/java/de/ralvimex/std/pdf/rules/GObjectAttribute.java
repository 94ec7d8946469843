/*
 * Defines named categories of graphic objects, each held as a tagged string, and tests whether a
 * subject's graphic object belongs to the category of this instance. The matches method chooses
 * one branch by comparing this instance with the shared constants through equals. Inside the
 * branch it checks the object's class and, where relevant, its fill or stroke state, colors or
 * font type. The method returns true at the first check that holds and false otherwise.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.graphicobjects.PDFExternalGObject;
import de.ralvimex.std.pdf.graphicobjects.PDFGraphicObject;
import de.ralvimex.std.pdf.graphicobjects.PDFInlineImageGObject;
import de.ralvimex.std.pdf.graphicobjects.PDFPath;
import de.ralvimex.std.pdf.graphicobjects.PDFShadingGObject;
import de.ralvimex.std.pdf.graphicobjects.PDFTextGObject;
import de.ralvimex.std.pdf.objects.PDFFontType;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.rules.TaggedString;

public class GObjectAttribute extends TaggedString {

	public static final GObjectAttribute Text = new GObjectAttribute("Text");
	public static final GObjectAttribute Image = new GObjectAttribute("Image");
	public static final GObjectAttribute Blend = new GObjectAttribute("Blend");
	public static final GObjectAttribute Lines = new GObjectAttribute("Lines");
	public static final GObjectAttribute Linework = new GObjectAttribute("Linework");
	public static final GObjectAttribute TrueType = new GObjectAttribute("TrueType");
	public static final GObjectAttribute RGB = new GObjectAttribute("RGB");
	public static final GObjectAttribute SpotColor = new GObjectAttribute("SpotColor");
	public static final GObjectAttribute OverPrinting = new GObjectAttribute("Overprinting");

	/**
	 * Constructor for GObjectAttribute.
	 * @param value
	 */
	public GObjectAttribute(String value) {
		super(value);
	}

	/**
	 * A new array is built on each call, so callers may change it freely; it lists the seven tag
	 * strings shown.
	 */
	public static String[] getTags() {
		return new String[] {
			"Text",
			"Image",
			"Blend",
			"Lines",
			"Linework",
			"TrueType",
			"RGB" };
	}

	/**
	 * A text object that fills but does not stroke gives true for Text and Linework and false for
	 * Lines.
	 */
	public boolean matches(GObjectSubject subject) throws PDFException {
		PDFGraphicObject gobject = subject.getGObject();

		// Filter Text
		if (this.equals(GObjectAttribute.Text)) {
			return gobject instanceof PDFTextGObject;

			// Filter image
		} else if (this.equals(GObjectAttribute.Image)) {

			// An inline image always counts as an image, while an external object counts only when
			// isImage reports true.
			if (gobject instanceof PDFInlineImageGObject) {
				return true;
			}

			if (gobject instanceof PDFExternalGObject
				&& ((PDFExternalGObject) gobject).isImage()) {
				return true;
			}

			// filter blend
		} else if (this.equals(GObjectAttribute.Blend)) {

			if (gobject instanceof PDFShadingGObject) {
				return true;
			}

			// A path or text object counts as a blend only when a paint it actually applies uses a
			// shading pattern. The color of an inactive paint is never read, so a stroke-only path
			// with a shading fill color gives false.
			if (gobject instanceof PDFPath) {
				PDFPath path = (PDFPath) gobject;
				if (path.isFill()) {
					PDFColor color = path.getFillColor();
					if (color.isShadingPattern()) return true;
				}

				if (path.isStroke()) {
					PDFColor color = path.getStrokeColor();
					if (color.isShadingPattern()) return true;
				}
			}

			if (gobject instanceof PDFTextGObject) {
				PDFTextGObject text = (PDFTextGObject) gobject;
				if (text.isFill()) {
					PDFColor color = text.getFillColor();
					if (color.isShadingPattern()) return true;
				}

				if (text.isStroke()) {
					PDFColor color = text.getStrokeColor();
					if (color.isShadingPattern()) return true;
				}
			}

			// filter lines
		} else if (this.equals(GObjectAttribute.Lines)) {

			// Lines requires stroking, whereas the Linework branch below accepts every path or
			// text object regardless of how it is painted.
			if (gobject instanceof PDFPath) {
				PDFPath path = (PDFPath) gobject;
				if (path.isStroke()) { return true; }
			}

			if (gobject instanceof PDFTextGObject) {
				PDFTextGObject text = (PDFTextGObject) gobject;
				if (text.isStroke()) return true;
			}

			// filter linework
		} else if (this.equals(GObjectAttribute.Linework)) {

			if (gobject instanceof PDFPath) {
				return true;
			}

			if (gobject instanceof PDFTextGObject) {
				return true;
			}
			// filter truetype
		} else if (this.equals(GObjectAttribute.TrueType)) {

			if (gobject instanceof PDFTextGObject) {
				PDFTextGObject text = (PDFTextGObject) gobject;
				// Only text objects carry a font type here, so any other object gives false for
				// TrueType.
				if (text.getFontType().equals(PDFFontType.TrueType)) return true;
			}

			// filter rgb
		} else if (this.equals(GObjectAttribute.RGB)) {
			// RGB is decided by the base color space of each paint in use, not by the color space
			// itself, and it is tested on paths, text and external images.
			if (gobject instanceof PDFPath) {
				PDFPath path = (PDFPath) gobject;
				if (path.isFill()) {
					PDFColor col = path.getFillColor();
					if (col.getBaseColorSpace().equals(PDFBaseColorSpace.DEVICERGB)) {
						return true;
					}
				}

				if (path.isStroke()) {
					PDFColor col = path.getStrokeColor();
					if (col.getBaseColorSpace().equals(PDFBaseColorSpace.DEVICERGB)) {
						return true;
					}
				}
			}

			if (gobject instanceof PDFTextGObject) {
				PDFTextGObject text = (PDFTextGObject) gobject;
				if (text.isFill()) {
					PDFColor color = text.getFillColor();
					if (color.getBaseColorSpace().equals(PDFBaseColorSpace.DEVICERGB)) {
						return true;
					}
				}

				if (text.isStroke()) {
					PDFColor color = text.getStrokeColor();
					if (color.getBaseColorSpace().equals(PDFBaseColorSpace.DEVICERGB)) {
						return true;
					}
				}
			}

			if (gobject instanceof PDFExternalGObject) {
				PDFExternalGObject xgobject = (PDFExternalGObject) gobject;
				if (xgobject.isImage()) {
					// The cast relies on isImage meaning the external object is a PDFImageXObject;
					// any other object here would raise a ClassCastException.
					PDFImageXObject ximage =
						(PDFImageXObject) xgobject.getXObject();
					if (ximage
						.getColorSpace()
						.equals(PDFBaseColorSpace.DEVICERGB)) {
						return true;
					}
				}
			}
		}

		// Reached when no check in the chosen branch holds, and also for attributes with no
		// branch, such as SpotColor and OverPrinting.
		return false;
	}
}
