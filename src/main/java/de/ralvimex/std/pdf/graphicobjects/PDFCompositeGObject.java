/*
 * Group node holding an ordered local list of children while also exposing a flattened view, in
 * which a nested group counts as the number of leaves below it. That leaf count is cached in
 * currentSize and every insertion or removal pushes its difference up through all ancestors. Each
 * local insertion or replacement fires a GObjectEvent, and update re-fires a child's events with
 * this group added, so events bubble to the root. Painting brackets the children in save/restore
 * when gSave is set, applies this group's state first, and opens a text block before text objects
 * when none is open.
 */
package de.ralvimex.std.pdf.graphicobjects;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;

import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class PDFCompositeGObject extends PDFAbstractGObject implements Observer {
	private Vector objects; // Array of PDFGraphicObjects: PDFPath, Text or
							// CompositeObjects
	protected GObjectTreeGState gState = new GObjectTreeGState();
	/**
	 * Marks a group whose painting is enclosed in save and restore, so state set in it ends with
	 * the group.
	 */
	private boolean gSave;

	public PDFCompositeGObject() {
		super(null);
		this.objects = new Vector();
	}

	/**
	 * E.g. in PDFGraphics with stream-oriented operators each Content Stream is
	 * represented by a CompositeObject.
	 */
	private boolean root = false;

	public void setRoot(boolean root) {
		this.root = root;
	}

	public boolean isRoot() {
		return root;
	}

	public void setGState(GObjectTreeGState gState) {
		this.gState = gState;
	}

	@Override
	public GObjectTreeGState getGState() {
		return gState;
	}

	public void setGSave(boolean gSave) {
		this.gSave = gSave;
	}

	public boolean isGSave() {
		return gSave;
	}

	/**
	 * Appends at the deepest last group: for [P, G[Q]], adding R puts it into G after Q, while for
	 * [P, Q] it is appended locally.
	 */
	public void add(PDFAbstractGObject subObject) {
		if (objects.size() == 0) {
			this.addLocal(subObject);
			return;
		}

		Object last = this.objects.lastElement();
		if (last instanceof PDFCompositeGObject)
			((PDFCompositeGObject) last).add(subObject);
		else
			addLocal(subObject);
	}

	/**
	 * Index is in the flattened view: for [P, G(2 leaves), Q] and index 2, P moves start to 1, and
	 * G covers 1 and 2, so R is inserted at position 1 inside G; an index past the end appends via
	 * add.
	 */
	public void insertElementAt(PDFAbstractGObject subObject, int index) {
		int start = 0;
		for (int i = 0; i < objects.size(); i++) {
			Object obj = objects.elementAt(i);
			if (start == index) {
				insertElementAtLocal(subObject, i);
				return;
			}
			if (obj instanceof PDFCompositeGObject) {
				int size = ((PDFCompositeGObject) obj).size();
				if (start + size > index) { // obj covers position ==> insert
											// into obj
					((PDFCompositeGObject) obj).insertElementAt(subObject, index - start);
					return;
				}
				start += size;
			} else
				start++;
		}
		add(subObject); // append last
	}

	// better sizeChange then calling size() to speed up counting
	private int currentSize = 0;

	/**
	 * Each ancestor's count must stay equal to the sum of its leaves, so the difference is applied
	 * all the way up; an empty group counts as zero.
	 */
	private void sizeChange(int difference) {
		currentSize += difference;
		if (parent != null)
			parent.sizeChange(difference);
	}

	public int size() {
		return currentSize;
	}

	/**
	 * recursively gets an element. CompositeObjects count recursively into their
	 * contained size()
	 */
	public PDFGraphicObject get(int i) {
		int start = 0;
		for (int i2 = 0; i2 < objects.size(); i2++) {
			PDFGraphicObject obj = (PDFGraphicObject) objects.elementAt(i2);
			if (obj instanceof PDFCompositeGObject) {
				int size = ((PDFCompositeGObject) obj).size();
				if (start + size > i) // obj covers position ==> get from obj
					return ((PDFCompositeGObject) obj).get(i - start);
				start += size;
			} else {
				if (start == i)
					return obj;
				start++;
			}
		}

		return null;
	}

	public PDFGraphicObject getLast() {
		if (objects.size() == 0)
			return null;

		if (objects.lastElement() instanceof PDFCompositeGObject) {
			PDFCompositeGObject subGroup = (PDFCompositeGObject) objects.lastElement();
			return subGroup.getLast();
		} else
			return getLastLocal();
	}

	/**
	 * Matches by identity and returns the flattened position; a group found directly yields the
	 * index of its first leaf, and an object not in the tree gives -1.
	 */
	public int indexOf(Object obj) {
		int result = -1;
		int start = 0;
		for (int i = 0; i < objects.size(); i++) {
			if (obj == objects.elementAt(i))
				return start;

			if (objects.elementAt(i) instanceof PDFCompositeGObject) {
				PDFCompositeGObject subGroup = (PDFCompositeGObject) objects.elementAt(i);
				result = subGroup.indexOf(obj);
				if (result != -1)
					return result + start;
				start += subGroup.size();
			} else
				start++;
		}
		return result;
	}

	/**
	 * adds a Object to the local list of objects
	 */
	public void addLocal(PDFAbstractGObject subObject) {
		insertElementAtLocal(subObject, sizeLocal());
	}

	/**
	 * inserts an element at index in the local list of objects
	 */
	public void insertElementAtLocal(PDFAbstractGObject subObject, int index) {
		objects.insertElementAt(subObject, index);

		// A group adds its whole leaf count, a leaf adds one.
		if (subObject instanceof PDFCompositeGObject)
			sizeChange(((PDFCompositeGObject) subObject).size());
		else
			sizeChange(1);

		// The event carries the local index, read after the insertion.
		subObject.addObserver(this);
		subObject.setParent(this);
		GObjectEvent addEvent = new GObjectEvent(this, GObjectEvent.ADD, subObject, indexOfLocal(subObject));
		setChanged();
		notifyObservers(addEvent);
	}

	/**
	 * sets an element at index in the local list of objects
	 */
	public void setElementAtLocal(PDFAbstractGObject subObject, int index) {
		// Replacement runs as a REMOVE event for the old object followed by an ADD event for the
		// new one, with counts adjusted for both.
		PDFAbstractGObject oldObject = (PDFAbstractGObject) getLocal(index);
		oldObject.deleteObserver(this);
		if (oldObject instanceof PDFCompositeGObject) {
			sizeChange(-((PDFCompositeGObject) oldObject).size());
		} else {
			sizeChange(-1);
		}
		objects.removeElementAt(index);
		GObjectEvent removeEvent = new GObjectEvent(this, GObjectEvent.REMOVE, oldObject, index);
		setChanged();
		notifyObservers(removeEvent);

		objects.insertElementAt(subObject, index);
		if (subObject instanceof PDFCompositeGObject) {
			sizeChange(((PDFCompositeGObject) subObject).size());
		} else {
			sizeChange(1);
		}
		subObject.addObserver(this);
		subObject.setParent(this);
		GObjectEvent addEvent = new GObjectEvent(this, GObjectEvent.ADD, subObject, indexOfLocal(subObject));
		setChanged();
		notifyObservers(addEvent);
	}

	public int sizeLocal() {
		return objects.size();
	}

	public PDFGraphicObject getLocal(int i) {
		return (PDFGraphicObject) objects.elementAt(i);
	}

	public PDFGraphicObject getLastLocal() {
		if (objects.size() == 0)
			return null;
		else
			return (PDFGraphicObject) objects.lastElement();
	}

	public int indexOfLocal(Object obj) {
		return objects.indexOf(obj);
	}

	@Override
	public void paint(PDFGraphics g) throws PDFException {
		paint(g, pageResources);
	}

	/**
	 * Paints this object. This method sets all attributes according to the GState of
	 * the Object.
	 */
	public void paint(PDFGraphics gi, PDFResources pageResources) throws PDFException {
		GObjectStateGraphics g;
		// An existing GObjectStateGraphics is reused, so nested groups paint through the same
		// wrapper.
		if (gi instanceof GObjectStateGraphics)
			g = (GObjectStateGraphics) gi;
		else
			g = new GObjectStateGraphics(gi, pageResources);

		if (isGSave())
			g.gSave();

		// The state is applied after the save, so the restore at the end undoes it.
		getGState().setInGraphics(g);
		Enumeration objs = objects.elements();
		while (objs.hasMoreElements()) {
			PDFAbstractGObject gobj = (PDFAbstractGObject) objs.nextElement();
			g.checkMarkedContent(gobj);
			// A text block is opened before a text object only when the wrapper is not already in
			// text.
			if (!g.isInText() && gobj instanceof PDFTextGObject)
				g.beginText();
			gobj.paint(g);
		}
		if (isGSave()) {
			g.gRestore();
		}
	}

	/**
	 * calculates the bounding box of the unclipped drawn area according to the
	 * current CTM.
	 */
	@Override
	public PDFRectangle getBoundingBox() throws PDFException {
		// Children without a box are skipped; the result is null when no child has one.
		PDFRectangle result = null;
		Enumeration objs = objects.elements();
		while (objs.hasMoreElements()) {
			PDFGraphicObject gobj = (PDFGraphicObject) objs.nextElement();
			PDFRectangle bbox = gobj.getBoundingBox();
			if (bbox == null)
				continue;
			if (result == null)
				result = bbox;
			else
				result = PDFRectangle.union(result, bbox);
		}
		return result;
	}

	@Override
	public String toString() {
		String result;
		if (getMarkedContent() != null) {
			result = getMarkedContent().getTag().getString();
		} else if (isGSave()) {
			result = "GSave";
		} else
			result = "Group";
		// Shows the marked-content tag, "GSave" or "Group", then the state and the local child
		// count.
		return result + " " + getGState().toString() + " " + sizeLocal();
	}

	public void dump(PDF pdf) throws PDFException {
		// Paints this tree into the foreground of page 1 of the given document.
		ContentGenerator g = pdf.getPage(1).getForegroundGraphics(pdf);
		this.paint(g);
		g.close();
	}

	public void dump(String dumpfile) throws PDFException {
		PDF pdf = new PDF();
		dump(pdf);
		pdf.setProducer("PDFCompositeGObject");
		pdf.writeToFile(dumpfile);
		// Writes the tree to a new document file, then prints the overall box to standard error.
		System.err.println("all" + this.getBoundingBox());
	}

	public void dump() throws PDFException {
		dump("dump.pdf");
	}

	@Override
	public void update(Observable gobj, Object arg) {
		setChanged();
		// The child's event is passed on with this group added, then re-sent to this group's own
		// observers.
		notifyObservers(((GObjectEvent) arg).addParent(this));
	}

	public void dumpToSystemErr(String indent) {
		System.err.println(indent + this);
		// Each nesting level adds two spaces of indent.
		indent = indent + "  ";
		for (int i = 0; i < objects.size(); i++) {
			if (objects.elementAt(i) instanceof PDFCompositeGObject) {
				((PDFCompositeGObject) objects.elementAt(i)).dumpToSystemErr(indent);
			} else {
				System.err.println(indent + objects.elementAt(i));
			}
		}
	}

}
