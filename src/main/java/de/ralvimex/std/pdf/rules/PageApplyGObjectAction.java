/*
 * Rebuilds a page's content by interpreting it into a tree of graphic objects, letting
 * GObjectSubject rules change each object, and painting the objects back as the page's new
 * content. InterpreterAction fills a GObjectTreeGraphics, which is closed before its composite is
 * read. The page's resources and contents are then replaced with empty ones, so what objectList
 * paints becomes the whole page. Subjects other than PageSubject are ignored.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.graphicobjects.GObjectTreeGraphics;
import de.ralvimex.std.pdf.graphicobjects.PDFCompositeGObject;
import de.ralvimex.std.pdf.graphicobjects.PDFGraphicObject;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.pageaction.InterpreterAction;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Rule;
import de.ralvimex.std.rules.RuleSet;
import de.ralvimex.std.rules.Subject;

/**
 * This PdfPageAction creates a InterpreterAction on the
 * current page. This analyses all single GObjects on the
 * current page and (like the name already presents) applies
 * the current {@link RuleSet} to every single of them.
 */
 
public class PageApplyGObjectAction extends Action {

    public PageApplyGObjectAction() {
        super();
    }

    public void exec(Subject subject) throws Exception {
        if((subject instanceof de.ralvimex.std.pdf.rules.PageSubject))
        {
            PageSubject pageSubject = (PageSubject)subject;
            PDFPage page = pageSubject.getPage();
            // getPDF on the page subject returns the PDFFileSubject, and its getPDF gives the
            // document that both the interpreter and the content generator need.
            PDF pdf = pageSubject.getPDF().getPDF();

            GObjectTreeGraphics tg = new GObjectTreeGraphics();

            InterpreterAction pa = new InterpreterAction(tg);
            pa.processPage(pdf, page);
            
            tg.close();
    
            PDFCompositeGObject objectList = tg.getComposite();
            
            for(int i=0;i<objectList.size();i++)
            {
                PDFGraphicObject gObject = objectList.get(i);
                
                GObjectSubject gObjectSubject = new GObjectSubject(pageSubject, gObject);
                RuleSet ruleSet = this.getParent().getRuleSet();
                for(int j=0;j<ruleSet.size();j++)
                {
                    Rule rule = ruleSet.ruleAt(j); 
                    // The class check uses identity, so only rules whose subject type is exactly
                    // GObjectSubject run; rules for a subclass are skipped.
                    if(rule.subjectType() == de.ralvimex.std.pdf.rules.GObjectSubject.class)
                    {
                        rule.apply(gObjectSubject);
                    }
                }
            }
            // Clearing resources and contents before painting means the page keeps only what
            // objectList.paint writes; content that did not end up in the object tree does not
            // survive.
            page.setResources(new PDFResources());
            
            page.setContents(new PDFArray());
            
            ContentGenerator g = page.getForegroundGraphics(pdf);
        
            objectList.paint(g);
            
            g.close();
            return;
        }
    }
    public Class subjectType() {
        return de.ralvimex.std.pdf.rules.PageSubject.class;
    }
    public String toString() {
        return "Apply rules to all objects on this page";
    }
}
