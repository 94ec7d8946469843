/*
 * Flags a page whose trim box differs from a configured width and height by more than delta, with
 * all values compared in points. isDoublePage looks at the media box width to decide whether the
 * trim width is checked against the single or the doubled horizontal size. Parameters are
 * registered under the traverse key plus ".CSC" and loaded from properties keyed by the parent's
 * id.
 */
package de.ralvimex.std.pdf.rules.page;

import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.util.Properties;

public class PageSizeCondition extends Condition {
    /**
     * All three distances default to 1 mm and are converted to points in matches.
     */
    private Distance horizontal = new Distance(1.0, DistanceUnit.MM);
    private Distance vertical = new Distance(1.0, DistanceUnit.MM);
    private Distance delta = new Distance(1.0, DistanceUnit.MM);

    private static final String HORIZONTAL = "horizontal";

    private static final String VERTICAL = "vertical";

    private static final String DELTA = "delta";

    
    @Override
    public boolean matches(Subject subject, PDFResources pageResources) throws Exception {
        PDFPage page = (PDFPage) subject;
        PDFRectangle trimBox = page.getTrimBox();

        double w = trimBox.getWidth();
        double h = trimBox.getHeight();

        double hor = this.horizontal.getValue(DistanceUnit.POINT);
        double ver = this.vertical.getValue(DistanceUnit.POINT);
        double del = this.delta.getValue(DistanceUnit.POINT);

        // Only both sizes at zero disable the check; a single zero size is still compared, so
        // almost any real height or width fails it.
        if (hor == 0.0 && ver == 0.0) {
            return false;
        }

        if (h < ver - del || h > ver + del) {
            return true;
        }

        // Same as calling isDoublePage on this instance.
        if (PageSizeCondition.this.isDoublePage(page, hor)) {
            if (w < hor * 2.0 - del || w > hor * 2.0 + del) {
                return true;
            }
        } else if (w < hor - del || w > hor + del) {
            return true;
        }

        return false;
    }

    /**
     * True when the media box width, not the trim width, lies strictly between 90% and 110% of
     * twice sizeH. Example: 210 mm is 595.28 pt, doubled to 1190.55, giving the open window
     * 1071.50 to 1309.61 pt.
     */
    private boolean isDoublePage(PDFPage page, double sizeH) throws PDFInvalidObjectException {
        double pageSize = page.getMediaBox().getWidth();
        double pageSizeMin = sizeH * 2.0 * 0.9;
        double pageSizeMax = sizeH * 2.0 * 1.1;

        if (pageSize > pageSizeMin && pageSize < pageSizeMax) {
            return true;
        }

        return false;
    }

    
    @Override
    public Class subjectType() {
        return PDFPage.class;
    }

    
    @Override
    public String toString() {
        return getMessage("displayName", new String[] {this.getHorizontal().toString(), this.getVertical().toString(),
                this.getDelta().toString()});
    }

    
    @Override
    public void registerParameters(String traverseKey) {
        this.registerParameter(PageSizeCondition.HORIZONTAL, traverseKey + ".CSC", Distance.class, this.getHorizontal()
                .toString());
        this.registerParameter(PageSizeCondition.VERTICAL, traverseKey + ".CSC", Distance.class, this.getVertical()
                .toString());
        this.registerParameter(PageSizeCondition.DELTA, traverseKey + ".CSC", Distance.class, this.getDelta()
                .toString());
        super.registerParameters(traverseKey);
    }

    
    @Override
    public void fillParametersWithValues(String traverseKey, Properties values) {
        // The superclass uses the ".CSC" key, while the lookups below use the parent's id; null or
        // empty properties keep every current value.
        super.fillParametersWithValues(traverseKey + ".CSC", values);

        if (values == null || values.isEmpty()) {
            return;
        }

        // horizontal
        String keyBase = this.getParent().getId();
        String key = keyBase + "." + PageSizeCondition.HORIZONTAL;
        String value = values.getProperty(key);
        // A missing or empty entry keeps the current size, and the same rule holds for vertical
        // and delta.
        if (value != null && !value.equals("")) {
            Distance d = Distance.valueOf(value);
            this.setHorizontal(d);
        }

        // vertical
        key = keyBase + "." + PageSizeCondition.VERTICAL;
        value = values.getProperty(key);
        if (value != null && !value.equals("")) {
            Distance d = Distance.valueOf(value);
            this.setVertical(d);
        }

        // delta
        key = keyBase + "." + PageSizeCondition.DELTA;
        value = values.getProperty(key);
        if (value != null && !value.equals("")) {
            Distance d = Distance.valueOf(value);
            this.setDelta(d);
        }
    }

    public Distance getHorizontal() {
        return horizontal;
    }

    public void setHorizontal(Distance horizontal) {
        this.horizontal = horizontal;
    }

    public Distance getVertical() {
        return vertical;
    }

    public void setVertical(Distance vertical) {
        this.vertical = vertical;
    }

    public Distance getDelta() {
        return delta;
    }

    public void setDelta(Distance delta) {
        this.delta = delta;
    }
}
