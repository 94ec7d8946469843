package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;

/**
 * PDFStreamFunction defines common methods to be used by functions represented
 * by a PDFStream.
 * 
 */
public abstract class PDFStreamFunction extends PDFStream implements
        PDFFunction {
    /**
     * Domain and Range hold two bounds per value, lower then upper.
     */
    public final static PDFName KEY_Domain = new PDFName("Domain");
    public final static PDFName KEY_Range = new PDFName("Range");
    /**
     * The Function typevalue.
     */
    public final static PDFName KEY_FunctionType = new PDFName("FunctionType");

    /**
     * Constructor.
     * 
     * @param stream
     *            the stream to represent the Generic function.
     * @throws PDFInvalidObjectException
     *             if some object in the stream-dictionary is not valid.
     */
    public PDFStreamFunction(PDFStream stream) throws PDFInvalidObjectException,
            PDFIOException {
        // The stream is decoded before the function is built. Domain and Range are then read once,
        // so a missing or malformed entry fails here and not at first evaluation.
        super(stream.decode(false));
        getDomain();
        getRange();
    }

    /**
     * Reads neither Domain nor Range. Any problem with them shows up on first use.
     */
    public PDFStreamFunction(byte[] data) {
        super(data);
    }

    /**
     * Returns the Functions Domain.
     * 
     * @return the Functions Domain.
     * @throws PDFInvalidObjectException
     *             if the Domain is missing or not correct.
     */
    public PDFRange getDomain() throws PDFInvalidObjectException {
        // Accepts a stored PDFRange as is. A plain PDFArray is wrapped in a new PDFRange on every
        // call.
        PDFObject obj = getStreamDictionary().get(KEY_Domain);
        if (obj == null
                || (!(obj instanceof PDFArray) && !(obj instanceof PDFRange)))
            throw err("Function requires the key Domain");

        if (obj instanceof PDFRange)
            return (PDFRange) obj;
        return new PDFRange((PDFArray) obj);
    }

    /**
     * Returns the Functions Range.
     * 
     * @return the Functions Range.
     * @throws PDFInvalidObjectException
     *             if the Range is missing or not correct.
     */
    public PDFRange getRange() throws PDFInvalidObjectException {
        // A missing Range throws. An array is wrapped in a new PDFRange on every call.
        PDFObject obj = getStreamDictionary().get(KEY_Range);
        if (obj == null
                || (!(obj instanceof PDFArray) && !(obj instanceof PDFArray)))
            throw err("Function requires the key Range");

        if (obj instanceof PDFRange)
            return (PDFRange) obj;
        return new PDFRange((PDFArray) obj);
    }

    /**
     * Returns the Functions domain order. (How much values this function needs
     * to be applied to).
     * 
     * @return the Domain Order.
     * @throws PDFInvalidObjectException
     *             if the Domain is missing or not correct.
     */
    public int getDomainOrder() throws PDFInvalidObjectException {
        // Two bounds per input: Domain [0 1 0 1] has size 4, giving order 2. Integer division
        // drops an odd trailing entry, so size 5 also gives 2.
        return getDomain().size() / 2;
    }

    /**
     * Returns the Functions range order. (How much values this function
     * delivers after applying).
     * 
     * @return the Range Order.
     * @throws PDFInvalidObjectException
     *             if the Range is missing or not correct.
     */
    public int getRangeOrder() throws PDFInvalidObjectException {
        // Two bounds per output: Range [0 1 0 1 0 1] has size 6, giving order 3.
        return getRange().size() / 2;
    }

    /**
     * The functionType of this instance.
     * 
     * @return the FunctionType.
     * @throws PDFInvalidObjectException
     *             if the PDFObject representing the FunctionType is not
     *             correct.
     */
    public FunctionType getFunctionType() throws PDFInvalidObjectException {
        PDFObject obj = get(PDFName.FUNCTIONTYPE);
        if (!FunctionType.isInstance(obj))
            throw err("Function requires the key FunctionType");
        return FunctionType.getInstance(obj);
    }

    /**
     * Calculates the result of this functions based on arg. The implementing
     * functions must check the correctness of arg.
     * 
     * @param arg
     *            the input argument. The elements of this array are of type
     *            PDFNumber.
     * @return the result of this function applied on arg.
     */
    public abstract PDFArray getValue(PDFArray arg)
            throws PDFInvalidObjectException;

    /**
     * Clips the given Argument to this functions Domain.
     * 
     * @param arg
     *            the Argument to check.
     * @return arg with its values clipped to the Domain.
     * @throws PDFInvalidObjectException
     *             if the given Argument does not match this functions Domain.
     */
    protected PDFArray checkDomain(PDFArray arg)
            throws PDFInvalidObjectException {
        return checkDomain(getDomain(), arg);
    }

    /**
     * Static implementation of checkDomain. Each value of arg is clipped to the
     * lower and upper limit of the corresponding domain interval.
     * 
     * @param domain
     *            the domain to clip to.
     * @param arg
     *            the Argument array of PDFNumbers; it is modified in place.
     * @return arg with its values clipped to the domain.
     * @throws PDFInvalidObjectException
     *             if the size of arg does not match the domain.
     */
    protected static PDFArray checkDomain(PDFRange domain, PDFArray arg)
            throws PDFInvalidObjectException {
        // The argument count must be exactly half the domain size. A domain of 4 entries needs 2
        // arguments.
        if (arg.size() * 2 != domain.size())
            throw domain.err("Function Argument does not match domain");
        // Elements must be PDFNumber, or the cast throws. An out-of-bounds value is replaced by
        // the bound object itself: with domain [0 1], 1.5 becomes 1 and -0.2 becomes 0.
        for (int i = 0; i < arg.size(); i++) {
            if (((PDFNumber) arg.get(i)).getDouble() < domain.getLowerLimit(i)
                    .getDouble())
                arg.replace(i, domain.getLowerLimit(i));
            if (((PDFNumber) arg.get(i)).getDouble() > domain.getUpperLimit(i)
                    .getDouble())
                arg.replace(i, domain.getUpperLimit(i));
        }
        // The same array is returned after being changed in place, so every holder of it sees the
        // clipped values.
        return arg;
    }

    /**
     * Clips the given result to this functions Range.
     * 
     * @param arg
     *            the result to check.
     * @return arg with its values clipped to the Range.
     * @throws PDFInvalidObjectException
     *             if the given result does not match this functions Range.
     */
    protected PDFArray checkRange(PDFArray arg)
            throws PDFInvalidObjectException {
        return checkRange(getRange(), arg);
    }

    /**
     * Static implementation of checkRange. Each value of arg is clipped to the
     * lower and upper limit of the corresponding range interval.
     * 
     * @param range
     *            the range to clip to.
     * @param arg
     *            the function result of PDFNumbers; it is modified in place.
     * @return arg with its values clipped to the range.
     * @throws PDFInvalidObjectException
     *             if the size of arg does not match the range.
     */
    protected static PDFArray checkRange(PDFRange range, PDFArray arg)
            throws PDFInvalidObjectException {
        // The result count must be exactly half the range size. A range of 6 entries needs 3
        // results.
        if (arg.size() * 2 != range.size())
            throw range.err("Function result does not match range");
        // Clipping works as in checkDomain: values outside [lower, upper] are replaced in place by
        // the bound object.
        for (int i = 0; i < arg.size(); i++) {
            if (((PDFNumber) arg.get(i)).getDouble() < range.getLowerLimit(i)
                    .getDouble())
                arg.replace(i, range.getLowerLimit(i));
            if (((PDFNumber) arg.get(i)).getDouble() > range.getUpperLimit(i)
                    .getDouble())
                arg.replace(i, range.getUpperLimit(i));
        }
        return arg;
    }

    /**
     * Only streams whose FunctionType is sampled or PostScript calculator qualify. All other
     * objects return false.
     */
    public static boolean isInstance(PDFObject object) {
        if (!(object instanceof PDFStream))
            return false;
        PDFAbstractDictionary dict = (PDFAbstractDictionary) object;
        PDFObject functionType = dict.get(PDFName.FUNCTIONTYPE);
        if (!FunctionType.isInstance(functionType))
            return false;
        FunctionType ft = FunctionType.getInstance(functionType);
        if (ft != FunctionType.SampledFunction
                && ft != FunctionType.PostScriptCalculatorFunction)
            return false;
        return true;
    }

    /**
     * The object must be a PDFStream. Anything else fails the cast with ClassCastException, not
     * PDFInvalidObjectException.
     */
    public static PDFStreamFunction getInstance(PDFObject object)
            throws PDFInvalidObjectException {
        return getFromStream((PDFStream) object);
    }

    /**
     * Chooses the subclass by FunctionType. A decode failure in the stream is rethrown as
     * PDFInvalidObjectException.
     */
    public static PDFStreamFunction getFromStream(PDFStream stream)
            throws PDFInvalidObjectException {
        PDFObject functionType = stream.get(KEY_FunctionType);
        if (!FunctionType.isInstance(functionType))
            throw stream.err("Function requires the key FunctionType");
        FunctionType ft = FunctionType.getInstance(functionType);
        try {
            if (ft == FunctionType.SampledFunction)
                return new PDFFunctionType0(stream);
            if (ft == FunctionType.PostScriptCalculatorFunction)
                return new PDFFunctionType4(stream);
        } catch (PDFIOException ioe) {
            throw stream.err("Can't decode function resource: "
                    + ioe.toString());
        }
        // Reached for any valid FunctionType other than sampled or PostScript calculator.
        throw stream.err("This Function type is not supported: " + ft);
    }
}
