/*
 * Adapts a PDFRuleselectionModel to Swing's ComboBoxModel so a combo box can list the rule
 * selection names it holds. Items are read straight from the wrapped model on each call, so the
 * list always reflects its current contents. The adapter registers itself as an observer, and when
 * the model calls update it passes a contents-changed event to every ListDataListener it has
 * collected.
 */
package de.ralvimex.std.pdf.commandlineapps;

import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

// Connects a ComboBox and a PDFRuleselectionModel

public class PDFRulesetionComboBoxModel implements ComboBoxModel, Observer {

    public static void main(String[] args) {}

    /**
     * Our model.
     */
    PDFRuleselectionModel prm;
    /**
     * Holds list data lisenter.
     */
    Vector listeners = new Vector();
    /**
     * Our selected modelName.
     */
    String selectedModel;
    /**
     * Creates combo box model for prm.
     */
    public PDFRulesetionComboBoxModel(PDFRuleselectionModel prm) {
        this.prm = prm;
        if (prm.size() > 0) {
            // Index 0 is the name belonging to the first filename in sorted order, so
            // "a.ruleselection" and "b.ruleselection" preselect "a"; an empty model leaves the
            // selection null.
            selectedModel = prm.getModel(0);
        }
        // register as observer of prm
        prm.addObserver(this);
    }
    /**
     * @see javax.swing.ListModel#getSize()
     */
    public int getSize() {
        return prm.size();
    }

    /**
     * @see javax.swing.ListModel#removeListDataListener(javax.swing.event.ListDataListener)
     */
    public void removeListDataListener(ListDataListener l) {
        listeners.removeElement(l);
    }
    /**
     * @see javax.swing.ListModel#getElementAt(int)
     */
    public Object getElementAt(int index) {
        // Returns the name without its extension, ordered by the underlying filename.
        return  prm.getModel(index);
    }

    /**
     * @see javax.swing.ComboBoxModel#setSelectedItem(Object)
     */
    public void setSelectedItem(Object anItem) {
        // Non-String items throw ClassCastException; the value is not checked against the list.
        selectedModel = (String) anItem;
    }

    /**
     * @see javax.swing.ComboBoxModel#getSelectedItem()
     */
    public Object getSelectedItem() {
        return selectedModel;
    }

    /**
     * @see javax.swing.ListModel#addListDataListener(javax.swing.event.ListDataListener)
     */
    public void addListDataListener(ListDataListener l) {
        listeners.addElement(l);
    }

    /**
     * @see java.util.Observer#update(Observable, Object)
     */
    public void update(Observable o, Object arg) {
        // The event covers indices 0 through the model's current size, so listeners reread the
        // whole list rather than a single changed entry.
        ListDataEvent le = new ListDataEvent(this, 0, 0, getSize());
        Enumeration enumeration = listeners.elements();
        while (enumeration.hasMoreElements()) {
            ListDataListener l = (ListDataListener)enumeration.nextElement();
            l.contentsChanged(le);
        }
    }
}
