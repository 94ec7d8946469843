package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.pdf.graphicobjects.GObjectEvent;
import de.ralvimex.std.pdf.graphicobjects.PDFCompositeGObject;

import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * This class implaments a TreeModel subset.
 */
public class GObjectTree implements TreeModel, Observer {

    private PDFCompositeGObject root;

    /**
     * Constuctor: GObjectTree
     *
     * @param root_p the root node
     */
    public GObjectTree(PDFCompositeGObject root_p) {
        root = root_p;
        root.addObserver(this);
    }

    /**
     * tests if the node is a leaf
     *
     * @param node the node to be tested
     * @return the result: true if leaf, otherwise false
     */
    public boolean isLeaf(Object node) {
        // Any composite is a branch, even one with no children; everything else is a leaf.
        return !(node instanceof PDFCompositeGObject);
    }

    /**
     * get the number of children of the node
     *
     * @param parent the node to be questioned
     * @return number of child-nodes
     */
    public int getChildCount(Object parent) {

        int count = 0;

        if (parent instanceof PDFCompositeGObject) {
            // Count, child lookup and index all use the Local methods of the composite.
            count = ((PDFCompositeGObject) parent).sizeLocal();
        }

        return count;
    }

    /**
     * gets the correct child of the node
     *
     * @param parent the node to be ask
     * @param index  the index of the child
     * @return the child
     */
    public Object getChild(Object parent, int index) {

        // A non-composite parent yields null.
        Object child = null;

        if (parent instanceof PDFCompositeGObject) {
            child = ((PDFCompositeGObject) parent).getLocal(index);
        }

        return child;
    }

    /**
     * returns the root of this tree
     *
     * @return Object
     */
    public Object getRoot() {
        return root;
    }

    private Vector treeModelListeners = new Vector();

    /**
     * Removes a tree model listener
     */
    public void removeTreeModelListener(TreeModelListener l) {

        // Removes every copy, since addTreeModelListener accepts duplicates.
        while (treeModelListeners.contains(l)) {
            treeModelListeners.removeElement(l);
        }
    }

    /**
     * Adds a tree model listener
     */
    public void addTreeModelListener(TreeModelListener l) {
        treeModelListeners.addElement(l);
    }

    public int getIndexOfChild(Object parent, Object child) {

        // A non-composite parent yields 0; otherwise the result is whatever indexOfLocal returns.
        int index = 0;

        if (parent instanceof PDFCompositeGObject) {
            index = ((PDFCompositeGObject) parent).indexOfLocal(child);
        }
        return index;
    }

    /**
     * Method: valueForPathChanged NOT IMPLEMENTED
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
        // Any call throws, so the tree must not be editable.
        throw new RuntimeException("This not implemented");
    }

    /**
     * forwards a GObjectEvent to all tree model listeners
     */
    public void update(Observable o, Object arg) {
        // Observers must pass a GObjectEvent; any other argument type throws ClassCastException.
        GObjectEvent e = (GObjectEvent) arg;
        for (Enumeration os = treeModelListeners.elements();
             os.hasMoreElements(); ) {
            TreeModelListener l = (TreeModelListener) os.nextElement();
            Object[] path = e.getPath();
            Object source = e.getSource();
            // Added and removed are exclusive here, while a change is reported in addition to
            // either. Each event carries a single index and child.
            if (e.isAdded()) {
                int[] indices = {e.getChildIndex()};
                Object[] children = {e.getChild()};
                l.treeNodesInserted(new TreeModelEvent(source, path, indices, children));
            } else {
                if (e.isRemoved()) {
                    int[] indices = {e.getChildIndex()};
                    Object[] children = {e.getChild()};
                    l.treeNodesRemoved(new TreeModelEvent(source, path, indices, children));
                }
            }
            if (e.isChanged()) {
                l.treeNodesChanged(new TreeModelEvent(source, path));
            }

        }
    }

}
