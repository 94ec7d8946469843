/*
 * Exports each selected object of outer.getObjects() into a new PDF as its own page. Each page's
 * media box is set to that object's bounding box, and the document is written to a file picked in
 * a save dialog. Objects are copied before they are added, so the outer sequence is left
 * unchanged. The whole document is built before the dialog appears, so cancelling discards it.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.objects.PDFPage;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

class ContentCanvasTest$10
        extends ContentCanvasTest.ContentCanvasAction {

    private final JFileChooser fc;
    private final JFrame frame;
    private final ContentCanvasTest outer;

    ContentCanvasTest$10(final ContentCanvasTest outer, final String name, final JFileChooser fc, final JFrame frame) throws
                                                                                                                       PDFException {
        outer.super(name);
        this.outer = outer;
        this.fc = fc;
        this.frame = frame;
    }

    public void exec()
            throws Exception {
        PDF newPDF = new PDF();
        int[] indices = outer.list.getSelectedIndices();

        //  indices is a list of indexes of selected objects

        if (indices.length == 0) {
            return;
        }

        //  create one page per selected object, sized to the object's bounding box

        for (int i = 0; i < indices.length; i++) {
            ContentObjectSequence toExport = new ContentObjectSequence();
            // Each object gets its own one-element sequence, so getBBox below gives the box of
            // that single object.
            toExport.add(outer.getObjects().get(indices[i]).copy());
            PDFPage newPage = new PDFPage();
            newPage.setMediaBox(toExport.getBBox());
            newPage.setContentSequence(toExport);
            // Pages are appended in the order of indices, which getSelectedIndices returns in
            // ascending order.
            newPDF.appendPage(newPage);
        }
        if (fc.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
            newPDF.writeCopyToFile(fc.getSelectedFile().toString());
        }

    }

}
