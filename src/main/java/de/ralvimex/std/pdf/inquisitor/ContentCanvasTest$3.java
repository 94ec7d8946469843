/*
 * Runs only after the user approves a file in the open dialog. It loads that file into outer.pdf,
 * resets outer.pageNum to 1, sizes the frame from page 1's media box, points cc's view rectangle
 * at that box and shows the page through setPage. Cancelling leaves the current document and view
 * untouched.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFPage;

import java.awt.Dimension;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

class ContentCanvasTest$3
        extends ContentCanvasTest.ContentCanvasAction {

    private final JFileChooser fc;
    private final JFrame frame;
    private final ContentCanvasTest outer;

    ContentCanvasTest$3(final ContentCanvasTest outer, final String name, final JFileChooser fc, final JFrame frame) throws
                                                                                                                       PDFException {
        outer.super(name);
        this.outer = outer;
        this.fc = fc;
        this.frame = frame;
    }

    public void exec()
            throws Exception {
        if (fc.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
            outer.pdf = new PDF(fc.getSelectedFile().toString());
            outer.pageNum = 1;
            PDFPage newPage = outer.pdf.getPage(outer.pageNum);
            // Adds 220 to the width; both sizes are truncated to int, so a 595.3 by 841.9 media
            // box gives an 815 by 841 frame.
            frame.setSize(new Dimension((int)newPage.getMediaBox().getWidth() + 220,
                    (int)newPage.getMediaBox().getHeight()));
            outer.cc.setViewRectangle(outer.pdf.getPage(outer.pageNum).getMediaBox());
            outer.setPage(outer.pageNum);

        }
    }

}
