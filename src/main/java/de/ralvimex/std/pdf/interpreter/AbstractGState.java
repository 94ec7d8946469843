package de.ralvimex.std.pdf.interpreter;

import de.ralvimex.std.pdf.PDFException;

/**
 * Abstract class for Graphics State Objects
 *
 * A graphics state parameter can be copied. At some point, all of the parameter
 * are available as statements in a stream. Therefore, this class
 * provides a hook "void setInGraphics (PDFGraphics)" where all parameter
 * can be added in statements in the graphics object. That way, a graphics state
 * can be written into a page description stream.
 */
public abstract class AbstractGState {
    /**
     * Appends the operators needed to set the State in an new
     * Graphics object
     */
    public abstract void setInGraphics(PDFGraphics g) throws PDFException;

    /**
     * The result is what GStack.saveGState pushes, and the entry below it is what a later restore
     * brings back, so a copy must not share anything the caller later changes in place.
     */
    public abstract AbstractGState copyGState();
}
