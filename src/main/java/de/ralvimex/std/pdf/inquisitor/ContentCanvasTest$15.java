/*
 * Zoom-out action: grows cc's view rectangle by half its width and height on each side about the
 * same centre, doubling both dimensions.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.pdf.objects.PDFRectangle;

class ContentCanvasTest$15
        extends ContentCanvasTest.ContentCanvasAction {

    private final ContentCanvasTest outer;

    ContentCanvasTest$15(final ContentCanvasTest outer, final String name) {
        outer.super(name);
        this.outer = outer;
    }

    public void exec()
            throws Exception {
        PDFRectangle oldView = outer.cc.getViewRectangle();
        double w = oldView.getWidth() / 2.0;
        double h = oldView.getHeight() / 2.0;

        // Example: a view from (0,0) to (400,200) gives w=200 and h=100, so the new view runs from
        // (-200,-100) to (600,300); this undoes one zoom-in step.
        PDFRectangle newView = new PDFRectangle(oldView.getLowerLeftX().getDouble() - w,
                oldView.getLowerLeftY().getDouble() - h,
                oldView.getUpperRightX().getDouble() + w,
                oldView.getUpperRightY().getDouble() + h);
        outer.cc.setViewRectangle(newView);
    }

}
