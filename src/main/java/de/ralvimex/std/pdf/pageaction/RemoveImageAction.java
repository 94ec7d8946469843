/*
 * Builds a new PDF whose pages repeat the input pages' content with images filtered out, and
 * writes it to a file in finish. For each page, processPage feeds the page's content through a
 * PDFCopyInterpreter into an ImageRemoveFilter wrapped around the output page's foreground
 * graphics. The base class's processContent calls back processContentStream for each content
 * stream, and that method runs the interpreter. Only finish writes the file, so it must come after
 * the last page.
 */
package de.ralvimex.std.pdf.pageaction;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.interpreter.ImageRemoveFilter;
import de.ralvimex.std.pdf.interpreter.PDFCopyInterpreter;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.interpreter.PDFInterpreter;
import de.ralvimex.std.pdf.objects.PDFNull;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;

/**
 * Copies the pages without their images into a new PDF.
 * 
 */

public class RemoveImageAction extends PDFPageInfoAction
{
    PDF output = new PDF();

    PDFPage opage;

    PDFInterpreter interpreter;

    String outputName;

    public RemoveImageAction(PDF inputPDF, String outputName)
    {
        try {
            // Version strings are compared case-insensitively as text, so an input of "1.6"
            // against an output of "1.4" raises the output to 1.6. If the input version can't be
            // read, a fresh default PDF is used instead.
            if (inputPDF.getVersion().getString().compareToIgnoreCase(
                    output.getVersion().getString()) > 0) {
                output.setVersion(inputPDF.getVersion());
            }
        } catch (PDFInvalidObjectException e) {
            output = new PDF();
        }
        this.outputName = outputName;
        try {
            // The new PDF's first page takes the first input page. processPage then sets opage to
            // null, so every later page is appended as a new one.
            opage = output.getPage(1);
        } catch (PDFException pdfe) {
            throw new RuntimeException(pdfe.getMessage());
        }
    }

    @Override
    public void processPage(PDF pdf, PDFPage page) throws PDFException
    {
        // processContent reads this field, so it must be set before the content is processed.
        this.pdf = pdf;
        if (opage == null) {
            opage = new PDFPage();
            output.appendPage(opage);
        }

        PDFGraphics g = opage.getForegroundGraphics(output);
        PDFResources pageResources = page.getResources();

        g = new ImageRemoveFilter(g, pageResources);

        interpreter = new PDFCopyInterpreter(pageResources, pageResources, g);
        processContent(page);
        g.close();

        opage.setMediaBox(page.getMediaBox());
        opage.setCropBox(page.getCropBox());
        opage = null;
    }

    @Override
    protected PDFObject getInfo()
    {
        return PDFNull.PDFNULL;
    }

    @Override
    public String getName()
    {
        return "Remove Images";
    }

    @Override
    public PDFStream processContentStream(PDFStream content)
            throws PDFException
    {
        try {
            PDFStream decoded = content.decode(true);
            interpreter.exec(decoded);
            if (decoded != content)
                decoded.free();
            return null;
        } catch (Exception e) {
            PDFException pdfe = new PDFException("Mapping of content stream failed: " + e);
            pdfe.addOriginalException(e);
            throw pdfe;
        }
    }

    @Override
    public void finish() throws PDFException
    {
        this.output.setProducer("RemoveImages");
        BeanDictionaryUtility.addApplicationInfo(this.output, this);
        this.output.writeToFile(outputName);
    }
}
