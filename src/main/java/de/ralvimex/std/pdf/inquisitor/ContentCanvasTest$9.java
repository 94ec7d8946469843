/*
 * Copies every selected object into one sequence and makes it the content of page 1 of a new PDF.
 * The page's media box is set to the sequence's bounding box, and the result is written to a file
 * picked in a save dialog. An empty selection returns before any dialog appears. Cancelling
 * discards the document, and the object sequence is never changed.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.objects.PDFPage;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

class ContentCanvasTest$9
        extends ContentCanvasTest.ContentCanvasAction {

    private final JFileChooser fc;
    private final JFrame frame;
    private final ContentCanvasTest outer;

    ContentCanvasTest$9(final ContentCanvasTest outer, final String name, final JFileChooser fc, final JFrame frame) throws
                                                                                                                       PDFException {
        outer.super(name);
        this.outer = outer;
        this.fc = fc;
        this.frame = frame;
    }

    public void exec()
            throws Exception {
        ContentObjectSequence toExport = new ContentObjectSequence();
        int[] indices = outer.list.getSelectedIndices();

        //  indices is a list of indexes of selected objects

        if (indices.length == 0) {
            return;
        }

        //  create a single-page PDF document holding all selected objects,
        //  sized to their common bounding box

        for (int i = 0; i < indices.length; i++) {
            // Copies are added in ascending index order, so the exported sequence keeps the list's
            // order while the originals stay in place.
            toExport.add(outer.getObjects().get(indices[i]).copy());
        }
        PDF newPDF = new PDF();
        PDFPage newPage = newPDF.getPage(1);
        // The box is taken after all objects are added, so it covers the whole selection.
        newPage.setMediaBox(toExport.getBBox());
        newPage.setContentSequence(toExport);
        // The document is complete before the dialog opens; the user's choice only decides whether
        // it is written.
        if (fc.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
            newPDF.writeCopyToFile(fc.getSelectedFile().toString());
        }

    }

}
