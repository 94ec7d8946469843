package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.objects.PDFRectangle;

import java.awt.Color;
import java.awt.Point;

import javax.swing.JComponent;

/**
 * 
 * Diese Komponente dient als Canvas zum Darstellen von 
 * <code>PDFObject</code>s auf dem Bildschirm.
 * 
 */
public class ContentCanvas extends JComponent {
    /**
     * Die Routine zum Rendern der Objektliste.
     */
    protected ContentPainter cp;
    
    /**
     * Die darzustellende Objektliste.
     */
    private ContentObjectSequence objects;
    
    /**
     * Konstruktor mit initialer Objektliste.
     */
    public ContentCanvas(ContentObjectSequence objects) {
        // The painter is installed as UI delegate and kept in cp before setObjects runs, because
        // the accessors below delegate to cp.
        this.setUI(this.cp = new ContentPainter());
        this.setObjects(objects);
        this.setBackground(Color.WHITE);
    }
    
    /**
     * Diese Methode liefert die darzustellenden Objekte der Komponente zurueck.
     */
    public ContentObjectSequence getObjects() {
        return this.objects;
    }
    
    /**
     * Diese Methode liefert das Boundingbox der Komponente zurueck.
     */
    public PDFRectangle getBoundingBox() {
        return this.cp.getBoundingBox();
    }
    
    /**
     * Diese Methode liefert die Textdebug-Einstellung der Komponente zurück.
     */
    public boolean isTextDebug() {
        return this.cp.isTextDebug();
    }
    
    /**
     * Diese Methode setzt die Boundingbox, in die hineingezeichnet wird.
     */
    public void setBoundingBox(PDFRectangle boundingBox) {
        // Setters store state in the painter and then request a repaint so the change becomes
        // visible.
        this.cp.setBoundingBox(boundingBox);
        this.repaint();
    }

    /**
     * Diese Methode schaltet den textDebug-Modus ein oder aus.
     */    
    public void setTextDebug(boolean textDebug) {
        this.cp.setTextDebug(textDebug);
        this.repaint();
    }
    
    /**
     * Diese Methode setzt die darzustellenden Objekte der Komponente.
     */
    public void setObjects(ContentObjectSequence objects) {
        // Only the reference is stored; the painter draws whatever sequence is current at repaint
        // time.
        this.objects = objects;
        this.repaint();
    }
    
    /**
     * Diese Methode liefert das Zeichenrechteck, in das hineingezeichnet wird.
     */
    public PDFRectangle getViewRectangle() {
        return this.cp.getViewRectangle();
    }
    
    /**
     * Diese Methode setzt das Zeichenrechteck, in das hineingezeichnet wird.
     */
    public void setViewRectangle(PDFRectangle viewRectangle) {
        this.cp.setViewRectangle(viewRectangle);
        this.repaint();
    }
    
    /**
     * Diese Methode mappt die uebergebenen Bildschirmkoordinaten
     * in Weltkoordinaten.
     */
    public Point viewToWorld(Point in) {
        // The coordinate mapping lives in the painter; the canvas keeps none of its own.
        return this.cp.viewToWorld(in);
    }

    /**
     * Diese Methode mappt die uebergebenen Weltkoordinaten
     * in Bildschirmkoordinaten.
     */
    public Point worldToView(Point in) {
        // Inverse direction of viewToWorld, also delegated to the painter.
        return this.cp.worldToView(in);
    }
}
