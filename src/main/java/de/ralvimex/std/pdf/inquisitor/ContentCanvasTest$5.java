/*
 * Next-page action: only when outer.pageNum is below outer.pdf.getPageCount() does it increment it
 * and show that page, so the last page is the upper bound. On the last page nothing changes.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.pdf.PDFInvalidObjectException;

class ContentCanvasTest$5
        extends ContentCanvasTest.ContentCanvasAction {

    private final ContentCanvasTest outer;

    ContentCanvasTest$5(final ContentCanvasTest outer, final String name) throws PDFInvalidObjectException {
        outer.super(name);
        this.outer = outer;
    }

    public void exec()
            throws Exception {
        if (outer.pageNum < outer.pdf.getPageCount()) {
            outer.setPage(++outer.pageNum);
        }
    }

}
