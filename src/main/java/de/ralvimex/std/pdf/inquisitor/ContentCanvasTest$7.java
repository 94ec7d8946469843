/*
 * Each cut starts a fresh outer.clipBoard, discarding the previous one, then moves copies of the
 * selected objects into it and removes the originals.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.pdf.content.ContentObjectSequence;

class ContentCanvasTest$7
        extends ContentCanvasTest.ContentCanvasAction {

    private final ContentCanvasTest outer;

    ContentCanvasTest$7(final ContentCanvasTest outer, final String name) {
        outer.super(name);
        this.outer = outer;
    }

    //  cut the selected objects and transfer them into the clipboard

    public void exec()
            throws Exception {
        outer.clipBoard = new ContentObjectSequence();
        int[] indices = outer.list.getSelectedIndices();
        // Walking backwards keeps the remaining indices valid during removal and leaves the
        // clipboard in reverse order; selection [0,2] yields [obj2, obj0], which paste reverses
        // again.
        for (int i = indices.length - 1; i >= 0; i--) {
            outer.clipBoard.add(outer.getObjects().get(indices[i]).copy());
            outer.getObjects().remove(indices[i]);
        }
        outer.setModel(outer.getObjects());
    }

}
