/*
 * Removes the selected objects from outer.getObjects() and then rebuilds the list model through
 * setModel.
 */
package de.ralvimex.std.pdf.inquisitor;

class ContentCanvasTest$6
        extends ContentCanvasTest.ContentCanvasAction {

    private final ContentCanvasTest outer;

    ContentCanvasTest$6(final ContentCanvasTest outer, final String name) {
        outer.super(name);
        this.outer = outer;
    }

    //  delete the selected objects

    public void exec()
            throws Exception {
        int[] indices = outer.list.getSelectedIndices();
        // Removal goes from the highest index down because indices are ascending, so earlier
        // removals never shift later ones; going forward through [1,3] would delete 1 and then the
        // former 4.
        for (int i = indices.length - 1; i >= 0; i--) {
            outer.getObjects().remove(indices[i]);
        }
        outer.setModel(outer.getObjects());
    }

}
