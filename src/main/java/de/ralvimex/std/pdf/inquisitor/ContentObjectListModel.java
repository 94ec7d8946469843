/*
 * Presents a ContentObjectSequence as a Swing list model, reading size and elements live from the
 * sequence. As an Observer it tells every registered list listener, on any update, that the
 * contents over the whole range changed.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.pdf.content.ContentObjectSequence;

import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * The sequence is not copied, so the model always reflects its current state.
 */
public class ContentObjectListModel implements ListModel, Observer {
    public ContentObjectListModel(ContentObjectSequence objects) {
        this.objects = objects;
    }

    public int getSize() {
        return this.objects.size();
    }

    public Object getElementAt(int index) {
        return this.objects.get(index);
    }

    /**
     * Listeners are kept in registration order; adding the same listener twice means it is
     * notified twice.
     */
    Vector listeneres = new Vector();

    public void addListDataListener(ListDataListener l) {
        this.listeneres.addElement(l);
    }

    public void removeListDataListener(ListDataListener l) {
        this.listeneres.removeElement(l);
    }

    public void update(Observable o, Object arg) {
        // Ignores what changed and reports the range from index 0 to the current size as changed.
        ListDataEvent event = new ListDataEvent(this, 0, 0, getSize());
        Enumeration enumeration = this.listeneres.elements();
        while (enumeration.hasMoreElements()) {
            ListDataListener listener = (ListDataListener)enumeration.nextElement();
            listener.contentsChanged(event);
        }

    }

    private ContentObjectSequence objects;

}
