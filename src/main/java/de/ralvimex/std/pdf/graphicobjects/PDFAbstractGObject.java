/*
 * Base for leaf and group nodes in a tree of graphic objects, where each node reaches its graphics
 * state through its composite parent. Changing a state attribute or font either edits the parent's
 * state in place, when that parent is a save/restore group holding only this node, or wraps the
 * node in a new save/restore group whose state chains to the old one, so the change applies to
 * this node alone. Marked content not set on a node is taken from its nearest ancestor that has
 * it. A node must be added to a tree before any state setter is called.
 */
package de.ralvimex.std.pdf.graphicobjects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFFont;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFMatrix;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PaintOperation;

import java.util.Observable;

/**
 * Extending Observable lets a composite parent register itself as observer of each child it
 * inserts.
 */
public abstract class PDFAbstractGObject extends Observable implements PDFGraphicObject {
	protected PDFCompositeGObject parent;
	protected PDFResources pageResources;

	PDFAbstractGObject(PDFResources pageResources) {
		this.pageResources = pageResources;
	}

	/**
	 * Paints this object. Does nothing by default; override this method to paint the object.
	 */
	@Override
	public void paint(PDFGraphics g) throws PDFException {
	}

	/**
	 * displays the actual Bounding Box of this Object
	 */
	@Override
	public void paintInfo(ContentGenerator g) throws PDFException {
		// The save/restore pair keeps the zero width and the colour change from affecting later
		// drawing.
		g.gSave();
		// A width of zero asks for the thinnest line the device can draw.
		g.setLineWidth(PDFInteger.ZERO);
		// The box is outlined in the current fill colour, set as the stroke colour.
		PDFColor sColor = (PDFColor) getGState().fetchAttribute("FillColor");
		sColor.set(g, PaintOperation.Stroke);
		g.rectangle(getBoundingBox());
		g.stroke();
		g.gRestore();
	}

	@Override
	public abstract PDFRectangle getBoundingBox() throws PDFException;

	@Override
	public void setParent(PDFCompositeGObject parent) {
		this.parent = parent;
	}

	@Override
	public PDFCompositeGObject getParent() {
		return parent;
	}

	@Override
	public GObjectTreeGState getGState() {
		// A non-composite node has no state of its own and always reads its parent's, so this
		// needs a parent.
		return parent.getGState();
	}

	/**
	 * The CTM attribute has to be a PDFMatrix or this cast fails. An object not yet placed in a
	 * tree has no graphics state and is in default user space, with the identity matrix.
	 */
	protected PDFMatrix getCTM() {
		if (parent == null) {
			return new PDFMatrix();
		}
		return (PDFMatrix) getGState().fetchAttribute("CTM");
	}

	protected void setGStateAttribute(String key, Object value) {
		if (parent == null) {
			throw new RuntimeException("You must add this Object to a tree first");
		}
		// If the effective value already equals the new one, nothing is changed and the tree keeps
		// its shape.
		Object oldValue = getGState().fetchAttribute(key);
		PDFCompositeGObject parent = getParent();
		if (oldValue == null || !oldValue.equals(value)) {
			// A save group whose only child is this node holds state that belongs to this node
			// alone, so it can be edited in place without a new wrapper.
			if (parent.sizeLocal() == 1 && parent.isGSave()) {
				// The text matrix is not stored as an attribute but as a setTextMatrix operator
				// built from its six entries a to f.
				if (key.equals("textMatrix")) {
					CTM textMatrix = (CTM) value;
					TextPositioningOperator setMatrix = new TextPositioningOperator("setTextMatrix",
							new PDFNumber[] { PDFNumber.get(textMatrix.getA()), PDFNumber.get(textMatrix.getB()),
									PDFNumber.get(textMatrix.getC()), PDFNumber.get(textMatrix.getD()),
									PDFNumber.get(textMatrix.getE()), PDFNumber.get(textMatrix.getF()), });
					getGState().addTextPositioningOperator(setMatrix);
				} else
					getGState().putAttribute(key, value);
				return;
			}
			// Otherwise the node is wrapped: for children [A, B], A.setGStateAttribute("HT", x)
			// turns the parent into [G(A), B], with G a save group holding HT=x, and a second call
			// on A then takes the in-place branch above.
			int index = parent.indexOfLocal(this);
			PDFCompositeGObject newParent = new PDFCompositeGObject();
			GObjectTreeGState newGState = new GObjectTreeGState();
			// The new state chains to the old one, so any attribute not overridden is still looked
			// up there; getGState() must be read here, before the node is moved.
			newGState.setParent(getGState());
			// A text node gets the current text matrix written again into the new state, before
			// any new matrix passed in.
			if (this instanceof PDFTextGObject) {
				CTM textMatrix = new CTM((CTM) getGState().fetchAttribute("textMatrix"));
				TextPositioningOperator setMatrix = new TextPositioningOperator("setTextMatrix",
						new PDFNumber[] { PDFNumber.get(textMatrix.getA()), PDFNumber.get(textMatrix.getB()),
								PDFNumber.get(textMatrix.getC()), PDFNumber.get(textMatrix.getD()),
								PDFNumber.get(textMatrix.getE()), PDFNumber.get(textMatrix.getF()), });
				newGState.addTextPositioningOperator(setMatrix);
			}
			if (key.equals("textMatrix")) {
				CTM textMatrix = (CTM) value;
				TextPositioningOperator setMatrix = new TextPositioningOperator("setTextMatrix",
						new PDFNumber[] { PDFNumber.get(textMatrix.getA()), PDFNumber.get(textMatrix.getB()),
								PDFNumber.get(textMatrix.getC()), PDFNumber.get(textMatrix.getD()),
								PDFNumber.get(textMatrix.getE()), PDFNumber.get(textMatrix.getF()), });
				newGState.addTextPositioningOperator(setMatrix);
			} else
				newGState.putAttribute(key, value);
			newParent.setGState(newGState);
			newParent.setGSave(true);
			// The index was taken in the old parent before the wrapper replaces this node there;
			// only then does addLocal make the wrapper the node's parent.
			parent.setElementAtLocal(newParent, index);
			newParent.addLocal(this);
		}
	}

	/**
	 * Font and size are set together with the same in-place or wrap scheme as the attribute
	 * setter.
	 */
	protected void setGStateAttribute(PDFFont font, PDFNumber size) {
		if (parent == null) {
			throw new RuntimeException("You must add this Object to a tree first");
		}
		PDFFont oldFont = null;
		try {
			oldFont = getGState().getFont();
		} catch (PDFException ioe) {
			// A PDFException while reading the current font is rethrown unchecked.
			throw new RuntimeException("Illegal font in GState" + ioe.getMessage());
		}
		PDFNumber oldFontSize = getGState().getFontSize();
		PDFCompositeGObject parent = getParent();
		// A change is made when either old value is missing or either one differs from the new
		// pair.
		if (oldFont == null || oldFontSize == null || (!oldFont.equals(font) || !oldFontSize.equals(size))) {
			if (parent.sizeLocal() == 1 && parent.isGSave()) {
				getGState().setFont(font, size);
				return;
			}
			int index = parent.indexOfLocal(this);
			PDFCompositeGObject newParent = new PDFCompositeGObject();
			GObjectTreeGState newGState = new GObjectTreeGState();
			newGState.setParent(getGState());
			if (this instanceof PDFTextGObject) {
				CTM textMatrix = new CTM((CTM) getGState().fetchAttribute("textMatrix"));
				TextPositioningOperator setMatrix = new TextPositioningOperator("setTextMatrix",
						new PDFNumber[] { PDFNumber.get(textMatrix.getA()), PDFNumber.get(textMatrix.getB()),
								PDFNumber.get(textMatrix.getC()), PDFNumber.get(textMatrix.getD()),
								PDFNumber.get(textMatrix.getE()), PDFNumber.get(textMatrix.getF()), });
				newGState.addTextPositioningOperator(setMatrix);
			}
			newGState.setFont(font, size);
			newParent.setGState(newGState);
			newParent.setGSave(true);
			parent.setElementAtLocal(newParent, index);
			newParent.addLocal(this);
		}
	}

	/**
	 * The halftone is stored under the state key "HT".
	 */
	public void setHalftone(PDFObject halftone) {
		setGStateAttribute("HT", halftone);
	}

	@Override
	public String toString() {
		return "Unknown GObj";
	}

	private MarkedContent markedContent;

	public void setMarkedContent(MarkedContent markedContent) {
		this.markedContent = markedContent;
	}

	/**
	 * Walks up the parents until a node has marked content set; returns null if none on the path
	 * has any.
	 */
	public MarkedContent getMarkedContent() {
		MarkedContent result = markedContent;
		if (result == null && parent != null) {
			return getParent().getMarkedContent();
		} else {
			return result;
		}
	}
}
