/*
 * Replaces outer.clipBoard with copies of the selected objects, leaving the object sequence and
 * the list model untouched, so no setModel call follows.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.pdf.content.ContentObjectSequence;

class ContentCanvasTest$8
        extends ContentCanvasTest.ContentCanvasAction {

    private final ContentCanvasTest outer;

    ContentCanvasTest$8(final ContentCanvasTest outer, final String name) {
        outer.super(name);
        this.outer = outer;
    }

    //  copy the selected objects into the clipboard

    public void exec()
            throws Exception {
        outer.clipBoard = new ContentObjectSequence();
        int[] indices = outer.list.getSelectedIndices();
        // Fills the clipboard in reverse selection order, the same as cut, which paste relies on
        // to restore the original order.
        for (int i = indices.length - 1; i >= 0; i--) {
            outer.clipBoard.add(outer.getObjects().get(indices[i]).copy());
        }
    }

}
