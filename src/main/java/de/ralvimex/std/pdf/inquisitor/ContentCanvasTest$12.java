/*
 * Each clipboard entry is copied on paste, so the same clipboard can be pasted again; afterwards
 * the list model is rebuilt through setModel.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.error.ErrorManager;

/**
 * Paste action: inserts the clipboard objects at the selected index, or appends them when nothing
 * is selected.
 */
class ContentCanvasTest$12
        extends ContentCanvasTest.ContentCanvasAction {

    private final ContentCanvasTest outer;

    ContentCanvasTest$12(final ContentCanvasTest outer, final String name) {
        outer.super(name);
        this.outer = outer;
    }

    public void exec()
            throws Exception {
        try {
            int index = outer.list.getSelectedIndex();
            // getSelectedIndex gives -1 when nothing is selected, so the sequence size is used and
            // the objects go to the end.
            if (index == -1) {
                index = outer.getObjects().size();
            }
            // Cut and copy fill the clipboard from the last selected index down to the first, so
            // walking it backwards while index grows restores the original order: clipboard [C, B,
            // A] puts A at index, B at index+1 and C at index+2.
            for (int i = outer.clipBoard.size() - 1; i >= 0; i--) {
                outer.getObjects().insertAt(index++, outer.clipBoard.get(i).copy());
            }
            outer.setModel(outer.getObjects());
        } catch (Exception e1) {
            ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e1);
        }
    }

}
