/*
 * Records, for each processed page, its device colorant if the page is a separation and PDFNull
 * otherwise; getInfo returns the value of the last processed page as "SepColors".
 */
package de.ralvimex.std.pdf.pageaction;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFNull;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;

public class DeviceColorantPageAction extends PDFPageInfoAction {
    @Override
    public void processPage(PDF pdf, PDFPage page) throws PDFException {

        // Non-separation pages get PDFNull rather than keeping the previous page's value.
        if (page.isSeparation()) {
            currentPageInfo = page.getDeviceColorant();
        } else {
            currentPageInfo = PDFNull.PDFNULL;
        }

    }

    /**
     * Null until processPage has run once.
     */
    private PDFObject currentPageInfo = null;

    @Override
    protected PDFObject getInfo() throws PDFException {

        return this.currentPageInfo;
    }

    @Override
    public String getName() {
        return "SepColors";
    }

}
