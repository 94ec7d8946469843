/*
 * Holds the page numbers 1 to n of a document as Integer list items, fixed when the model is
 * built, so row i is page i + 1. If the page count cannot be read, an error is shown and the model
 * stays empty. setCurrentPage only records the new page and fires a change over the rows between
 * the old and new page, so those rows are rendered again.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;

import java.util.Vector;

import javax.swing.AbstractListModel;

public class PageListModel
    extends AbstractListModel
{
    Vector pages = new Vector();
    /**
     * Used only to know which row to repaint on the next change; starts at 1.
     */
    int currentPage = 1;

    public PageListModel(PDF pdf)
    {
        int pageCount = 0;
        try
        {
            pageCount = pdf.getPageCount();
        } catch (PDFException e)
        {
            ErrorManager.showError("Can't determine number of pages", ErrorManager.FATAL_NOEXIT, e);
        }
        // For 3 pages the rows are [1, 2, 3]; a count of 0 leaves the list empty.
        for (int i = 1; i <= pageCount; i++)
            pages.addElement(new Integer(i));
    }

    public Object getElementAt(int index)
    {
        return pages.elementAt(index);
    }

    public int getSize()
    {
        return pages.size();
    }

    public void setCurrentPage(int currentPage)
    {
        int old = this.currentPage;
        this.currentPage = currentPage;
        // page numbers are 1-based, list indices 0-based
        fireContentsChanged(this, old - 1, currentPage - 1);
    }
}
