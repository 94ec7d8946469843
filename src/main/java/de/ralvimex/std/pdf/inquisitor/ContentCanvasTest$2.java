/*
 * Handles double clicks on outer.list. With Ctrl held, it sets cc's view rectangle to the clicked
 * object's bounding box; otherwise it opens a PropertySheetDialog on that object's descriptor
 * bean. Either way the list model is then rebuilt from outer.objects.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.gui.beaneditor.PropertySheetDialog;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ContentCanvasTest$2
        extends MouseAdapter {

    private final ContentCanvasTest outer;

    ContentCanvasTest$2(final ContentCanvasTest outer) {
        this.outer = outer;
    }

    public void mouseClicked(final MouseEvent e) {
        if (e.getClickCount() == 2) {
            // locationToIndex returns the nearest cell, so a click below the last entry still
            // picks the last object.
            int index = outer.list.locationToIndex(e.getPoint());
            Object bean = outer.objects.get(index).getDescriptorBean();
            if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0) {
                outer.cc.setViewRectangle(outer.objects.get(index).getBBox());
            } else {
                new PropertySheetDialog(bean);
            }
            outer.setModel(outer.objects);
        }
    }

}
