package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;

/**
 * This PdfPageCondition tests the orientation of the page
 * and is only true, if the height is bigger than the width.
 * 
 *
 */
public class PagePortraitFormatCondition extends Condition {

    public PagePortraitFormatCondition() {
        super();
    }
    
    public boolean matches(Subject subject) throws Exception {

        PDFPage page = (PDFPage)subject;

        double width = page.getMediaBox().getWidth();
        double height = page.getMediaBox().getHeight();
        
        // The check is strict, so a square page such as 500 x 500 is not portrait. Only the media
        // box is compared.
        return height > width;
    }
    /**
     * returns the usable type of subjects for this rule
     *
     */
    public Class subjectType() {
        // The class is looked up once and cached in a static field shared by all instances.
        return pdfPageClass != null ? pdfPageClass
                : (pdfPageClass = this.classForName("de.ralvimex.std.pdf.objects.PDFPage"));
    }
    
    public String toString() {
        return this.getMessage("displayName");
    }

    static Class pdfPageClass;
    static Class classForName(String className) {
        try {
           return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // A missing class surfaces as an Error rather than a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
