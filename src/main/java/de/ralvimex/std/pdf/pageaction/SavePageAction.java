/*
 * Writes each processed page to a PDF file of its own. processPage clones the page, copies its
 * five page boxes onto the clone, drops its annotations and wraps it in a new PDF with the
 * source's version. It also copies selected document info and output intents, then writes the file
 * under a name built from the basename and a page label. The label comes from the page's internal
 * name or, when there is none, from a counter that starts at startPageNumber and rises by one on
 * every call.
 */
package de.ralvimex.std.pdf.pageaction;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFCatalog;
import de.ralvimex.std.pdf.objects.PDFInfoDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFString;

/**
 * Save all PDFPages in a PDF as single PDFs
 */
public class SavePageAction extends PDFPageAction
{
    private String basename;

    private String producer;

    private int nextPageNumber;

    private int startPageNumber;

    private boolean ignorePageNumber = false;
    
    public SavePageAction(String basename, int startPageNumber, String producer)
    {
        this.startPageNumber = startPageNumber;
        this.basename = basename;
        this.nextPageNumber = startPageNumber;
        this.producer = producer;
    }

    public SavePageAction(String basename, int startPageNumber,
            String producer, boolean ignorePageNumber)
    {
        this.startPageNumber = startPageNumber;
        this.basename = basename;
        this.nextPageNumber = startPageNumber;
        this.producer = producer;
        this.ignorePageNumber = ignorePageNumber;
    }

    public String getName()
    {
        return "SavePageAction";
    }

    public void processPage(PDF aPDF, PDFPage page) throws PDFException
    {
        PDFPage npage;
        try {
            npage = (PDFPage) page.clone();
            npage.setArtBox(page.getArtBox());
            npage.setTrimBox(page.getTrimBox());
            npage.setBleedBox(page.getBleedBox());
            npage.setCropBox(page.getCropBox());
            npage.setMediaBox(page.getMediaBox());
        } catch (CloneNotSupportedException cnse) {
            throw page.err("Can not be cloned?");
        }
        npage.remove(PDFName.ANNOTS);
        PDF npdf = new PDF(npage);
        npdf.setVersion(aPDF.getVersion());

        String pageNumber;
        if (page.getInternalPageName() != null) {
            pageNumber = page.getInternalPageName().getString();
            try {
                // A numeric internal name is shifted by startPageNumber - 1, so name "3" with
                // startPageNumber 10 gives "12". A non-numeric name such as "iv" is used
                // unchanged.
                int pageNumAsInt = Integer.parseInt(pageNumber);
                pageNumber = new Integer(
                        pageNumAsInt + this.startPageNumber - 1).toString();
            } catch (NumberFormatException e) { // leave it untouched
            }
        } else
            pageNumber = new Integer(this.nextPageNumber).toString();
        PDFInfoDictionary aInfo = aPDF.getInfoDictionary();
        PDFInfoDictionary nInfo = npdf.getInfoDictionary();
        PDFString creator = aInfo.getCreator();
        if (creator != null)
            nInfo.setCreator(creator);
        PDFString creationDate = aInfo.getCreationDate();
        if (creationDate != null)
            nInfo.setCreationDate(creationDate);
        nInfo.setProducer(new PDFString(this.producer));
        PDFString title = aInfo.getTitle();
        if (title != null)
            nInfo.setTitle(new PDFString("Page " + pageNumber + " of "
                    + title.getString()));
        PDFName trapped = aInfo.getTrappedNormalized();
        if (trapped != null)
            nInfo.setTrapped(trapped);
        PDFCatalog aCatalog = aPDF.getCatalog();
        PDFCatalog nCatalog = npdf.getCatalog();
        if (aCatalog != null && nCatalog != null) {
            PDFArray outputIntents = aCatalog.getOutputIntents();
            if (outputIntents != null)
                nCatalog.setOutputIntents(outputIntents);
        }

        // A single-page source with ignorePageNumber set is written as basename.pdf. Otherwise the
        // label goes into the file name, with slashes and backslashes turned into underscores, so
        // "4/5" gives basename.4_5.pdf.
        if (this.ignorePageNumber && aPDF.getPageCount() == 1)
            npdf.writeToFile(this.basename + ".pdf");
        else
            npdf.writeToFile(this.basename + "." + toFileNamePart(pageNumber)
                    + ".pdf");
        // The counter advances even when the internal name supplied the label.
        this.nextPageNumber++;
    }

    private static String toFileNamePart(String name)
    {
        return name.replace('/', '_').replace('\\', '_');
    }
}
