/*
 * Exposes the profiles of a HalftoneProfilesModel as a Swing combo box model, reading size and
 * elements straight from it. It observes the profiles model, so every change resets a lost
 * selection and tells all registered list listeners that the contents changed.
 */
package de.ralvimex.artripx.halftonemanager;

import de.ralvimex.std.ps.HalftoneProfilesModel;
import de.ralvimex.std.ps.MultiColorHalftoneModel;

import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**************************************************************
 * HalftoneComboBoxModel
 *==============================================================
 * combo box model backed by the halftone profiles model
 *-------------------------------------------------------------*/
public class HalftoneComboBoxModel
    implements ComboBoxModel, Observer
{
    HalftoneProfilesModel hpm;
    Vector listeners = new Vector();
    MultiColorHalftoneModel selectedModel;
    
    public HalftoneComboBoxModel(HalftoneProfilesModel hpm)
    {
        this.hpm = hpm;
        // Selection starts at the first profile in the model.
        selectedModel = hpm.getModel(0);
        hpm.addObserver(this);
    }
    
    public void setSelectedItem(Object anItem)
    {
        // An item that is not a MultiColorHalftoneModel fails with ClassCastException; null is
        // accepted, and listeners are not notified of the change.
        this.selectedModel = (MultiColorHalftoneModel) anItem;
    }

    public Object getSelectedItem()
    {
        return selectedModel;
    }

    public int getSize()
    {
        return hpm.size();
    }

    public Object getElementAt(int index)
    {
        return hpm.getModel(index);
    }

    public void addListDataListener(ListDataListener l)
    {
        listeners.addElement(l);
    }

    public void removeListDataListener(ListDataListener l)
    {
        listeners.removeElement(l);
    }

    public void update(Observable o, Object arg)
    {
        // If the selected profile is no longer in the model, selection falls back to the profile
        // named Standard.
        if (!hpm.containsModel(selectedModel))
        {
            selectedModel = hpm.getModel("Standard");
        }
        
        // One CONTENTS_CHANGED event covering indices 0 to the new size is sent to each listener.
        ListDataEvent le = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, getSize());
        Enumeration e = listeners.elements();
        while (e.hasMoreElements())
        {
            ListDataListener l = (ListDataListener) e.nextElement();
            l.contentsChanged(le);
        }
    }
}
