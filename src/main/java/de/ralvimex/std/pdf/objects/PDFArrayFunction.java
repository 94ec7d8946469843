package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFInvalidObjectException;

/**
 * Array of functions whose outputs are concatenated. Each sub function gets the same input.
 */
public class PDFArrayFunction extends PDFArray implements PDFFunction {
	/**
	 * Create a new array function object based on the given parameter
	 */
	public PDFArrayFunction(PDFArray array) {
		super(array);
	}

	public static boolean isInstance(PDFObject object) {
		if (!(object instanceof PDFArray)) {
			return false;
		}
		PDFArray array = (PDFArray)object;
		// An empty array is rejected, since the domain is taken from the first element.
		if (array.size()==0) {
			return false;
		}
		for (int i=0;i<array.size();i++) {
			// Elements are resolved before testing, so references to functions are accepted.
			if (!PDFFunctionFactory.isInstance(array.get(i))) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Throws ClassCastException for a non array. Elements are copied into a new array rather than
	 * wrapped.
	 */
	public static PDFArrayFunction getInstance(PDFObject object) {
		return new PDFArrayFunction((PDFArray)object);
	}

	public PDFFunction getFunction(int i) throws PDFInvalidObjectException {
		return PDFFunctionFactory.createFunction(get(i));
	}
	
	public PDFRange getDomain() throws PDFInvalidObjectException {
		// All functions must have the same domain, which may only have one dimension
		return getFunction(0).getDomain();
	}

	/**
	 * Concatenates sub ranges in order. Ranges [0 1] and [0 1 0 1] give [0 1 0 1 0 1].
	 */
	public PDFRange getRange() throws PDFInvalidObjectException {
		// Collect ranges of the elements
		PDFArray ranges = new PDFArray();
		for (int i=0;i<size();i++) {
			PDFFunction function = getFunction(i);
			PDFRange range = function.getRange();
			// Append the range of the function to the ranges array
			for (int j=0;j<range.size();j++) {
				ranges.put(range.get(j));
			}
		}
		// Create an array range object
		return new PDFRange(ranges);
	}
	
	public int getDomainOrder() throws PDFInvalidObjectException {
		// A single input will always fan out to the individual functions
		return getFunction(0).getDomainOrder();
	}

	/**
	 * Sum of the sub function outputs. Orders 1 and 2 give 3.
	 */
	public int getRangeOrder() throws PDFInvalidObjectException {
		int rangeOrder = 0;
		
		for (int i=0;i<size();i++) {
			PDFFunction function = getFunction(i);
			rangeOrder += function.getRangeOrder();
		}
		
		return rangeOrder;
	}
	
	public FunctionType getFunctionType() throws PDFInvalidObjectException {
		return FunctionType.ArrayFunction;
	}

	/**
	 * Evaluate the function.
	 * @param arg an array of doubles correspoinding to the
	 *            domains size
	 * @return an array of doubles giving the result of applying
	 *         the function to the input in all the sub functions
	 */
	public PDFArray getValue(PDFArray arg) throws PDFInvalidObjectException {
		// Outputs are appended in element order, so result positions line up with getRange.
		PDFArray result = new PDFArray();
		for (int i=0;i<size();i++) {
			PDFFunction function = getFunction(i);
			PDFArray subResult = function.getValue(arg);
			for (int j=0;j<subResult.size();j++) {
				result.put(subResult.get(j));
			}
		}
		return result;
	}	

}
