/*
 * Holds a graphics state that consists of a transformation matrix only; copyGState duplicates it
 * through PDFMatrix.getInstance for the stack, and setInGraphics replays it as one cm on a target.
 */
package de.ralvimex.std.pdf.interpreter;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFMatrix;

public class CTMGraphicsState extends AbstractGState
{
    private PDFMatrix matrix;

    public CTMGraphicsState()
    {
        matrix=new PDFMatrix();
    }

    public CTMGraphicsState(PDFMatrix matrix)
    {
        this.matrix = PDFMatrix.getInstance(matrix);
    }

    public String toString()
    {
        return "CTMGraphicsState" +  matrix;
    }


    public void setInGraphics(PDFGraphics g)
    throws PDFException
    {
        // Emits the six entries a b c d e f in order as a single concat on the target.
        g.concat(matrix.getPDFNumber(0), matrix.getPDFNumber(1), matrix.getPDFNumber(2), matrix.getPDFNumber(3), matrix.getPDFNumber(4), matrix.getPDFNumber(5));
    }

    public AbstractGState copyGState()
    {
        return new CTMGraphicsState(matrix);
    }

    public void setMatrix(PDFMatrix matrix)
    {
        // Stores the given reference as is, unlike the constructor, which passes it through
        // PDFMatrix.getInstance.
        this.matrix = matrix;
    }

    public PDFMatrix getMatrix()
    {
        return matrix;
    }
}
