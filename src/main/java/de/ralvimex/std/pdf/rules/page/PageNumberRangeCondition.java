/*
 * Matches a page when its number, parsed from the page's internal name, is selected by a
 * RangesStringSelector built from the range string.
 */
package de.ralvimex.std.pdf.rules.page;

import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.pageaction.PageSelector;
import de.ralvimex.std.pdf.pageaction.RangesStringSelector;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;

public class PageNumberRangeCondition extends Condition {
    /**
     * Declared before pageSelector so the initializer below builds the selector from this default,
     * which selects from page 1 onwards.
     */
    private String range = "1-";

    private PageSelector pageSelector = new RangesStringSelector(range);

    
    @Override
    public boolean matches(Subject subject, PDFResources pageResources) throws Exception {
        PDFPage page = (PDFPage) subject;
        // The internal page name must be a decimal integer string, otherwise parseInt throws
        // NumberFormatException.
        int pageNum = Integer.parseInt(page.getInternalPageName().getString());
        return this.pageSelector.isSelected(pageNum, page);
    }

    
    @Override
    public Class subjectType() {
        return PDFPage.class;
    }

    
    @Override
    public String toString() {
        return getMessage("displayName", new String[] {this.range});
    }

    public String getRange() { 
        return this.range;
    }

    public void setRange(String range) { 
        this.range = range;
        // pageSelector is rebuilt here whenever the range changes. The field default "1-" is
        // used to build it initially.
        this.pageSelector = new RangesStringSelector(range);
    }
    
}
