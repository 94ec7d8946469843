/*
 * Evaluates a stitching function: the one-input domain is split into subdomains at the Bounds
 * values, and each argument is handed to one of the sub-functions in Functions. The constructor
 * calls the three getters, so a dictionary missing Functions, Bounds or Encode, or holding a
 * non-array there, fails when it is built rather than when it is evaluated. getFunctions replaces
 * each array entry in place with the object built by PDFFunctionFactory, so getValue and
 * getRangeOrder can cast entries to PDFFunction. getValue finds the subdomain, remaps x through
 * the matching Encode pair with interpolate, and passes the one-element result to the chosen
 * sub-function.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.Const;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;

/**
 * This class implements PDF-Function type 3.
 *
 * A stitching function
 */
public class PDFFunctionType3 extends PDFDictionaryFunction {

    private static final PDFName FUNCTIONS = new PDFName(
            "Functions"); //$NON-NLS-1$

    private static final PDFName BOUNDS = new PDFName("Bounds"); //$NON-NLS-1$

    public PDFFunctionType3(final PDFDictionary dict)
        throws PDFInvalidObjectException {
        super(dict);
        getFunctions();
        getBounds();
        getEncode();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            // Cloning goes through the dictionary constructor with this object, so the clone is
            // validated again; a PDFException becomes an unchecked RuntimeException because clone
            // cannot declare it.
            return new PDFFunctionType3(this);
        } catch (final PDFException e) {
            throw new RuntimeException("PDFException during cloning:" + e); //$NON-NLS-1$
        }
    }

    @Override
    public int getRangeOrder()
        throws PDFInvalidObjectException {
        // The output order is taken from the first entry of Functions.
        final PDFFunction f = (PDFFunction) getFunctions().get(0);
        return f.getRangeOrder();
    }

    public PDFArray getFunctions()
        throws PDFInvalidObjectException {
        final PDFObject functions = super.get(FUNCTIONS);
        if (functions == null || (!(functions instanceof PDFArray))) {
            throw err("Required key Functions missing in PDFFunctionType3"); //$NON-NLS-1$
        }
        final PDFArray fa = (PDFArray) functions;
        for (int i = 0; i < fa.size(); i++) {
            // Every call passes each entry through the factory again, so each getValue and
            // getRangeOrder call repeats this conversion.
            fa.replace(i, (PDFObject) PDFFunctionFactory.createFunction(fa.get(i)));
        }
        return fa;
    }

    public void setFunctions(final PDFArray v) {
        super.put(FUNCTIONS, v);
    }

    public PDFArray getBounds()
        throws PDFInvalidObjectException {
        final PDFObject bounds = super.get(BOUNDS);
        if (bounds == null || (!(bounds instanceof PDFArray))) {
            throw err("Required key Bounds missing in PDFFunctionType3"); //$NON-NLS-1$
        }
        return (PDFArray) bounds;
    }

    public void setBounds(final PDFArray v) {
        super.put(BOUNDS, v);
    }

    public PDFRange getEncode()
        throws PDFInvalidObjectException {
        PDFObject encode = super.get(Const.ENCODE);
        if (encode == null || (!(encode instanceof PDFArray))) {
            throw err("Required key Encode missing in PDFFunctionType3"); //$NON-NLS-1$
        }
        // A plain array is wrapped in a new PDFRange on each call; the wrapper is not stored back,
        // so the dictionary keeps the original array.
        if (!(encode instanceof PDFRange)) {
            encode = new PDFRange((PDFArray) encode);
        }
        return (PDFRange) encode;
    }

    public void setEncode(final PDFRange v) {
        super.put(Const.ENCODE, v);
    }

    //////////////////// getValue calculates the value(s)

    /**
     * Linearly maps x from [x_min, x_max] to [y_min, y_max]; returns y_min
     * for an empty input interval.
     */
    private static double interpolate(final double x, final double x_min,
        final double x_max, final double y_min, final double y_max) {
        // A zero-width subdomain, for example a Bound equal to the domain's lower limit, yields
        // the Encode lower value instead of dividing by zero.
        if ((x_max - x_min) == 0) {
            return y_min;
        }
        // Example: x = 0.75 in subdomain [0.5, 1] with Encode pair [1, 0] gives 0.25 * (-1 / 0.5)
        // + 1 = 0.5.
        return (x - x_min)
             * ((y_max - y_min) / (x_max - x_min)) + y_min;
    }
    
    /**
     * Output of the function for some argument. Argument should be an array of
     * a PDFNumbers corresponding to the needed Arguments.
     */
    @Override
    public PDFArray getValue(PDFArray arg)
        throws PDFInvalidObjectException {
        arg = checkDomain(arg);
        final PDFNumber xi = (PDFNumber) arg.get(0);
        final double x = xi.getDouble();
        final PDFArray fs = getFunctions();
        final PDFArray bounds = getBounds();
        final PDFRange encode = getEncode();
        final PDFRange domain = getDomain();
        PDFFunction f = null;
        int j = 0;
        double b_low;
        double b_high;
        // With no Bounds, a single function covers the whole domain and j stays 0, so the first
        // Encode pair is used.
        if (bounds.size() == 0) {
            f = (PDFFunction) fs.get(0);
            b_low = domain.getLowerLimit(0).getDouble();
            b_high = domain.getUpperLimit(0).getDouble();
        } else {
            // find the subdomain containing x
            for (; j < bounds.size()
                 && (((PDFNumber) bounds.get(j)).getDouble() < x); j++) {
            }
            // The search stops at the first bound not below x, so a value equal to a bound belongs
            // to the lower subdomain: with Bounds [0.5], x = 0.5 gives j = 0 and x = 0.7 gives j =
            // 1.
            f = (PDFFunction) fs.get(j);
            if (j == 0) {
                b_low = domain.getLowerLimit(0).getDouble();
                b_high = ((PDFNumber) bounds.get(0)).getDouble();
            } else if (j >= bounds.size()) {
                b_low = ((PDFNumber) bounds.get(j - 1)).getDouble();
                b_high = domain.getUpperLimit(0).getDouble();
            } else {
                b_low = ((PDFNumber) bounds.get(j - 1)).getDouble();
                b_high = ((PDFNumber) bounds.get(j)).getDouble();
            }
        }
        // Encode pair j matches function j, so Encode needs at least as many pairs as there are
        // functions.
        final double x_n = interpolate(x, b_low, b_high, encode
                .getLowerLimit(j).getDouble(), encode.getUpperLimit(j)
                .getDouble());
        // Each sub-function receives a single input, the remapped x.
        final PDFArray newarg = new PDFArray(1);
        newarg.put(PDFReal.getInstance(x_n));
        return checkRange(f.getValue(newarg));
    }
}
