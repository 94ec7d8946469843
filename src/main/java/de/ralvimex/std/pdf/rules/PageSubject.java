package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.rules.Subject;

/**
 * This subject acts as a subject for page-related
 * rules and grants access to the PDF and the Page.
 */
 
public class PageSubject implements Subject {
    /**
     * This holds the file subject, not the document. Use getPDF().getPDF() to reach the PDF
     * itself.
     */
    private PDFFileSubject pdf;
    private PDFPage        page;
    /**
     * The number is stored as given. The setters do not keep it consistent with page.
     */
    private int            pageNumber;

    public PageSubject(PDFFileSubject pdf,
                       PDFPage page, int pageNumber) {
        this.pdf = pdf;
        this.page = page;
        this.pageNumber = pageNumber;
    }

    /**
     * Returns the PDF file
     */
    public PDFFileSubject getPDF() {
        return this.pdf;
    }

    /**
     * Returns the current page
     */
    public PDFPage getPage() {
        return this.page;
    }

    /**
     * Returns the current page number
     */
    public int getPageNumber() {
        return this.pageNumber;
    }

    /**
     * Sets the current PDF-file
     */
    public void setPDF(PDFFileSubject pdf) {
        this.pdf = pdf;
    }

    /**
     * Sets the current page
     */
    public void setPage(PDFPage page) {
        this.page = page;
    }

    /**
     * Sets the current page number
     */
    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }
}
