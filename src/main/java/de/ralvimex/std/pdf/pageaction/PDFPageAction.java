package de.ralvimex.std.pdf.pageaction;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.ContentStreamProcessor;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFStream;

/**
 * 
 * This class is used for all action on a PDF page which do not need the
 * graphics interpreter.
 * <p>
 * 
 * In short: Modify the Contents without modify the content. Example are the
 * content-stream free actions like Compress, Decompress, Modify MediaBox or
 * Rotate the Page.
 * 
 */
public abstract class PDFPageAction implements ContentStreamProcessor
{
    /**
     * The containing PDF.
     */
    protected PDF pdf;

    /**
     * Process a page.
     */
    public abstract void processPage(PDF pdf, PDFPage page) throws PDFException;

    /**
     * Returns the depicted action
     * <p>
     * 
     * Example: Compress Page
     */
    public abstract String getName();

    /**
     * This is a utility function which uses this PDFPageAction as
     * processor.
     * <p>
     * Note: Not all PDFPageActions may use this function.
     */
    protected void processContent(PDFPage page) throws PDFException
    {
        // Uses the pdf field, so a subclass must set it before calling this.
        page.processContent(pdf, this);
    }

    /**
     * This one is called if the ContentStreamIterator iterates the content.
     */
    public PDFStream processContentStream(PDFStream content)
            throws PDFException
    {
        // The default fails, so any subclass that calls processContent must override this.
        throw new PDFException(
                "processContentStream not implemented in this page action");
    }

    /**
     * Called once after all pages. Subclasses that write output override it.
     */
    public void finish() throws PDFException
    {
        // Do nothing
    }
}
