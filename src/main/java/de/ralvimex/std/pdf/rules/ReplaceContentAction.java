/*
 * Sets a page's content to the sequence held in the OutputContent variable, the same variable that
 * PageContentAction swaps while it walks form XObjects.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.rules.Variables;

/**
 * This PdfPageAction replaces the content of the current
 * PDF page with the result of the RuleSet
 * 
 *
 */
public class ReplaceContentAction extends Action {
    
    public ReplaceContentAction() {
        super();
    } 

    public void exec(Subject subject) throws Exception {

        Variables v = this.fetchVariables();
        
        ContentObjectSequence content = (ContentObjectSequence)v.value("OutputContent");
        // Without a stored sequence, the page gets an empty content sequence, which removes
        // everything drawn on it.
        if(content == null)
        {
            content = new ContentObjectSequence();
        }
        PDFPage page = (PDFPage)subject;
        
        page.setContentSequence(content);
    }
    
    public Class subjectType() {
        return de.ralvimex.std.pdf.objects.PDFPage.class;
    }
    public String toString() {
        return this.getMessage("displayName");
    }
}
