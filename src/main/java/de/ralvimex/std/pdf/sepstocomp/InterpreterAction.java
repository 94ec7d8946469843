package de.ralvimex.std.pdf.sepstocomp;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.interpreter.PDFCopyInterpreter;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.interpreter.PDFInterpreter;
import de.ralvimex.std.pdf.objects.PDFNull;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.pageaction.PDFPageInfoAction;

/**
 * Interprets page content with a given graphic operation
 * dispatcher.
 */
public class InterpreterAction extends PDFPageInfoAction {
    /**
     * The same graphics dispatcher serves every page; the interpreter is rebuilt for each page.
     */
    PDFGraphics g;
    PDFInterpreter interpreter;

    public InterpreterAction (PDFGraphics g) {
        this.g = g;
    }

    /**
     * processes single pages using the filter given
     * for construction.
     */
    @Override
    public void processPage(PDF pdf, PDFPage page) throws PDFException {
        // Page resources serve as both source and target. A fresh interpreter per page carries no
        // state over from the previous page.
        interpreter = new PDFCopyInterpreter(page.getResources(), page.getResources(), g);
        processContent(page);
    }

    // We have to override this, as we have no info to return.
    @Override
    protected PDFObject getInfo() {
        return PDFNull.PDFNULL; 
    }

    // Not for reuse.
    @Override
    public String getName() {
        return "Not for reuse";
    }

    /**
     * processes a single page content stream.
     */
    @Override
    public PDFStream processContentStream(PDFStream content) throws PDFException {
        try {
            PDFStream decoded = content.decode(true);
            interpreter.exec(decoded);
            // Only a separately decoded stream is freed; the content stream itself is kept.
            if (decoded != content) {
                decoded.free();
            }
        } catch (Exception e) {
            // PDF errors propagate unchanged. Any other exception is printed and rethrown as a
            // PDFException carrying its text.
            if (e instanceof PDFException) {
                throw (PDFException) e;
            } else {
                e.printStackTrace();
                throw new PDFException("Mapping of content stream failed: "+e);
            }
        }
        return null;
    }
}
