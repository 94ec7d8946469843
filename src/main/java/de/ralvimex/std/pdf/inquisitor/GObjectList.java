package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.pdf.graphicobjects.PDFCompositeGObject;

import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Class which implements a ListModel and an Observer.
 *
 */
public class GObjectList implements ListModel, Observer {

    PDFCompositeGObject gObjectTree;

    /**
     * Constructor
     *
     * @param gObjectTree GraphicObjects
     */
    public GObjectList(PDFCompositeGObject gObjectTree) {
        this.gObjectTree = gObjectTree;
        // Registered for the lifetime of the composite; this observer is never removed.
        this.gObjectTree.addObserver(this);
    }

    /**
     * @return the size of the ListModel
     */
    public int getSize() {
        return gObjectTree.size();
    }

    /**
     * returns the specified element of the ListModel
     *
     * @param index The index of the ListModel
     * @return the element at index
     */
    public Object getElementAt(int index) {
        return gObjectTree.get(index);
    }

    private Vector observers = new Vector();

    /**
     * adds listener to list
     */
    public void addListDataListener(ListDataListener listener) {
        // Duplicates are kept, and removeElement drops only the first occurrence.
        observers.addElement(listener);
    }

    /**
     * removes listener from list
     */
    public void removeListDataListener(ListDataListener listener) {
        observers.removeElement(listener);
    }

    /**
     * gets notified when the ListModel changes
     */
    public void update(Observable o, Object arg) {
        // Every notification, whatever arg holds, reports the whole list as changed.
        ListDataEvent e = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, getSize());
        for (Enumeration os = observers.elements();
             os.hasMoreElements(); ) {
            ListDataListener l = (ListDataListener) os.nextElement();
            l.contentsChanged(e);
        }
    }

}
