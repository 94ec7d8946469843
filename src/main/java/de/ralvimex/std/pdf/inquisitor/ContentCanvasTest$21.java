/*
 * Drags the selected objects. mousePressed records the press point in world coordinates through
 * cc.viewToWorld. mouseReleased concatenates a translation by the release point minus the press
 * point into each selected object's graphics state. The selection is saved before setModel and
 * applied again after it.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.graphicobjects.PDFPoint;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ContentCanvasTest$21
        extends MouseAdapter {

    /**
     * Written by mousePressed and read by mouseReleased, so a press on this listener must come
     * before the release.
     */
    Point startPoint;
    private final ContentCanvasTest outer;

    ContentCanvasTest$21(final ContentCanvasTest outer) {
        this.outer = outer;
    }

    public void mousePressed(final MouseEvent e) {
        startPoint = outer.cc.viewToWorld(e.getPoint());
    }

    public void mouseReleased(final MouseEvent e) {
        int[] indices = outer.list.getSelectedIndices();

        //  move all selected blocks by this displacement

        Point endPoint = outer.cc.viewToWorld(e.getPoint());
        CTM ctm = new CTM();
        // Example: a press at (10,20) and a release at (40,5) in world coordinates give a
        // translation of (30,-15).
        ctm.translate(new PDFPoint(endPoint.getX() - startPoint.getX(), endPoint.getY() - startPoint.getY()));

        for (int i = indices.length - 1; i >= 0; i--) {
            outer.getObjects().get(indices[i]).getGState().concat(ctm);
        }
        outer.setModel(outer.getObjects());

        //  restore selection

        outer.list.setSelectedIndices(indices);
    }

}
