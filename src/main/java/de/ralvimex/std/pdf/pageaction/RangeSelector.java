package de.ralvimex.std.pdf.pageaction;

import de.ralvimex.std.pdf.objects.PDFPage;

/**
 * This class implements a select choice for a range of pages.
 * <p>
 * 
 * Example: RangeSelector(2,-1) is every page from 2 to the last page of the PDF.
 */
public class RangeSelector extends PageSelector
{
    /**
     * Both bounds are inclusive. -1 leaves that side open.
     */
    private int from, to;

    /**
     * RangeSelector constructor.
     * 
     * @param from
     *            Starting page number - 1 based.
     * @param to
     *            Ending page number - 1 based.
     */
    public RangeSelector(int from, int to)
    {
        this.from = from;
        this.to = to;
    }

    /**
     * See if the pageNumber falls between and including the from and to
     * values(1 based) passed to the constructor. Note: The page parameter is
     * currently unused.
     * 
     * @return Indicates whether the given pageNumber occurs within the range
     *         defined by the from and to values passed to the constructor.
     */
    public boolean isSelected(int pageNumber, PDFPage page)
    {

        // A range with from greater than to selects no page. (-1,-1) selects every page.
        if (from != -1 && pageNumber < from)
            return false;

        if (to != -1 && pageNumber > to)
            return false;

        return true;
    }
}
