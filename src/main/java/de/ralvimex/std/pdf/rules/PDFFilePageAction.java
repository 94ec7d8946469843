/*
 * Runs the parent rule's rule set once for each page of a PDF, in the order getPages enumerates
 * them. Each PDFPage is passed on as the subject, and its 1-based position is published to the
 * rules through the temporary variable pageNum.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.rules.Variables;

import java.util.Enumeration;

/**
 * This PdfPageAction applies the given {@link RuleSet} to
 * every single Page in a document
 */
 
public class PDFFilePageAction extends Action {

    public PDFFilePageAction() {
        super();
    } 

    public Object createCopy() {
        PDFFilePageAction result = new PDFFilePageAction();
        
        return result;
    }
    
    public void exec(Subject subject) throws Exception {
        Variables vars = this.fetchVariables();

        PDF pdf = (PDF)subject;

        Enumeration pages = pdf.getPages();
        int p=1;
        while(pages.hasMoreElements())
        {
            // pageNum is stored before the page's rules run, so they see 1 for the first page, 2
            // for the second, and so on; p advances after each store.
            vars.putTemp("pageNum", new Integer(p++));
            PDFPage page = (PDFPage)pages.nextElement(); 
            this.getParent().getRuleSet().apply(page);
        }
    }
    public Class subjectType() {
        return de.ralvimex.std.pdf.PDF.class;
    }
    public String toString() {
        return this.getMessage("displayName");
    }
}
