/*
 * Shifts the view by calling outer.moveView(0, 1), the positive y counterpart of the (0, -1)
 * action.
 */
package de.ralvimex.std.pdf.inquisitor;

class ContentCanvasTest$18
        extends ContentCanvasTest.ContentCanvasAction {

    private final ContentCanvasTest outer;

    ContentCanvasTest$18(final ContentCanvasTest outer, final String name) {
        outer.super(name);
        this.outer = outer;
    }

    public void exec()
            throws Exception {
        outer.moveView(0, 1);
    }

}
