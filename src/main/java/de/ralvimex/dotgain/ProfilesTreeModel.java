/*
 * Presents a ProfileGroup hierarchy as a Swing TreeModel: groups are inner nodes and any other
 * object is a leaf. Child lookups delegate to ProfileGroup's size, getModel and getIndexOf. The
 * adapter observes the root group and turns each ProfileEvent whose source is that group into an
 * insert, remove or change notification for every registered TreeModelListener. Editing values
 * through a tree path is not supported.
 */
package de.ralvimex.dotgain;

import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A model adapter fitting ProfileGroup into the TreeModel interface.
 * Only useful when ProfileGroup contains ProfileGroups
 */
public class ProfilesTreeModel implements TreeModel, Observer
{
    ProfileModel root;

    public ProfilesTreeModel(ProfileGroup model)
    {
        root = model;
        // Only the root is observed, so notifications reach listeners only through this
        // registration.
        model.addObserver( this );
    }

    public boolean isLeaf(Object node)
    {
        // Anything that is not a ProfileGroup, including plain profiles, has no children.
        return !( node instanceof ProfileGroup );
    }

    public int getChildCount(Object node)
    {
        if( isLeaf( node ) )
            return 0;
        return ( (ProfileGroup) node ).size();
    }

    public Object getChild(Object node, int index)
    {
        // Callers must pass a ProfileGroup, as the tree does only for non-leaf nodes; any other
        // node fails the cast.
        return ( (ProfileGroup) node ).getModel( index );
    }

    public Object getRoot()
    {
        return root;
    }

    Vector listeners = new Vector();

    public void removeTreeModelListener(TreeModelListener listener)
    {
        listeners.removeElement( listener );
    }

    public void addTreeModelListener(TreeModelListener listener)
    {
        listeners.addElement( listener );
    }

    public int getIndexOfChild(Object node, Object child)
    {
        return ( (ProfileGroup) node ).getIndexOf( (ProfileModel) child );
    }

    public void valueForPathChanged(TreePath path, Object newValue)
    {
        // Throws, so an editable tree cannot commit a changed value through this model.
        throw new RuntimeException( "not supported" );
    }

    public void update(Observable node, Object ev)
    {
        ProfileEvent event = (ProfileEvent) ev;
        if( node != event.getSource() )
            return; // Changes in other ProfileModels
        // One event object is shared by all listeners; path, indices and children come from the
        // ProfileEvent as given.
        TreeModelEvent tMEvent = new TreeModelEvent(
                event.getSource(), event.getTreePath(),
                event.getIndices(), event.getChildren() );
        Enumeration enumeration = listeners.elements();
        while( enumeration.hasMoreElements() )
        {
            TreeModelListener listener = (TreeModelListener) enumeration.nextElement();
            // event type 0: insert, 1: remove, otherwise: change
            if( event.getType() == ProfileEvent.ADDED )
                listener.treeNodesInserted( tMEvent );
            else if( event.getType() == ProfileEvent.REMOVED )
                listener.treeNodesRemoved( tMEvent );
            else
                listener.treeNodesChanged( tMEvent );
        }
    }
}
