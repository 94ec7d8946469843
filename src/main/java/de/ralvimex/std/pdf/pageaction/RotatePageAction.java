package de.ralvimex.std.pdf.pageaction;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;

/**
 * Rotate a page in three possible ways. The rotation is stored in the Page.
 * 
 */
public class RotatePageAction extends PDFPageAction
{
    /**
     * Rotate the page 90 degrees clockwise
     */
    public final static int CLOCKWISE = 1;

    /**
     * Rotate the page 90 degrees counterclockwise(anticlockwise).
     */
    public final static int COUNTERCLOCKWISE = 2;

    /**
     * Rotate the page 180 degrees.
     */
    public final static int UPSIDEDOWN = 3;

    /**
     * The selected rotation.
     */
    int rotation = CLOCKWISE;

    /**
     * A constructor for RotatePageAction
     * 
     * @param rotation
     *            One of the three rotation constants.
     */
    public RotatePageAction(int rotation)
    {
        // Rejects anything but the three constants.
        if (rotation < CLOCKWISE || rotation > UPSIDEDOWN)
            throw new IllegalArgumentException("rotation out of range");

        this.rotation = rotation;
    }

    public String getName()
    {
        if (rotation == CLOCKWISE)
            return "rotate page clockwise";
        else if (rotation == UPSIDEDOWN)
            return "rotate page upsidedown";
        else
            return "rotate page counterclockwise";
    }

    public void processPage(PDF pdf, PDFPage page) throws PDFException
    {
        PDFObject rotateObj = page.getRotate();
        int rotate = 0;
        // A missing or non-numeric Rotate counts as 0.
        if (rotateObj instanceof PDFNumber) {
            rotate = (int) ((PDFNumber) rotateObj).getInt();
        }
        if (rotate % 90 != 0)
            throw page.err("Rotate is not multiple of 90");

        // Counterclockwise adds 270 instead of subtracting 90, so a non-negative rotation stays
        // non-negative. For example, 0 + 270 = 270 and 90 + 270 = 360, which becomes 0.
        if (rotation == CLOCKWISE)
            rotate += 90;
        else if (rotation == UPSIDEDOWN)
            rotate += 180;
        else if (rotation == COUNTERCLOCKWISE)
            rotate += 270;

        // Keeps the result within -359..359. It is 0..270 when the input was non-negative.
        rotate %= 360;
        page.setRotate(PDFInteger.getInstance(rotate));
    }
}
