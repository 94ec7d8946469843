/*
 * Selects in outer.list every object whose bounding box intersects cc's current view rectangle,
 * replacing the previous selection. Matching indices are gathered in a Vector while scanning
 * outer.getObjects() in order, then unboxed into the int array that setSelectedIndices needs.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.objects.PDFRectangle;

import java.util.Vector;

class ContentCanvasTest$11
        extends ContentCanvasTest.ContentCanvasAction {

    private final ContentCanvasTest outer;

    ContentCanvasTest$11(final ContentCanvasTest outer, final String name) {

        outer.super(name);
        this.outer = outer;
    }

    public void exec()
            throws Exception {
        PDFRectangle visible = outer.cc.getViewRectangle();

        //  calculate selection of all visible objects !

        Vector indexVector = new Vector();

        ContentObjectSequence objSequence = outer.getObjects();
        for (int i = 0; i < objSequence.size(); i++) {
            if (objSequence.get(i).getBBox().intersected(visible)) {
                indexVector.addElement(i);
            }
        }

        int[] indices = new int[indexVector.size()];
        for (int i = 0; i < indexVector.size(); i++) {
            // addElement autoboxed each index to an Integer, so the cast unboxes it; if nothing
            // intersects, the array is empty and the selection is cleared.
            indices[i] = (Integer)indexVector.elementAt(i);
        }

        outer.list.setSelectedIndices(indices);
    }

}
