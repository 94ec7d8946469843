/*
 * Draws each entry of a list as a small ContentCanvas that shows only that one content object,
 * scaled to the object's bounding box, with the object's text as tooltip and the list's selection
 * or normal background.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.ContentObject;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ContentListCellRenderer implements ListCellRenderer {
    public ContentListCellRenderer() {
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        ContentObject cObject = (ContentObject)value;
        // Wraps the single object in its own sequence so the canvas draws it alone; a new canvas
        // is built for every call.
        ContentObjectSequence objects = new ContentObjectSequence(null);
        objects.add(cObject);
        ContentCanvas result = new ContentCanvas(objects);
        result.setToolTipText(cObject.toString());
        result.setSize(200, 30);
        result.setViewRectangle(cObject.getBBox());
        if (isSelected) {
            result.setBackground(list.getSelectionBackground());
        } else {
            result.setBackground(list.getBackground());
        }

        return result;
    }

}
