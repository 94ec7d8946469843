package de.ralvimex.std.util;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.objects.PDFFunctionType0;
import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSParser;
import de.ralvimex.std.ps.PSString;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Observable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Represents a transferfunction that is defined between 0 and 1 for the input
 * x. Transferfunctions are usually use to translate one color to another color.
 * The function is represented by a fixed number of data points the calculation
 * of intermediate values is defined by a Hermite spline.
 */
public class DiscreteTransferFunction extends Observable implements
		TransferFunction {

	/**
	 * x and y are parallel arrays of equal length. getValue searches x from the start and assumes
	 * it ascends. The constructors keep the caller's arrays rather than copying them.
	 */
	private double x[], y[];

	/**
	 * An array of flags denoting whether a datapoint is "smooth", i.e. part of
	 * the smooth function that defines the spline.
	 */
	private boolean s[];

	/**
	 * Determines the type of interpolation that is done to calculate
	 * intermediate values.
	 */
	private int interpolation;

	/**
	 * keeps track whether the value of the objects has been modified since
	 * initialisation
	 */
	private boolean modified;

	/** Defines a constant for the linear interpolation */
	private static final int LINEAR = 0;
	/** Defines a constant for Hermite spline interpolation. */
	private static final int HERMITE_SPLINE = 1;
	/** Defines a constant for modular Hermite spline interpolation. */
	private static final int HERMITE_SPLINE_MODULA = 2;
	
	/** Defines a constant modular Hermite spline interpolation with precision set to BigDecimal. */
	private static final int HERMITE_SPLINE_MODULA_PRECISION = 3;

	/**
	 * Tolerance used by eq, and the step width invert uses when walking left out of a flat run of
	 * y values.
	 */
	private static final double EPSILON = 0.001;

	private static final String COMMENT_START = "#";

	/**
	 * Creates a transferfunction that is defiened between 0 and 1 for the input
	 * <ul>
	 * The function is represented by a fixed number of data points the
	 * calculation of intermediate values is defined by a Hermite Spline.
	 */
	public DiscreteTransferFunction(double x[], double y[]) {
		// The given arrays are kept as they are, so later writes by the caller change this
		// function without notification. At least one point is needed, otherwise marking the end
		// points throws.
		this.x = x;
		this.y = y;
		s = new boolean[x.length];
		s[0] = true;
		s[s.length - 1] = true;
		for (int i = 1; i < s.length - 1; i++) {
			s[i] = false;
		}
		interpolation = HERMITE_SPLINE_MODULA;
		modified = false;
	}

	/**
	 * Creates a transferfunction from the given datapoints and smooth flags. If
	 * the number of smooth flags does not match the number of datapoints, only
	 * the first and the last datapoint are marked smooth.
	 * <ul>
	 * The function is represented by a fixed number of data points the
	 * calculation of intermediate values is defined by a Hermite Spline.
	 */
	public DiscreteTransferFunction(double x[], double y[], boolean s[]) {
		this.x = x;
		this.y = y;
		this.s = s;
		// A null s throws NullPointerException here. A length mismatch falls back to marking only
		// both end points; invert and invertAndResample rely on this when they pass flags of a
		// different count.
		if (s.length != x.length) {
			this.s = new boolean[x.length];
			this.s[0] = true;
			this.s[this.s.length - 1] = true;
			for (int i = 1; i < this.s.length - 1; i++) {
				this.s[i] = false;
			}
		}
		interpolation = HERMITE_SPLINE_MODULA;
	}

	/**
	 * Identity function, since x and y get equal default points.
	 */
	public DiscreteTransferFunction() {
		x = getDefaultControllPoints();
		y = getDefaultControllPoints();
		s = new boolean[x.length];
		s[0] = true;
		s[s.length - 1] = true;
		for (int i = 1; i < s.length - 1; i++) {
			s[i] = false;
		}
		modified = false;
		interpolation = HERMITE_SPLINE_MODULA;
	}

	public static double[] getDefaultControllPoints() {
		// 27 points, spaced 0.02 near 0 and 1 and 0.05 in the middle.
		return new double[] { 0.0, 0.02, 0.04, 0.06, 0.08,
				0.1, 0.15, 0.2, 0.25, 0.3, 0.35, 0.4,
				0.45, 0.5, 0.55, 0.6, 0.65, 0.7,
				0.75, 0.8, 0.85, 0.9, 0.92, 0.94,
				0.96, 0.98, 1.0 };
	}

	/** returns the x part of the controllponts of this transferfunction */
	public double[] getControllPoints() {
		// Returns the internal array; writing into it bypasses setX and its observer notification.
		return x;
	}

	/**
	 * Creates a copy of the given transferfunction.
	 */
	public DiscreteTransferFunction(DiscreteTransferFunction df) {
		x = new double[df.x.length];
		y = new double[df.y.length];
		s = new boolean[df.s.length];
		for (int i = 0; i < df.x.length; i++) {
			x[i] = df.x[i];
			y[i] = df.y[i];
		}
		for (int i = 0; i < df.s.length; i++) {
			s[i] = df.s[i];
		}
		// The interpolation type is not taken from df; the copy always uses HERMITE_SPLINE_MODULA.
		interpolation = HERMITE_SPLINE_MODULA;
	}

	/**
	 * Retrieves the number of entries in the function.
	 */
	public int length() {
		return x.length;
	}

	/**
	 * retrieves the (logical) x value for a datapoint.
	 */
	public double getX(int index) {
		return x[index];
	}

	/**
	 * retrieves the (logical) y value for a datapoint.
	 */
	public double getY(int index) {
		return y[index];
	}

	/**
	 * retrieves the (logical) s value for a datapoint (whether the datapoint is
	 * part of the smooth function that defines the spline.
	 */
	public boolean getS(int index) {
		return s[index];
	}

	/**
	 * returns the x and y coordinates of the controll points an a two dimensional
	 * array
	 */
	public double[][] getPoints() {
		// The rows are the internal arrays, not copies.
		return new double[][] { x, y };

	}

	/**
	 * returns a tranferfunction that uses only the first and the last controll
	 * point and those inner controll points that are marked smooth.
	 */
	public DiscreteTransferFunction getTransferFunctionSmooth() {
		// Starts at 2 because the first and last points are kept whether or not they are marked;
		// needs at least two points.
		int countSmoothPoints = 2;
		for (int i = 1; i < length() - 1; i++) {
			if (getS(i)) {
				countSmoothPoints++;
			}
		}

		double xx[] = new double[countSmoothPoints];
		double yy[] = new double[countSmoothPoints];

		xx[0] = x[0];
		yy[0] = y[0];
		xx[countSmoothPoints - 1] = x[length() - 1];
		yy[countSmoothPoints - 1] = y[length() - 1];

		int c = 1;
		for (int i = 1; i < length() - 1; i++) {
			if (getS(i)) {
				xx[c] = x[i];
				yy[c] = y[i];
				c++;
			}
		}
		// The result gets fresh smooth flags, with only its end points marked.
		return new DiscreteTransferFunction(xx, yy);
	}

	/**
	 * Sets a (logical)x value for a datapoint.
	 */
	public void setX(int index, double value) {
		// Observers hear only of real changes, and the modified flag stays set once raised.
		if (x[index] != value) {
			setChanged();
			modified = true;
		}
		x[index] = value;
		if (hasChanged()) {
			notifyObservers();
			clearChanged();
		}
	}

	/**
	 * Sets a (logical) y value for a datapoint.
	 */
	public void setY(int index, double value) {
		if (y[index] != value) {
			setChanged();
			modified = true;
		}
		y[index] = value;
		if (hasChanged()) {
			notifyObservers();
			clearChanged();
		}
	}

	/**
	 * Sets a (logical) s value for a datapoint.
	 */
	public void setS(int index, boolean value) {
		// Unlike setX and setY, this notifies even when the flag keeps its value.
		setChanged();
		modified = true;
		s[index] = value;
		if (hasChanged()) {
			notifyObservers();
			clearChanged();
		}
		int countSmoothPoints = 2;
		for (int i = 1; i < length() - 1; i++) {
			if (getS(i)) {
				countSmoothPoints++;
			}
		}
	}

	/**
	 * Returns whether the y value of this function increases with x.
	 */
	public boolean isIncreasing() {
		// Compares only the end points, so a function that dips in between still counts as
		// increasing.
		return y[0] < y[y.length - 1];
	}

	/**
	 * Retrieves the (logical) y value for a given x value.
	 */
	public double getValue(double xval) {
		int i;
		// Finds the first i, starting at 1, with x[i] >= xval. Inputs below x[0] therefore fall
		// into the first segment.
		for (i = 1; (i < x.length) && (x[i] < xval); i++) {
		}

		// Inputs beyond the last x return the last y for every interpolation type.
		if (i == x.length) {
			return y[x.length - 1];
		}

		switch (interpolation) {
		case (LINEAR):
			// Only linear interpolation clamps inputs below x[0]; the spline cases extrapolate the
			// first segment.
			if (xval < x[0]) {
				return y[0];
			}
			double d2 = y[i - 1] + (y[i] - y[i - 1]) / (x[i] - x[i - 1])
					* (xval - x[i - 1]);
			return d2;
		case (HERMITE_SPLINE):
			int i2 = i;

			// At the ends the neighbour indices are clamped, so the outer tangent uses a zero
			// difference.
			int i3 = ((i + 1) == y.length) ? i : (i + 1);

			int i1 = ((i - 1) < 0) ? 0 : (i - 1);

			int i0 = ((i - 2) < 0) ? 0 : (i - 2);

			double p0 = y[i1];
			double p1 = y[i2];
			double t;

			// Guards duplicate x values, which would otherwise divide by zero.
			if ((x[i2] - x[i1]) == 0) {
				t = 0;
			} else {
				t = (xval - x[i1]) / (x[i2] - x[i1]);
			}

			double v0 = p1 - p0;
			double v1 = y[i3] - p1;

			return (2 * p0 - 2 * p1 + v0 + v1) * (t * t * t) + (-3 * p0 + 3 * p1
					- 2 * v0 - v1)
					* (t * t) + v0 * t + p0;

		case (HERMITE_SPLINE_MODULA):
			// Tension, continuity and bias of a Kochanek-Bartels spline. With all three zero, each
			// factor reduces to half the length correction.
			double TENSION = 0;

			double CONTINUITY = 0;

			double BIAS = 0;

			// i is at least 1, so i1 is never negative. At i == 1, i0 equals i1 and the previous
			// segment has length 0.
			i0 = ((i - 2) < 0) ? 0 : (i - 2);
			i1 = ((i - 1) < 0) ? 0 : (i - 1);
			i2 = i;
			i3 = ((i + 1) == y.length) ? i : (i + 1);

			// compute segment lengths
			double prevSegLength = x[i1] - x[i0];
			double nextSegLength = x[i3] - x[i2];
			double currSegLength = x[i2] - x[i1];

			// transform to fixed period [0,1]
			// i.e. switch to interval of fixed length
			double prevLenghtCorr = segmentLenghtCorrection(currSegLength,
					prevSegLength);
			// Scales tangents for unequal neighbouring segments. For example, current 0.1 and next
			// 0.05 gives 2 * 0.1 / 0.15 = 1.33.
			double nextLenghtCorr = segmentLenghtCorrection(currSegLength,
					nextSegLength);

			// compute tangents when parameterized in [t1,t2]
			double prevFactor = (1 - TENSION) * (1 - CONTINUITY) * (1 + BIAS) / 2
					* prevLenghtCorr;
			double nextFactor = (1 - TENSION) * (1 - CONTINUITY) * (1 + BIAS) / 2
					* nextLenghtCorr;
			double prevTang = (y[i1] - y[i0]) * prevFactor + (y[i2] - y[i1])
					* prevFactor;
			double nextTang = (y[i2] - y[i1]) * nextFactor + (y[i3] - y[i2])
					* nextFactor;

			// compute interpolated value
			double d = evaluateHermite(y[i1], y[i2], prevTang, nextTang,
					(xval - x[i1]) / currSegLength);
			// Results are clamped to the range 0 to 1.
			if (d < 0) {
				d = 0;
			}
			if (d > 1) {
				d = 1;
			}
			return d;
		case (HERMITE_SPLINE_MODULA_PRECISION):
			double TENSION_bd = 0;

			double CONTINUITY_bd = 0;

			double BIAS_bd = 0;

			i0 = ((i - 2) < 0) ? 0 : (i - 2);
			i1 = ((i - 1) < 0) ? 0 : (i - 1);
			i2 = i;
			i3 = ((i + 1) == y.length) ? i : (i + 1);

			// compute a set of big decimals from x
			BigDecimal xi0 = new BigDecimal(Double.toString(x[i0]));
			BigDecimal xi1 = new BigDecimal(Double.toString(x[i1]));
			BigDecimal xi2 = new BigDecimal(Double.toString(x[i2]));
			BigDecimal xi3 = new BigDecimal(Double.toString(x[i3]));
			
			// compute segment lengths
			BigDecimal prevSegLength_bd = xi1.subtract(xi0);
			BigDecimal nextSegLength_bd = xi3.subtract(xi2);
			BigDecimal currSegLength_bd = xi2.subtract(xi1);

			// transform to fixed period [0,1]
			// i.e. switch to interval of fixed length
			BigDecimal prevLenghtCorr_bd = segmentLenghtCorrection_bd(currSegLength_bd,
					prevSegLength_bd);
			BigDecimal nextLenghtCorr_bd = segmentLenghtCorrection_bd(currSegLength_bd,
					nextSegLength_bd);

			// compute tangents when parameterized in [t1,t2]
			BigDecimal tmp1 = new BigDecimal(Double.toString((1 - TENSION_bd) * (1 - CONTINUITY_bd) * (1 + BIAS_bd)));
			// Divisions keep 20 fractional digits, rounded half up.
			tmp1 = tmp1.divide(new BigDecimal(2.0), 20, BigDecimal.ROUND_HALF_UP);
		
			BigDecimal prevFactor_bd = tmp1.multiply(prevLenghtCorr_bd);
			BigDecimal nextFactor_bd = tmp1.multiply(nextLenghtCorr_bd);
			
			BigDecimal yi0 = new BigDecimal(Double.toString(y[i0]));
			BigDecimal yi1 = new BigDecimal(Double.toString(y[i1]));
			BigDecimal yi2 = new BigDecimal(Double.toString(y[i2]));
			BigDecimal yi3 = new BigDecimal(Double.toString(y[i3]));
			
			tmp1 =  yi1.subtract(yi0);
			tmp1 = tmp1.multiply(prevFactor_bd);
			BigDecimal tmp2 =  yi2.subtract(yi1);
			tmp2 = tmp2.multiply(prevFactor_bd);
			BigDecimal prevTang_bd =  tmp1.add(tmp2);
			
			tmp1 =  yi2.subtract(yi1);
			tmp1 = tmp1.multiply(nextFactor_bd);
			tmp2 =  yi3.subtract(yi2);
			tmp2 = tmp2.multiply(nextFactor_bd);
			BigDecimal nextTang_bd =  tmp1.add(tmp2);
					
			// compute interpolated value
			BigDecimal xval_bd = new BigDecimal(Double.toString(xval));
			// Throws ArithmeticException when x[i1] equals x[i2], because the current segment
			// length is then zero.
			BigDecimal tmp4 = evaluateHermite_bd(yi1, yi2, prevTang_bd, nextTang_bd,
					xval_bd.subtract(xi1).divide(currSegLength_bd, 20, BigDecimal.ROUND_HALF_UP));
			d = tmp4.doubleValue();
			if (d < 0) {
				d = 0;
			}
			if (d > 100) {
				d = 100;
			}
			return d;
		default:
			// Reached only if interpolation holds a value other than the four constants.
			throw new RuntimeException("Unknown Interpolation Type: " + interpolation);
		}
	}

	/**
	 * Cubic Hermite form on the unit interval: x = 0 returns start and x = 1 returns end, while
	 * the tangents set the slopes there.
	 */
	private double evaluateHermite(double start, double end, double startTan,
			double endTan, double x) {
		// pre-calc powers
		double x2 = x * x;
		double x3 = x2 * x;

		// calc hermite basis
		double h2 = 3 * x2 - 2 * x3;
		double h1 = -h2 + 1;
		double h3 = x3 - 2 * x2 + x;
		double h4 = x3 - x2;

		// calc interpolated value
		return h1 * start + h2 * end + h3 * startTan + h4 * endTan;
	}
	
	// version for big decimals 	
	private BigDecimal evaluateHermite_bd(BigDecimal start, BigDecimal end, 
			BigDecimal startTan, BigDecimal endTan, BigDecimal x) {
		// pre-calc powers
		BigDecimal x2 = x.multiply(x); 
		BigDecimal x3 = x2.multiply(x); 

		// calc hermite basis
		BigDecimal tmp1 = new BigDecimal(3.0).multiply(x2);
		BigDecimal tmp2 = new BigDecimal(2.0).multiply(x3);
		BigDecimal h2 = tmp1.subtract(tmp2);   // 3 * x2 - 2 * x3;
		BigDecimal h1 = h2.negate().add(new BigDecimal(1.0)); //  -h2 + 1;
		tmp1 = new BigDecimal(2.0).multiply(x2);
		BigDecimal h3 = x3.subtract(tmp1).add(x); // x3 - 2 * x2 + x;
		BigDecimal h4 = x3.subtract(x2); // x3 - x2;

		// calc interpolated value
		// h1 * start + h2 * end + h3 * startTan + h4 * endTan;		
		tmp1 = h1.multiply(start);
		tmp2 = h2.multiply(end);
		BigDecimal tmp3 = h3.multiply(startTan);
		BigDecimal tmp4 = h4.multiply(endTan);
		
		return tmp1.add(tmp2).add(tmp3).add(tmp4);
	}
	

	private double segmentLenghtCorrection(double currSeg, double neighbourSeg) {
		double d = (currSeg + neighbourSeg);
		// Returns 2 * currSeg / (currSeg + neighbourSeg), which is 1 for equal lengths. At the
		// first segment the neighbour length is 0 and the result is 2. Falls back to 1 when the
		// sum is not positive.
		return (d > 0) ? (2 * currSeg) / d : 1;
	}

	// big decimal version of segmentLenghtCorrection
	private BigDecimal segmentLenghtCorrection_bd(BigDecimal currSeg, BigDecimal neighbourSeg) {
		BigDecimal rc = new BigDecimal(1.0);
		BigDecimal bd1 = currSeg.add(neighbourSeg);
		// The sign test is done on the double value; the quotient keeps 20 fractional digits.
		if (bd1.doubleValue()  > 0) {
			rc = currSeg.multiply(new BigDecimal(2.0));
			rc = rc.divide(bd1, 20, BigDecimal.ROUND_HALF_UP);
		}
		return rc;
	}

	// create a duplicate of this object
	public Object clone() throws CloneNotSupportedException {
		return new DiscreteTransferFunction(this);
	}

	/** contcatenates a given transferfunction to this transferfunction. */
	public DiscreteTransferFunction concat(DiscreteTransferFunction dtf) {
		// Samples the composition at this function's own x values.
		return concat(dtf, x);
	}

	/**
	 * contcatenates a given transferfunction to this transferfunction. Generates
	 * the transferfunction only for the given x-values.
	 */
	public DiscreteTransferFunction concat(DiscreteTransferFunction dtf,
			double x[]) {
		double[] y = new double[x.length];

		for (int i = 0; i < x.length; i++) {
			// Composition: this function is applied first, and dtf to its result.
			y[i] = dtf.getValue(getValue(x[i]));
		}
		return new DiscreteTransferFunction(x, y);
	}

	/**
	 * Returns whether two double values are imprecice and their values lie within
	 * a tolerance.
	 */
	private static final boolean eq(double a, double b) {
		// True when a and b differ by less than EPSILON. For example, eq(0.5, 0.5009) is true and
		// eq(0.5, 0.502) is false.
		return ((((a + EPSILON) > b) && (a <= b)) || (((b + EPSILON) > a) && (b <= a)));
	}

	/**
	 * Returns a new transferfunction that is the inverse of this transferfunction
	 */
	public DiscreteTransferFunction invert() {
		double xz[] = new double[x.length];
		double yz[] = new double[x.length];

		// remove the horizontal parts (a horizontal part in the
		// transferfunction indicates a multivalued function in the inverse
		// function
		int count = 0;
		// Each pass adds at most point i-1, and the last point is appended after the loop, so
		// count never exceeds x.length.
		for (int i = 1; i < x.length; i++) {
			if (eq(y[i - 1], y[i])) {
				double xtest = x[i - 1];
				// Steps left from the start of a flat run until the value leaves the run's level.
				// If 0 is reached first, the point is dropped.
				while ((xtest > 0) && (eq(getValue(xtest), y[i]))) {
					xtest -= EPSILON;
				}
				if (xtest > 0) {
					xz[count] = xtest;
					yz[count] = getValue(xtest);
					count++;
				}
			} else {
				xz[count] = x[i - 1];
				yz[count] = y[i - 1];
				count++;
			}
		}
		xz[count] = x[x.length - 1];
		yz[count] = y[x.length - 1];
		count++;

		// invert points
		double[] xi = new double[count];
		double[] yi = new double[count];
		// For a decreasing function the swapped points are stored in reverse, so the new x values
		// still ascend.
		if (isIncreasing()) {
			for (int i = 0; i < count; i++) {
				xi[i] = yz[i];
				yi[i] = xz[i];
			}
		} else {
			for (int i = 0; i < count; i++) {
				xi[(count - 1) - i] = yz[i];
				yi[(count - 1) - i] = xz[i];
			}
		}

		// s has this function's length; when count differs, the constructor marks only the end
		// points.
		return new DiscreteTransferFunction(xi, yi, s);
	}

	/**
	 * Returns the inverse function as new DiscreteTransferFunction. The function
	 * points are resampled to the default controll points (see
	 * getDefaultControllPoints()).
	 */
	public DiscreteTransferFunction invertAndResample() {
		DiscreteTransferFunction inv = invert();
		double newX[] = getDefaultControllPoints();
		double[] newY = new double[newX.length];
		for (int i = 0; i < newX.length; i++) {
			newY[i] = inv.getValue(newX[i]);
		}
		// The same holds here: flags whose length is not 27 are replaced by end-point-only flags.
		return new DiscreteTransferFunction(newX, newY, s);
	}

	/**
	 * Returns the PostScript code that represents this function. The datapoints
	 * are stored as 16 bit values in a hex string.
	 */
	public PSArray toPostScript() {
		PSArray proc = new PSArray();

		// Four bytes per point: x high, x low, y high, y low, each scaled to 0..65535. For
		// example, 0.5 becomes 32767, giving bytes 0x7F 0xFF. Values outside 0..1 wrap.
		byte[] map = new byte[x.length * 4];
		for (int i = 0; i < x.length * 4; i += 4) {
			map[i] = (byte) ((int) (65535.0 * x[i / 4]) >>> 8);
			map[i + 1] = (byte) ((int) (65535.0 * x[i / 4]) & 0xFF);
			map[i + 2] = (byte) ((int) (65535.0 * y[i / 4]) >>> 8);
			map[i + 3] = (byte) ((int) (65535.0 * y[i / 4]) & 0xFF);
		}
		PSString string;
		try {
			// ISO8859_1 maps every byte to one character 0..255, which getFromPostScript reads
			// back through charAt.
			string = new PSString(new String(map, "ISO8859_1"));
		} catch (UnsupportedEncodingException uee) {
			ErrorManager.showError(uee.getMessage(),
					ErrorManager.FATAL_EXIT, uee);
			throw new RuntimeException();
		}
		string.setHex(true);
		// The hex string is pushed and then decoded by ACdecodeTransfer inside the ACUtils ProcSet
		// resource.
		proc.put(string);
		proc.put(new PSName("ACUtils"));
		proc.put(new PSName("ProcSet"));
		proc.put(new PSName("findresource", true));
		proc.put(new PSName("begin", true));
		proc.put(new PSName("ACdecodeTransfer", true));
		proc.put(new PSName("end", true));
		proc.setExecutable();
		return proc;
	}

	/**
	 * Checks whether this function equals another function. The functions are
	 * identical iff their contolpoints are at the same logical position.
	 */
	public boolean equals(Object object) {
		// Compares x and y exactly; smooth flags and interpolation type are ignored.
		if (!(object instanceof DiscreteTransferFunction)) {
			return false;
		}
		DiscreteTransferFunction df = (DiscreteTransferFunction) object;
		if (this == df) {
			return true;
		}
		if (x.length != df.x.length) {
			return false;
		}
		for (int i = 0; i < x.length; i++) {
			if (x[i] != df.x[i]) {
				return false;
			}
			if (y[i] != df.y[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Retrieve a discrete transferfunction from the given PostScript PSArray
	 */
	public static DiscreteTransferFunction getFromPostScript(PSArray array) {

		// Fewer than two elements yields the default identity function.
		if (array.length() < 2) {
			return new DiscreteTransferFunction();
		}

		PSObject o = array.get(0); // get the first element
		if (!(o instanceof PSString)) { // should be a PSString
			throw new IllegalArgumentException("Private data missing");
		}
		String privateData = ((PSString) o).getString();
		if ((privateData.length() % 4) != 0) { // private data lenght should be a
			// multiple of four
			throw new IllegalArgumentException("Private data malformed " + array);
		}

		double[] x = new double[privateData.length() / 4];
		double[] y = new double[privateData.length() / 4];
		for (int i = 0; i < (privateData.length() / 4); i++) {
			// Inverse of toPostScript: 0x7F 0xFF gives 32767 / 65535 = 0.499992, so a round trip
			// loses a little precision.
			x[i] = ((privateData.charAt((i * 4) + 0) * 256) + (privateData
					.charAt((i * 4) + 1))) / 65535.0d;
			y[i] = ((privateData.charAt((i * 4) + 2) * 256) + (privateData
					.charAt((i * 4) + 3))) / 65535.0d;
		}

		return new DiscreteTransferFunction(x, y);
	}

	/**
	 * Creates a text representation from the PostScript code representing this
	 * transferfunction.
	 */
	public String toString() {
		return toPostScript().toString();
	}

	/**
	 * Save this transferfunction to the given filename as PostScript character
	 * array. The text file produced can be parsed by the PSParser.
	 */
	public void toFile(String fileName) throws IOException {
		FileWriter fw = new FileWriter(fileName);
		String psFunction = toString() + '\n';
		fw.write(psFunction, 0, psFunction.length());
		fw.close();
	}

	/**
	 * Initialize the transferfunction from a given filename to a file contaiing a
	 * PostScript character array.
	 */
	public static DiscreteTransferFunction fromFile(String fileName)
			throws IOException, java.text.ParseException {
		PSParser parser = new PSParser(fileName, "ISO8859_1");
		PSObject obj = parser.parseObject();
		if (!(obj instanceof PSArray)) {
			throw new RuntimeException("typecheck not a PSArray");
		}
		parser.close();
		return getFromPostScript((PSArray) obj);
	}

	/**
	 * import from a textfile of the given construction:
	 * 
	 * <pre>
	 *  #comment line
	 *  # more comment
	 *  # even more comments
	 *  1, 1
	 *  2, 2
	 * </pre>
	 * 
	 * the numbers have to be given in percent. Each non-comment line has to
	 * contain the (logical) x and y value for a datapoint.
	 */
	public static DiscreteTransferFunction importFromFile(File file,
			ACStringBuilder comments) throws IOException, NumberFormatException,
			java.text.ParseException {

		// Lines starting with # in column 0 go to comments without the marker. Blank lines yield
		// no token and add no point, but still count toward the error position.
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
		String line;
		Vector x = new Vector();
		Vector y = new Vector();

		int lineCount = 0;

		while ((line = reader.readLine()) != null) {
			if (line.startsWith(COMMENT_START)) {
				if (comments != null) {
					comments.append(line.substring(COMMENT_START.length()));
					comments.append('\n');
				}
				continue;
			}

			// this is no comment line
			lineCount++;

			StringTokenizer st = new StringTokenizer(line);
			if (st.hasMoreTokens()) {
				// Commas become dots, so "12,5" reads as 12.5 and "1," from the sample above reads
				// as 1.0. Tokens beyond the second are ignored.
				String s = st.nextToken();
				// locale determined number format parsing is not usable
				s = s.replace(',', '.'); // replace ', ' with '. ' to build a
				// double in any locale
				x.addElement(Double.valueOf(s));
				if (st.hasMoreTokens()) {
					s = st.nextToken();
					// locale determined number format parsing is not usable
					s = s.replace(',', '.'); // replace ', ' with '. ' to build a
					// double in any locale
					y.addElement(Double.valueOf(s));
				} else {
					throw new java.text.ParseException("incomplete line, y missing: "
							+ line, lineCount);
				}
			}
		}

		if (x.size() == 0) {
			throw new java.text.ParseException("empty file", lineCount);
		}

		double[] xArray = new double[x.size()];
		double[] yArray = new double[x.size()];
		for (int i = 0; i < x.size(); i++) {
			// Percent to fraction, so 50 becomes 0.5.
			xArray[i] = ((Double) x.elementAt(i)).doubleValue() / 100.0;
			yArray[i] = ((Double) y.elementAt(i)).doubleValue() / 100.0;
		}

		DiscreteTransferFunction result = new DiscreteTransferFunction(xArray,
				yArray);
		return result;
		} finally {
			reader.close();
		}
	}

	/**
	 * export to a textfile of the given comment:
	 * 
	 * <pre>
	 *  #comment line
	 *  # more comment
	 *  # even more comments
	 *  1, 1
	 *  2, 2
	 * </pre>
	 * 
	 * all values are written in percent.
	 */
	public void exportToFile(String fileName, String comment)
			throws IOException {
		// Default-locale formats may write a decimal comma, which importFromFile turns back into a
		// dot. x gets exactly two fraction digits, y at least three.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);
		NumberFormat nf2 = NumberFormat.getInstance();
		nf2.setMinimumFractionDigits(3);

		PrintWriter out = new PrintWriter(new FileWriter(fileName));

		StringTokenizer st = new StringTokenizer(comment, "\n");
		while (st.hasMoreElements()) {
			out.println(COMMENT_START + st.nextToken());
		}

		for (int i = 0; i < x.length; i++) {
			out
					.println(nf.format(x[i] * 100.0) + " " + nf2.format(y[i] * 100.0));
		}
		out.close();
	}

	/**
	 * returns this function sampled in a PDFFunctionType0 with datapoints in a
	 * range of 0.0 to 1.0.
	 */
	public PDFFunctionType0 asPDFFunction() {

		// 256 samples taken at x = i / 255.
		byte[] samples = new byte[256];

		double currentX, currentY;

		for (int i = 0; i < samples.length; i++) {
			currentX = i / (double) (samples.length - 1);
			currentY = getValue(currentX);
			// Truncates y * 255 and keeps only the low 8 bits, so 0.5 gives 127 and values outside
			// 0..1 wrap around.
			samples[i] = (byte) (((int) (currentY * 255)) << 24 >>> 24);
		}

		return new PDFFunctionType0(samples);
	}

	/** Is this transferfunction modified since the time it has been created? */
	public boolean isModified() {
		return modified;
	}
}
