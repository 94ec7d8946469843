/*
 * Gathers the processed pages into one new PDF and writes it in finish. The first page creates
 * that PDF and sets its document-level data. The version is raised to the source's when the source
 * string compares higher, and the title, creator, author, subject, keywords and output intents are
 * copied when present. Each later page is only appended. Pages are added as clones without
 * annotations.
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
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;

public class SaveRangeAction extends PDFPageAction
{
    private String output, creator;

    /**
     * Holds the output document and hides the inherited pdf field: in processPage, the parameter
     * pdf is the source and this.pdf is the output. It stays null until the first page arrives.
     */
    private PDF pdf = null;

    private boolean errorIfFileExists;

    public SaveRangeAction(String output, String creator,
            boolean errorIfFileExists)
    {
        this.output = output;
        this.creator = creator;
        this.errorIfFileExists = errorIfFileExists;
    }

    public String getName()
    {
        return "Export Pages to " + this.output;
    }

    public void processPage(PDF pdf, PDFPage page) throws PDFException
    {
        PDFPage npage;
        try {
            npage = (PDFPage) page.clone();
        } catch (CloneNotSupportedException cnse) {
            throw page.err("Can not be cloned?");
        }
        npage.remove(PDFName.ANNOTS);
        // Document-level data is taken only from the source of the first page, even if later pages
        // come from another PDF.
        if (this.pdf == null) {
            this.pdf = new PDF(npage);
            if (pdf.getVersion().getString().compareToIgnoreCase(
                    this.pdf.getVersion().getString()) > 0) {
                this.pdf.setVersion(pdf.getVersion());
            }
            PDFInfoDictionary inputInfoDict = pdf.getInfoDictionary();
            PDFInfoDictionary outputInfoDict = this.pdf.getInfoDictionary();

            // Copy the info_dict attributes
            PDFString title = inputInfoDict.getTitle();
            if (title != null)
                outputInfoDict.setTitle(title);
            PDFString creator = inputInfoDict.getCreator();
            if (creator != null)
                outputInfoDict.setCreator(creator);
            PDFString author = inputInfoDict.getAuthor();
            if (author != null)
                outputInfoDict.setAuthor(author);
            PDFString subject = inputInfoDict.getSubject();
            if (subject != null)
                outputInfoDict.setSubject(subject);
            PDFString keywords = inputInfoDict.getKeywords();
            if (keywords != null)
                outputInfoDict.setKeywords(keywords);
            PDFCatalog inputCatalog = pdf.getCatalog();
            PDFCatalog outputCatalog = this.pdf.getCatalog();
            PDFArray intents = inputCatalog.getOutputIntents();
            if (intents != null) {
                outputCatalog.setOutputIntents(intents);
            }
        } else
            this.pdf.appendPage(npage);
    }

    public void finish() throws PDFException
    {
        super.finish();
        // When no page was processed, nothing is written. Otherwise errorIfFileExists is passed to
        // writeToFile along with the output name.
        if (this.pdf != null) {
            this.pdf.setProducer("SelectPages");
            BeanDictionaryUtility.addApplicationInfo(this.pdf, this);
            this.pdf.writeToFile(this.output, this.errorIfFileExists);
        }
    }
}
