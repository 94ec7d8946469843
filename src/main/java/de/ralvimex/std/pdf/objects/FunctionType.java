package de.ralvimex.std.pdf.objects;

import java.util.Enumeration;
import java.util.Vector;

// *** Contains all possible values for setting the FunctionType field
public class FunctionType extends PDFNumberEnum {
	// Internal vector used to store all possible instances of this class
	private static Vector vector = new Vector();

	// *** Instances of class

	// A sampled function represents samples in a table of m input and n output dimensions
	// which are then interpolated to form a mathematical approximation of the function
	public static final FunctionType SampledFunction = new FunctionType(0,
			"SampledFunction");

	/**
	 * The constructor registers each constant in vector, in declaration order. The vector has to
	 * be declared above the first constant, or it is still null when these constructors run.
	 */
	public static final FunctionType ArrayFunction = new FunctionType(1,
			"ArrayFunction");

	// Exponential interpolation of one input value
	public static final FunctionType ExponentialInterpolationFunction = new FunctionType(
			2, "ExponentialInterpolationFunction");

	// defines a stitching of the subdomains of several one input functions
	// to produce a single new one input function
	public static final FunctionType StitchingFunction = new FunctionType(3,
			"StitchingFunction");

	public static final FunctionType PostScriptCalculatorFunction = new FunctionType(
			4, "PostScriptCalculatorFunction");

	public static final FunctionType InternalCMMFunction = new FunctionType(5,
			"InternalCMMFunction");

	// Private constructor to prevent instantiation of objects from outside the class
	private FunctionType(int value, String legalName) {
		// Call superconstructor
		super(value, legalName);
		// Add new object into the vector
		vector.addElement(this);
	}

	/**
	 * Check, if an object is any possible instance of this enumerated class.
	 * 
	 * @return boolean
	 * @param object the object to check
	 */
	public static boolean isInstance(PDFObject object) {
		if (object == null)
			return false;
		// Membership uses equals, so any object the constants count as equal is accepted, not only
		// the constants themselves. Null is rejected up front.
		return vector.contains(object);
	}

    /**
     * get the instance of this class equal to the given object.
     *
     * @return the matching instance
     * @param object the object to look up
     */
	public static FunctionType getInstance(PDFObject object) {
		// This returns the registered constant that equals object. When nothing matches, indexOf
		// yields -1 and elementAt throws ArrayIndexOutOfBoundsException, so call isInstance first.
		return (FunctionType) vector.elementAt(vector.indexOf(object));
	}

    /**
     * Returns enumeration of possible objects.
     *
     * @return an enumaration of possible object
     */
	public static Enumeration elements() {
		// This enumerates the shared vector in declaration order, codes 0 to 5.
		return vector.elements();
	}
}
