/*
 * Shifts the view by calling outer.moveView(1, 0), the positive x counterpart of the (-1, 0)
 * action.
 */
package de.ralvimex.std.pdf.inquisitor;

class ContentCanvasTest$17
        extends ContentCanvasTest.ContentCanvasAction {

    private final ContentCanvasTest outer;

    ContentCanvasTest$17(final ContentCanvasTest outer, final String name) {
        outer.super(name);
        this.outer = outer;
    }

    public void exec()
            throws Exception {
        outer.moveView(1, 0);
    }

}
