/*
 * Checks that the PDF function built from a DiscreteTransferFunction stays at full value where the
 * spline through its points would rise above 1.
 */
package de.ralvimex.std.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFNumber;

import org.junit.jupiter.api.Test;

class DiscreteTransferFunctionTest {

    @Test
    void aSplineRisingIntoAFlatTopStaysFullInItsPDFFunction() throws Exception {
        // the spline overshoots 1 between 0.6 and 1
        DiscreteTransferFunction f = new DiscreteTransferFunction(new double[] {0, 0.5, 0.6, 1}, new double[] {0, 0.9, 1, 1});
        // 187/255 is about 0.733, inside the interval from 0.6 to 1 where the points are flat at
        // 1, so the output must be 1 within 0.01.
        PDFArray out = f.asPDFFunction().getValue(new PDFArray(new double[] {187 / 255.0}));
        assertEquals(1.0, ((PDFNumber) out.get(0)).getDouble(), 0.01);
    }
}
