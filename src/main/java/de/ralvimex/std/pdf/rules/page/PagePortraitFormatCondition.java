/*
 * Matches pages whose media box, rotated by the page's Rotate value, is strictly taller than it is
 * wide.
 */
package de.ralvimex.std.pdf.rules.page;

import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;

public class PagePortraitFormatCondition extends Condition {
    public PagePortraitFormatCondition() {
    }

    
    @Override
    public boolean matches(Subject subject, PDFResources pageResources) throws Exception {
        PDFPage page = (PDFPage) subject;
        PDFRectangle box = page.getMediaBox();
        // Rotates by 360 minus the page rotation, e.g. Rotate 90 gives 270.
        int rotate = 360 - (int) page.getRotate().getInt();
        box = box.getRotatedInstance(rotate);

        double width = box.getWidth();
        double height = box.getHeight();

        // A square box is not treated as portrait.
        return height > width;
    }

    
    @Override
    public Class subjectType() {
        return PDFPage.class;
    }

    
    @Override
    public String toString() {
        return getMessage("displayName");
    }
}
