/*
 * Zoom-in action: shrinks cc's view rectangle by a quarter of its width and height on each side,
 * keeping its centre and halving both dimensions.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.pdf.objects.PDFRectangle;

class ContentCanvasTest$14
        extends ContentCanvasTest.ContentCanvasAction {

    private final ContentCanvasTest outer;

    ContentCanvasTest$14(final ContentCanvasTest outer, final String name) {
        outer.super(name);
        this.outer = outer;
    }

    public void exec()
            throws Exception {
        PDFRectangle oldView = outer.cc.getViewRectangle();
        double w = oldView.getWidth() / 4.0;
        double h = oldView.getHeight() / 4.0;

        // Example: a view from (0,0) to (400,200) gives w=100 and h=50, so the new view runs from
        // (100,50) to (300,150).
        PDFRectangle newView = new PDFRectangle(oldView.getLowerLeftX().getDouble() + w,
                oldView.getLowerLeftY().getDouble() + h,
                oldView.getUpperRightX().getDouble() - w,
                oldView.getUpperRightY().getDouble() - h);
        outer.cc.setViewRectangle(newView);
    }

}
