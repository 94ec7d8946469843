/*
 * Holds the shared state used while writing content to a PDFGraphics target: the target itself, a
 * generic-graphics wrapper built over it, the flat graphics state, content marks, and the text and
 * text-clip flags.
 */
package de.ralvimex.std.pdf.content.output;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.interpreter.PDFGenericGraphics;
import de.ralvimex.std.pdf.interpreter.PDFGenericToGraphics;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;

import java.util.Vector;

public class OutputContext {
    private PDFGraphics g;
    private PDFGenericGraphics gg;
    private boolean inText = false;
    private FlatGState gState;
    private Vector contentMarks;
    private boolean inTextClip;

    public OutputContext(PDFGraphics g) {
        super();
        this.g = g;
        PDFGenericToGraphics g2g = new PDFGenericToGraphics(g);
        // Generic output first passes through ResourceUnresolver, then PDFGenericToGraphics, which
        // forwards it to g.
        gg = new ResourceUnresolver(g2g);
    }

    public boolean isInText() {
        return inText;
    }

    public void setInText(boolean inText) throws PDFException {
        this.inText = inText;
        if (inText)
            g.beginText();
        else
            g.endText();
        // Resets the text matrix to a new CTM both on entering and on leaving text; gState stays
        // null until setGState is called, so setInText must come after it or this line throws
        // NullPointerException.
        getGState().setTextMatrix(new CTM());
    }

    public PDFGraphics getG() {
        return g;
    }

    public PDFGenericGraphics getGg() {
        return gg;
    }

    public FlatGState getGState() {
        return gState;
    }

    public void setGState(FlatGState state) {
        gState = state;
    }

    public Vector getContentMarks() {
        return contentMarks;
    }

    public void setContentMarks(Vector contentMarks) {
        this.contentMarks = contentMarks;
    }
    public boolean isInTextClip() {
        return inTextClip;
    }

    public void setInTextClip(boolean b) {
        inTextClip = b;
    }
}
