/*
 * Removes control-strip-like objects from a page's content. Any object whose bounding box touches
 * the trim box, shrunk by 5 units on each side, is kept. Outside that area, text objects go, as do
 * straight paths starting near the media box's middle axes and roughly square paths. A square path
 * is spared only when it is non-rectangular, curved and not filled black. The edited sequence is
 * written back to the page with setContentSequence.
 */
package de.ralvimex.std.pdf.rules.page;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.gstate.Path;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;

public class RemoveControlStripAction extends Action {
    /**
     * Width/height tolerance used by eq, in the same units as the bounding boxes.
     */
    private static final double EPSILON = 10.0;

    
    @Override
    public void exec(Subject subject, CTM ctm, PDFResources pageResources) throws Exception {
        PDFPage page = (PDFPage) subject;
        ContentObjectSequence content = page.getContentSequence();
        this.removeMarks(page, content);
        page.setContentSequence(content);
    }

    
    @Override
    public Class subjectType() {
        return PDFPage.class;
    }

    private void removeMarks(PDFPage page, ContentObjectSequence content) throws PDFException {
        // Walks backwards so that remove(i) only shifts entries that have already been visited.
        for (int i = content.size() - 1; i > -1; i--) {
            ContentObject obj = content.get(i);
            PDFRectangle bbox = obj.getBBox();

            // Objects without a bounding box skip the inset test; among those, only text objects
            // can still be removed, because the path branch requires a box.
            if (bbox != null) {
                PDFRectangle trimBox = page.getTrimBox();
                double llx = trimBox.getLLX() + 5.0;
                double lly = trimBox.getLLY() + 5.0;
                double urx = trimBox.getURX() - 5.0;
                double ury = trimBox.getURY() - 5.0;
                trimBox = new PDFRectangle(llx, lly, urx, ury);

                // Anything reaching into the inset trim area is kept.
                if (trimBox.intersected(bbox)) {
                    continue;
                }
            }

            if (obj instanceof PathObject && bbox != null) {
                PathObject pathObject = (PathObject) obj;
                Path path = pathObject.getPath();

                if (path.oneDimensionalPath()) {
                    // The window is relative to the midpoint's value. For a 0,0,595,842 media box,
                    // xMiddle is 297.5 and a lower-left x between 267.75 and 327.25 counts as
                    // centred.
                    double xMiddle = (page.getMediaBox().getLLX() + page.getMediaBox().getURX()) / 2.0;
                    double yMiddle = (page.getMediaBox().getLLY() + page.getMediaBox().getURY()) / 2.0;

                    if (bbox.getLLX() > xMiddle * 0.9 && bbox.getLLX() < xMiddle * 1.1 || bbox.getLLY() > yMiddle * 0.9
                            && bbox.getLLY() < yMiddle * 1.1) {
                        content.remove(i);
                    }
                } else if (this.eq(bbox.getHeight(), bbox.getWidth())) {
                    PDFColor color = pathObject.getFillColor();

                    // Rectangles, straight-edged shapes and black fills are all removed; only a
                    // curved, non-rectangular, non-black shape survives.
                    if (!path.isRectangle() && path.hasCurves() && !color.isBlack()) {
                        continue;
                    }
                    content.remove(i);
                }

                continue;
            } else if (obj instanceof TextObject) {
                content.remove(i);
            }
        }
    }

    /**
     * True when the two values differ by less than EPSILON. For example, 20 and 29.9 qualify,
     * while 20 and 30 do not.
     */
    private boolean eq(double a, double b) {
        return (a + EPSILON > b && a <= b) || (b + EPSILON > a && b <= a);
    }
}
