/*
 * Adds every clipboard object to the clip of each selected object through addToClip, then rebuilds
 * the list model. The selected objects stay in the sequence and only their clip changes.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.objects.ContentObject;

class ContentCanvasTest$13
        extends ContentCanvasTest.ContentCanvasAction {

    private final ContentCanvasTest outer;

    ContentCanvasTest$13(final ContentCanvasTest outer, final String name) throws PDFException {
        outer.super(name);

        this.outer = outer;
    }

    public void exec()
            throws Exception {
        int[] indices = outer.list.getSelectedIndices();
        for (int i = indices.length - 1; i >= 0; i--) {
            ContentObject cObject = outer.getObjects().get(indices[i]);
            // The clipboard is read backwards, which is the original selection order, and the same
            // instances are passed to every selected object without copy().
            for (int j = outer.clipBoard.size() - 1; j >= 0; j--) {
                cObject.addToClip(outer.clipBoard.get(j));
            }
        }
        outer.setModel(outer.getObjects());
    }

}
