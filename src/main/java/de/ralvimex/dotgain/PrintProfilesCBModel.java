/*
 * Adapts a print profile selection model to a Swing combo box. Selection is read from and written
 * to the selection model, and size and elements come from its combined list of the plate's print
 * profiles plus, for non-standard plates, the flagged free curves. The constructor does not
 * register this adapter as an observer; update runs only once it has been added to the selection
 * model.
 */
package de.ralvimex.dotgain;

import java.util.Observable;

/**
 * This class combines a PrintProfileSelectionModel and a JComboBox.
 */
public class PrintProfilesCBModel implements javax.swing.ComboBoxModel, java.util.Observer,
        javax.swing.ListModel {
    // The underlying selection model
    PrintProfileSelectionModel selectionModel;

    public PrintProfilesCBModel(PrintProfileSelectionModel aModel) {
        // Holds the selection model without adding itself as an observer.
        selectionModel = aModel;
    }

    /**
     * @see javax.swing.ComboBoxModel#getSelectedItem()
     */
    public Object getSelectedItem() {
        return selectionModel.getSelectedModel();
    }

    /**
     * @see javax.swing.ComboBoxModel#setSelectedItem(Object)
     */
    public void setSelectedItem(Object anItem) {
        selectionModel.setSelectedModel((ProfileModel) anItem);
    }

    java.util.Vector listeners = new java.util.Vector();

    /**
     * @see java.util.Observer#update(Observable, Object)
     */
    public void update(Observable o, Object arg) {
        // The event covers the whole combined list, for example indices 0 to 4 for five entries.
        javax.swing.event.ListDataEvent lde = new javax.swing.event.ListDataEvent(this,
                javax.swing.event.ListDataEvent.CONTENTS_CHANGED, 0, selectionModel.size() - 1);
        java.util.Enumeration enumeration = listeners.elements();
        while (enumeration.hasMoreElements()) {
            ((javax.swing.event.ListDataListener) enumeration.nextElement()).contentsChanged(lde);
        }
    }

    /**
     * @see javax.swing.ListModel#getSize()
     */
    public int getSize() {
        // Counts the combined list, which is rebuilt when the selection model receives a change.
        return selectionModel.size();
    }

    /**
     * @see javax.swing.ListModel#getElementAt(int)
     */
    public Object getElementAt(int index) {
        // Indices follow the combined list: the plate's own profiles first, then the free curves.
        return selectionModel.getModelAt(index);
    }

    /**
     * @see javax.swing.ListModel#addListDataListener(javax.swing.event.ListDataListener)
     */
    public void addListDataListener(javax.swing.event.ListDataListener l) {
        listeners.addElement(l);
    }

    /**
     * @see javax.swing.ListModel#removeListDataListener(javax.swing.event.ListDataListener)
     */
    public void removeListDataListener(javax.swing.event.ListDataListener l) {
        listeners.removeElement(l);
    }
}
