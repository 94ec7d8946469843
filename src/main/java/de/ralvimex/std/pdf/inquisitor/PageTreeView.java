/*
 * Shows the object tree of one page: setPdf roots a new tree model at page 1, and each
 * setCurrentPage replaces it with one rooted at the given page. If a page cannot be read, an error
 * is shown and the previous tree stays in place. updateState does nothing.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFObject;

import javax.swing.tree.DefaultTreeModel;

public class PageTreeView
    extends TreeView
{
    public PageTreeView(IMediator mediator)
    {
        super(mediator);
    }


    public void setPdf(PDF pdf)
    {
        super.setPdf(pdf);
        try
        {
            // A new document always starts at page 1, whatever page was shown before.
            PDFObject page = pdf_m.getPage(1);
            tree.setModel(new DefaultTreeModel(new PDFTreeNode(page)));
        } catch (PDFException e)
        {
            ErrorManager.showError("Can't get PDF Page",
                                   ErrorManager.FATAL_NOEXIT, e);
        }
    }

    public void setCurrentPage(int pageNum)
    {
        // The superclass runs first, then the page is read from pdf_m.
        super.setCurrentPage(pageNum);
        try
        {
            PDFObject page = pdf_m.getPage(pageNum);
            tree.setModel(new DefaultTreeModel(new PDFTreeNode(page)));
        } catch (PDFException e)
        {
            ErrorManager.showError("Can't get PDF Page",
                                   ErrorManager.FATAL_NOEXIT, e);
        }
    }

    public void updateState()
    {
    }

    public String getTitle()
    {
        return "Page Tree View";
    }
}
