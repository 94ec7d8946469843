package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;

/**
 * Class to handle a PDFFunctionType2.
 */
public class PDFFunctionType2 extends PDFDictionaryFunction {


    public PDFFunctionType2(PDFDictionary dict) throws PDFInvalidObjectException {
        super(dict);
        // The result is discarded. Construction fails when N is missing or not a number.
        getN();
    }

    public PDFFunctionType2(int exponent) throws PDFInvalidObjectException {
        // N is the given exponent. With the defaults [0] and [1] that C0 and C1 take on first read,
        // this gives f(x) = x^N.
        super(1);
        put(PDFName.FUNCTIONTYPE, PDFInteger.TWO);
        put(N, PDFReal.getInstance(exponent));
    }

    /**
     * With N = 1 this is a straight line from c0 at 0 to c1 at 1.
     */
    public PDFFunctionType2(int exponent, PDFArray c0, PDFArray c1) throws PDFInvalidObjectException {
        super(1);
        put(PDFName.FUNCTIONTYPE, PDFInteger.TWO);
        put(N, PDFReal.getInstance(exponent));

        put(C0, c0);
        put(C1, c1);
    }

    /**
     * clone.
     * 
     * @return A clone of this object
     */
    public Object clone() throws CloneNotSupportedException {
        try {
            return new PDFFunctionType2(this);
        } catch (PDFException e) {
            throw new RuntimeException("PDFException during cloning:" + e);
        }
    }


    private static final PDFName N = new PDFName("N");

    private static final PDFName C0 = new PDFName("C0");

    private static final PDFName C1 = new PDFName("C1");

    /**
     * Exponent
     * 
     * @return Value in function of N in x^N
     * @throws PDFInvalidObjectException
     */
    public PDFNumber getN() throws PDFInvalidObjectException {
        PDFObject n = get(N);
        if (n == null || !(n instanceof PDFNumber))
            throw err("Required key N missing in PDFFunctionType2"); else
            return (PDFNumber) n;
    }

    public int getRangeOrder() {
        // The output count is the size of C0. Reading it may store the default [0].
        return getC0().size();
    }

    /**
     * Set N
     * 
     * @param v values
     */
    public void setN(PDFNumber v) {
        put(N, v);
    }


    /**
     * arrays defining the result for function(0) and function(1)
     * 
     * @return PDFArray with value
     */
    public PDFArray getC0() {
        PDFObject c0 = get(C0);
        // A missing or non-array C0 defaults to [0] and is written back. C1 likewise defaults to
        // [1].
        if (c0 == null || !(c0 instanceof PDFArray)) {
            c0 = new PDFArray(1);
            ((PDFArray) c0).put(PDFReal.ZERO);
            setC0((PDFArray) c0);
        }
        return (PDFArray) c0;
    }

    /**
     * set C0
     * 
     * @param v values to set
     */
    public void setC0(PDFArray v) {
        put(C0, v);
    }

    /**
     * arrays defining the result for function(0) and function(1)
     * 
     * @return PDFArray with value
     */

    public PDFArray getC1() {
        PDFObject c1 = get(C1);
        if (c1 == null || !(c1 instanceof PDFArray)) {
            c1 = new PDFArray(1);
            ((PDFArray) c1).put(PDFReal.ONE);
            setC1((PDFArray) c1);
        }
        return (PDFArray) c1;
    }

    /**
     * set C1
     * 
     * @param v values to set
     */
    public void setC1(PDFArray v) {
        put(C1, v);
    }

    /**
     * return result of the function for arg coordinates of type PDFArray in the domain.
     * <P>
     * For each argument x the values C0 + x^N * (C1 - C0) are appended to the result.
     * </P>
     * 
     * @param arg A Array containing all arguments
     * @return The result of the function given in inputParameters <STRONG> arg </STRONG> within the
     *         result-range
     * @throws PDFInvalidObjectException if PDF is not Valid
     */
    public PDFArray getValue(PDFArray arg) throws PDFInvalidObjectException {
        arg = checkDomain(arg);
        PDFArray c0, c1;
        double x_i, n;
        PDFArray result;
        int i, j;
        c0 = getC0();
        c1 = getC1();

        n = getN().getDouble();
        // Every argument contributes all outputs, so the result has arg.size() * c0.size()
        // entries.
        result = new PDFArray(arg.size() * c0.size());

        for (i = 0; i < arg.size(); i++) {
            for (j = 0; j < c0.size(); j++) {
                double y = ((PDFNumber) c0.get(j)).getDouble();
                x_i = ((PDFNumber) arg.get(i)).getDouble();
                // With C0 [0 0], C1 [1 0.5], N 2 and x 0.5 the result is [0.25 0.125]. Math.pow
                // returns NaN for a negative x with a fractional N.
                y = y + Math.pow(x_i, n) * (((PDFNumber) c1.get(j)).getDouble() - ((PDFNumber) c0.get(j)).getDouble());

                result.put(PDFReal.getInstance(y));
            }
        }
        return checkRange(result);
    }
}
