package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFInvalidObjectException;

/**
 * This is the base class for function defines by a PDF dictionary. The function types 2 and 3 are dictionary based functions.
 * 
 * This base class takes care of the strange heritance.
 */
public abstract class PDFDictionaryFunction extends PDFDictionary
            implements PDFFunction {

    /**
     * Constructor turning a PDF dictionary into a PDFDictionaryFunction
     * 
     * @param d Dictionary as base.
     * @throws PDFInvalidObjectException thrown if the dictionary has no valid Domain
     */
    public PDFDictionaryFunction(final PDFDictionary d)
        throws PDFInvalidObjectException {
        super(d);
        // Called only to validate. It throws if Domain is missing or has the wrong type, so the
        // result is deliberately dropped.
        getDomain();
    }

    /**
     * Constructor constructing a function with a default domain of [0 1] for every input.
     * 
     * @param domainOrder order of the domain.
     */
    protected PDFDictionaryFunction(final int domainOrder) {
        // Two entries per input, each pair is [0 1]. For example, domainOrder 2 gives [0 1 0 1].
        final PDFArray domain = new PDFArray(2 * domainOrder);
        for (int i = 0; i < domainOrder; i++) {
            domain.put(PDFInteger.ZERO);
            domain.put(PDFInteger.ONE);
        }
        put(PDFName.DOMAIN, domain);
    }

    @Override
    public PDFRange getDomain() throws PDFInvalidObjectException {
        final PDFObject obj = get(PDFName.DOMAIN);
        // Domain may be stored as a plain array or as an already wrapped PDFRange. An absent key
        // or any other type is an error, because Domain is required.
        if (obj == null || !(obj instanceof PDFArray || obj instanceof PDFRange)) {
            throw err("Function requires the key Domain");
        }
        if (obj instanceof PDFRange) {
            return (PDFRange) obj;
        }
        // A new PDFRange wraps the array on every call and is not stored back into the dictionary.
        return new PDFRange((PDFArray) obj);
    }

    /**
     * {@inheritDoc}
     * 
     * @return <code>null</code>, if no range could be found.
     */
    public PDFRange getRange() throws PDFInvalidObjectException {
        final PDFObject obj = get(PDFName.RANGE);
        if (obj == null || !(obj instanceof PDFArray || obj instanceof PDFRange)) {
            // Range is optional for these function types, so absence is reported as null instead
            // of an error.
            return null;
        }
        if (obj instanceof PDFRange) {
            return (PDFRange) obj;
        }
        return new PDFRange((PDFArray) obj);
    }

    /**
     * {@inheritDoc}
     * 
     */
    public int getDomainOrder() throws PDFInvalidObjectException {
        // Each input has a min and a max entry. For example, [0 1 0 1] has size 4, which gives 2
        // inputs.
        return getDomain().size() / 2;
    }

    /**
     * {@inheritDoc}
     * 
     */
    public int getRangeOrder() throws PDFInvalidObjectException {
        // Each output has a min and a max entry, so the order is half the Range size.
        return getRange().size() / 2;
    }

    /**
     * {@inheritDoc}
     * 
     */
    public FunctionType getFunctionType() throws PDFInvalidObjectException {
        final PDFObject obj = get(PDFName.FUNCTIONTYPE);
        if (!FunctionType.isInstance(obj)) {
            throw err("Function requires the key FunctionType");
        }
        return FunctionType.getInstance(obj);
    }

    /**
     * checks domain
     * 
     * @param arg Array to check domain
     * @return <code>arg</code> if domain is okay.
     * @throws PDFInvalidObjectException thrown if domain is not valid
     */
    protected PDFArray checkDomain(final PDFArray arg) throws PDFInvalidObjectException {
        // Uses the same static check as stream-based functions, so both kinds validate inputs
        // identically.
        return PDFStreamFunction.checkDomain(getDomain(), arg);
    }

    /**
     * checks range.
     * 
     * @param arg Array to check range
     * @return <code>arg</code> if range is valid.
     * @throws PDFInvalidObjectException thrown if range is not valid
     */
    protected PDFArray checkRange(final PDFArray arg) throws PDFInvalidObjectException {
        final PDFRange range = getRange();
        // Without a Range the output is not restricted and is returned as it is.
        if (range == null) {
            return arg;
        }
        return PDFStreamFunction.checkRange(range, arg);
    }

    /**
     * 
     * {@inheritDoc}
     */
    public abstract PDFArray getValue(final PDFArray args) throws PDFInvalidObjectException;

    //----------------------------------------------------------------------
    //                 Instance and factory stuff
    //----------------------------------------------------------------------

    /**
     * Tells the caller, if the object provided can be casted to subclass of Function represented by a dictionary.
     * 
     * @param object PDF object which is tested.
     * @return <code>true</code> if <code>obj</code> can be casted to PDFFunciton
     */
    public static boolean isInstance(final PDFObject object) {
        if (!(object instanceof PDFDictionary)) {
            return false;
        }
        final PDFAbstractDictionary dict = (PDFAbstractDictionary) object;

        final PDFObject functionType = dict.get(PDFName.FUNCTIONTYPE);
        if (!FunctionType.isInstance(functionType)) {
            return false;
        }

        final FunctionType ft = FunctionType.getInstance(functionType);
        // Only types 2 and 3 are dictionary-based. Any other valid FunctionType makes this return
        // false.
        if (ft != FunctionType.ExponentialInterpolationFunction 
                && ft != FunctionType.StitchingFunction) {
            return false;
        }
        return true;
    }

    /**
     * Returns a PDFFunction instance of a dictionary based function.
     * 
     * @param object object that has to be casted.
     * @return function instance
     * @throws PDFInvalidObjectException thrown, if function could not be casted
     */
    public static PDFDictionaryFunction getInstance(final PDFObject object) throws PDFInvalidObjectException {
        // The cast fails for anything that is not a PDFDictionary, so callers should test
        // isInstance first.
        return getFromDictionary((PDFDictionary) object);
    }

    /**
     * Returns a PDFFunction instance of a dictionary based function.
     * 
     * @param dict dictionary that has to be casted.
     * @return function instance
     * @throws PDFInvalidObjectException thrown, if function could not be casted
     */
    public static PDFDictionaryFunction getFromDictionary(final PDFDictionary dict) throws PDFInvalidObjectException {
        // Same test as isInstance, but an invalid FunctionType is reported through the
        // dictionary's err.
        final PDFObject functionType = dict.get(PDFName.FUNCTIONTYPE);
        if (!FunctionType.isInstance(functionType)) {
            throw dict.err("Function requires the key FunctionType");
        }
        final FunctionType ft = FunctionType.getInstance(functionType);
        if (ft == FunctionType.ExponentialInterpolationFunction) {
            return new PDFFunctionType2(dict);
        } else if (ft == FunctionType.StitchingFunction) {
            return new PDFFunctionType3(dict);
        }
        // Reached for any valid FunctionType other than 2 or 3.
        throw dict.err("This Function type is not supported: " + ft.getName());
    }
}
