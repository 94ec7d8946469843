/*
 * Carries a change notice from a ProfileModel: a type code, the affected child with its index, and
 * the tree path from the root down to the source. The path is built when the event is created by
 * walking parent links.
 */
package de.ralvimex.dotgain;

import java.util.EventObject;

import javax.swing.tree.TreePath;

/**
 * An Event used to notify observers of a {@link ProfileModel} about
 * a change to that model.
 */
public class ProfileEvent extends EventObject {
    
    /**
     * Type codes for the type argument of the constructors.
     */
    public final static int ADDED = 0;
    public final static int REMOVED = 1;
    public final static int CHANGED = 2;
    
    private int[] indices ;
    private Object[] children ;
    private TreePath treePath;
    private int type;
    
    public ProfileEvent(ProfileModel source, int type, ProfileModel child, int index) {
	super(source);
	this.type = type;
	children = new Object[]{child};
	indices = new int[]{index};
	treePath = getTreePath(source);
    }
   
    /**
     * Only CHANGED may omit a child, so children and indices are empty arrays; any other type
     * throws IllegalArgumentException.
     */
    public ProfileEvent(ProfileModel source, int type) {
	super(source);
	if( type != CHANGED )
	    throw new IllegalArgumentException("Children Node missing");
	this.type = type;
	children = new Object[0];
	indices = new int[0];
	treePath = getTreePath(source);
    }
    
    public int[] getIndices() { return indices; }
    public Object[] getChildren() { return children; }
    public TreePath getTreePath() { return treePath; }
    public int getType() { return type; }
    
    /**
     * Recurses up to the node without a parent, then appends each node on the way back, so root R,
     * child A, grandchild B gives the path [R, A, B].
     */
    private static TreePath getTreePath(ProfileModel node) {
	if( node.getParent() == null )
	    return new TreePath(node);
	return getTreePath(node.getParent()).pathByAddingChild(node);
    }
}
