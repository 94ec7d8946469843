/*
 * Declares a drawing interface for producing PDF page content, grouped into graphics state and
 * save/restore, text, XObjects, fill and stroke colors and color spaces, path painting, rectangles
 * and coordinate transforms. Every method except textWidth declares PDFIOException, and many also
 * declare PDFInvalidObjectException.
 */
package de.ralvimex.std.pdf;

import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFFont;
import de.ralvimex.std.pdf.objects.PDFGState;
import de.ralvimex.std.pdf.objects.PDFXObject;

public interface PDFGraphics {
    public void setGState(PDFGState state) throws PDFInvalidObjectException, PDFIOException;

    public void beginText() throws PDFIOException;
    public void endText() throws PDFIOException;
    public void setFont(double size,PDFFont font) throws PDFInvalidObjectException, PDFIOException;
    public void setTextPosition(double x,double y) throws PDFInvalidObjectException, PDFIOException;
    /**
     * The only method that returns a value; it declares the broader PDFException instead of the IO
     * and invalid-object pair.
     */
    public double textWidth(String text) throws PDFException;
    public void showText(String text) throws PDFInvalidObjectException, PDFIOException;

    public void setXObject(PDFXObject xobject) throws PDFInvalidObjectException, PDFIOException;

    public void setColorSpace(PDFColorSpace colorSpace) throws PDFInvalidObjectException, PDFIOException;
    public void setStrokingColorSpace(PDFColorSpace strokeSpace) throws PDFInvalidObjectException, PDFIOException;
    public void setColor(PDFArray values) throws PDFInvalidObjectException, PDFIOException;
    public void setStrokingColor(PDFArray strokingColor) throws PDFInvalidObjectException, PDFIOException;

    public void gsave() throws PDFIOException;
    public void grestore() throws PDFIOException;

    public void fill() throws PDFIOException;
    public void eofill() throws PDFIOException;
    public void stroke() throws PDFIOException;
    public void strokeAndFill() throws PDFIOException;


    /**
     * The rectangle comes as a PDFArray rather than separate numbers, so its layout is set by the
     * implementation.
     */
    public void rectangle(PDFArray rect) throws PDFIOException, PDFInvalidObjectException;

    public void translate(double x,double y) throws PDFIOException;
    public void scale(double x,double y) throws PDFIOException;
    public void rotate(double x) throws PDFIOException;
    /**
     * The matrix is a plain double array; this interface fixes no length for it.
     */
    public void setMatrix(double[] mat) throws PDFIOException;
}
