/*
 * Walks a page's content objects and applies the parent rule set to each one, descending into form
 * XObjects so their nested content is handled the same way. The shared variable OutputContent
 * links this walk to actions that collect output. When it holds a sequence, each form gets a fresh
 * sequence for the duration of its recursion. That sequence then becomes the form's content, and
 * the outer sequence is put back.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.rules.Variables;

/**
 * This PdfPageAction extracts all single content
 * elements of the current page and applies the
 * current {@link RuleSet} to all subjects that are
 * single content objects. <p>
 * Each form object is processed also.
 */
 
public class PageContentAction extends Action {
    
    public PageContentAction() {
        super();
    } 

    public Object createCopy() {
        PageContentAction result = new PageContentAction();
        
        return result;
    }
    
    public void exec(Subject subject) throws Exception {

        PDFPage page = (PDFPage)subject;
          
        ContentObjectSequence content = page.getContentSequence();
        this.processContentSequence(content);
    }
    
    private void processContentSequence(ContentObjectSequence content) throws Exception
    {
        for (int i = 0; i < content.size(); i++) 
        {
            // Rules see the XObject itself before its inner content, so rules on a form run before
            // rules on the objects inside it.
            this.getParent().getRuleSet().apply(content.get(i));
    
            if (content.get(i) instanceof XObject) 
            {
                XObject xObject = (XObject)content.get(i);
                if (xObject.isForm()) 
                {
                    Variables vars = this.fetchVariables();

                    ContentObjectSequence oldObjectSequence = 
                        (ContentObjectSequence)vars.value("OutputContent");
                    
                    ContentObjectSequence newObjectSequence = null;
                    
                    
                    // With no OutputContent sequence present, nothing is swapped, and the form's
                    // content sequence is not replaced after its objects are visited.
                    if(oldObjectSequence != null)
                    {
                        newObjectSequence = new ContentObjectSequence();
                        vars.putTemp("OutputContent", newObjectSequence);
                    }

                    XObject.FormXObjectDescriptor descriptor = 
                        (XObject.FormXObjectDescriptor)xObject.getDescriptorBean();

                    ContentObjectSequence xContent = 
                        descriptor.getContentSequence(
                            xObject.getGState());

                    // recursive 
                    this.processContentSequence(xContent);
                    
                    // Putting the outer sequence back lets objects after the form keep writing to
                    // the enclosing output. For nested forms this save and restore happens once
                    // per level, like a stack.
                    if(oldObjectSequence != null)
                    {
                        descriptor.setContentSequence(newObjectSequence);
                        vars.putTemp("OutputContent", oldObjectSequence);
                    }
                }
            }
        }
    }    
    
    public Class subjectType() {
        return de.ralvimex.std.pdf.objects.PDFPage.class;
    }
    public String toString() {
        return this.getMessage("displayName");
    }
}
