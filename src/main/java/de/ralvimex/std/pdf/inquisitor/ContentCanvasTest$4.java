/*
 * Previous-page action: only when outer.pageNum is above 1 does it decrement it and show that
 * page, so page 1 is the lower bound.
 */
package de.ralvimex.std.pdf.inquisitor;

class ContentCanvasTest$4
        extends ContentCanvasTest.ContentCanvasAction {

    private final ContentCanvasTest outer;

    ContentCanvasTest$4(final ContentCanvasTest outer, final String name) {
        outer.super(name);
        this.outer = outer;
    }

    public void exec()
            throws Exception {
        if (outer.pageNum > 1) {
            // The pre-decrement stores the new number before setPage receives it.
            outer.setPage(--outer.pageNum);
        }
    }

}
