/*
 * Adapts a plate profile selection model to a Swing combo box: the selected item is read from and
 * written to the selection model, while size and elements come straight from the selection model's
 * group. The adapter observes that group and, on any change, tells its own list listeners that the
 * whole list may have changed.
 */
package de.ralvimex.dotgain;

import java.util.Observable;

/**
 * Adapts a PlateProfileSelectionModel to a JComboBox.
 */
public class PlateProfilesCBModel implements javax.swing.ComboBoxModel,
        javax.swing.ListModel, java.util.Observer {
    private PlateProfileSelectionModel selectionModel;

    public PlateProfilesCBModel(PlateProfileSelectionModel aModel) {
        selectionModel = aModel;
        // Observes the group rather than the selection model, so added or removed profiles reach
        // the combo box.
        aModel.getModels().addObserver(this);
    }

    /**
     * @see javax.swing.ComboBoxModel#setSelectedItem(Object)
     */
    public void setSelectedItem(Object anObject) {
        selectionModel.setSelectedModel((ProfileModel) anObject);
    }

    /**
     * @see javax.swing.ComboBoxModel#getSelectedItem()
     */
    public Object getSelectedItem() {
        return selectionModel.getSelectedModel();
    }

    /**
     * @see javax.swing.ListModel#getSize()
     */
    public int getSize() {
        return selectionModel.getModels().size();
    }

    /**
     * Listeners registered by the combo box; update notifies each of them in registration order.
     */
    java.util.Vector listeners = new java.util.Vector();

    /**
     * @see javax.swing.ListModel#removeListDataListener(javax.swing.event.ListDataListener)
     */
    public void removeListDataListener(javax.swing.event.ListDataListener l) {
        listeners.removeElement(l);
    }

    /**
     * @see javax.swing.ListModel#addListDataListener(javax.swing.event.ListDataListener)
     */
    public void addListDataListener(javax.swing.event.ListDataListener l) {
        listeners.addElement(l);
    }

    /**
     * @see java.util.Observer#update(Observable, Object)
     */
    public void update(Observable o, Object arg) {
        // The event covers the whole list; with three profiles the range is 0 to 2.
        javax.swing.event.ListDataEvent lde = new javax.swing.event.ListDataEvent(this,
                javax.swing.event.ListDataEvent.CONTENTS_CHANGED, 0, selectionModel.getModels()
                        .size() - 1);

        java.util.Enumeration enumeration = listeners.elements();
        while (enumeration.hasMoreElements()) {
            ((javax.swing.event.ListDataListener) enumeration.nextElement()).contentsChanged(lde);
        }
    }

    /**
     * @see javax.swing.ListModel#getElementAt(int)
     */
    public Object getElementAt(int index) {
        // Index order is the group's own member order.
        return selectionModel.getModels().getModel(index);
    }
}
