/*
 * Help action that shows outer.usage as text in a message dialog with no parent component, which
 * JOptionPane centres on the screen.
 */
package de.ralvimex.std.pdf.inquisitor;

import javax.swing.JOptionPane;

class ContentCanvasTest$20
        extends ContentCanvasTest.ContentCanvasAction {

    private final ContentCanvasTest outer;

    ContentCanvasTest$20(final ContentCanvasTest outer, final String name) {
        outer.super(name);
        this.outer = outer;
    }

    public void exec()
            throws Exception {

        JOptionPane.showMessageDialog(null, outer.usage.toString());
    }

}
