/*
 * Matches a PDFPage when its page number lies inside a textual range such as the default "1-". The
 * number is parsed from the page's internal page name, and a RangesStringSelector built from the
 * range string performs the test.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.pageaction.PageSelector;
import de.ralvimex.std.pdf.pageaction.RangesStringSelector;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;

/**
 * This PdfPageCondition tests the page number of
 * the current page and checks, if it is contained
 * in a given range
 * 
 *
 */
public class PageNumberRangeCondition extends Condition {

    private String range         = "1-";
    /**
     * The selector is built from the initial range value; setRange rebuilds it so the range and
     * the selector stay in step.
     */
    private PageSelector pageSelector = new RangesStringSelector(range);

    public PageNumberRangeCondition() {
        super();
    }
    
    public String getRange() {
        return this.range;
    }

    public boolean matches(Subject subject) throws Exception {

        PDFPage page = (PDFPage)subject;
        
        // Integer.parseInt throws NumberFormatException if the internal page name is not a plain
        // decimal number.
        int pageNum = Integer.parseInt(page.getInternalPageName().getString());
        
        return pageSelector.isSelected(pageNum, page);
    }

    public void setRange(String range) {
        this.range = range;
        this.pageSelector = new RangesStringSelector(range); 
    }

    /**
     * returns the usable type of subjects for this rule
     *
     */
    public Class subjectType() {
        // The class is looked up by name only once and cached in the static field. classForName
        // turns a missing class into NoClassDefFoundError.
        return pdfPageClass != null ? pdfPageClass
                : (pdfPageClass = this.classForName("de.ralvimex.std.pdf.objects.PDFPage"));
    }
    
    public String toString() {
        return this.getMessage("displayName",
                               new String[]{range});
    }

    static Class pdfPageClass;
    static Class classForName(String className) {
        try {
           return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
