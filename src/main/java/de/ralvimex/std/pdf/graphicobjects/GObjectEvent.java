/*
 * Describes a change, addition or removal on a graphic object, holding the chain of objects from
 * the outermost known parent down to the source; parents are prepended one at a time.
 */
package de.ralvimex.std.pdf.graphicobjects;

import java.util.Vector;

public class GObjectEvent {

	/**
	 * Source is always the last element; parents go in front of it.
	 */
	private Vector path = new Vector();

	public static final int CHANGE = 0;
	public static final int ADD = 1;
	public static final int REMOVE = 2;
	
	private int mode;
	private int childIndex;
	private PDFGraphicObject child;
	

	/**
	 * Child stays null and childIndex stays 0 here.
	 */
	public GObjectEvent(PDFGraphicObject source, int mode) {
		path.addElement(source);
		this.mode = mode;
	}

	public GObjectEvent(PDFGraphicObject source, int mode, PDFGraphicObject child, int index) {
		path.addElement(source);
		this.mode = mode;
		this.child = child;
		this.childIndex = index;
	}

	public GObjectEvent addParent(PDFCompositeGObject gobj) {
		// Inserting at index 0 keeps the source last for getSource; returning this allows chained
		// calls.
		path.insertElementAt(gobj,0);
		return this;
	}
	
	public PDFAbstractGObject[] getPath() {
		PDFAbstractGObject[] patharray = new PDFAbstractGObject[path.size()]; 
		for (int i=0; i<path.size(); i++) 
			patharray[i] = (PDFAbstractGObject)path.elementAt(i);
		return patharray;
	}

	public PDFAbstractGObject getSource() {
		return (PDFAbstractGObject)path.lastElement();
	}
	
	public boolean isAdded() {
		return mode == ADD;
	}
	
	public boolean isRemoved() {
		return mode == REMOVE;
	}
	
	public boolean isChanged() {
		return mode == CHANGE;
	}

	public int getChildIndex() {
		return childIndex;
	}
	
	public PDFGraphicObject getChild() {
		return child;
	}
	
}
