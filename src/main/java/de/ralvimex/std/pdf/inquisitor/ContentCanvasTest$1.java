/*
 * When the window is closing, sets outer.pdf's producer string, writes the document to a fixed
 * file path and then exits through ApplicationThreadManager with status 0.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.util.ApplicationThreadManager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ContentCanvasTest$1
        extends WindowAdapter {

    private final ContentCanvasTest outer;

    ContentCanvasTest$1(final ContentCanvasTest outer) {
        this.outer = outer;
    }

    public void windowClosing(final WindowEvent e) {

        try {
            outer.pdf.setProducer("PDFInquisitor ContentCanvasTest");
            outer.pdf.writeToFile("/projects/tmp/PageCanvasTest.pdf");
        } catch (PDFException e1) {
            ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e1);
        }
        // This runs after the try/catch, so it is reached whether or not writing succeeded, as
        // long as showError returns.
        ApplicationThreadManager.exit(outer.applicationThread, 0);
    }

}
