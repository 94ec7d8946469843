package de.ralvimex.std.pdf.trapping;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFXObject;

/**
 * Represents a color used for trapping
 */

public class TrapColor extends PDFColor {
	// parameters for trapping rectangles
	final static double luminosityLimit = 0.9f;
	final static double luminosityNegativeText = 0.95f;
	/**
	 * Per-channel weights for negative-text contrast. Black counts fully, yellow least.
	 */
	final static double strongnessCyan = 0.3f;
	final static double strongnessMagenta = 0.39f;
	final static double strongnessYellow = 0.11f;
	final static double strongnessBlack = 1.0f;
	final static double luminosityChannelLimit = 0.95f;
	/**
	 * if the gray part of a color is less than inconspicuousColorLimit, this
	 * color is regarded to be inconspicuous
	 */
	final static double inconspicuousColorLimit = 0.1;

	/**
	 * activate special trapping for negative text
	 */
	private static boolean negativeTextTrap = false;

	/**
	 * activate special trapping for negative text: Trap color should be
	 * calculated from text color (and not from background color)
	 */
	private static boolean negativeTextTrapColor = false;

	/**
	 * activate special trapping for negative text: Apply negative text trapping
	 * only if text color is dominantly black
	 */
	private static double negativeTextOnlyIfBlack = 0.0;

	/**
	 * true if the upper color of the trapped pair is negative (very light)
	 */
	private boolean upperIsNegative = false;

	/**
	 * we need some information about a color to decide whether - we want to
	 * spread it into the lower color if it occurs in a PDFPath or even a
	 * PDFTextRun - it is more suitable to give the current color to a
	 * subsequent PDFPath or PDFTextRun
	 */

	protected boolean spreadIntoLower = true;

	protected boolean lowerColorUnknown = false;
	protected boolean upperColorUnknown = false;

	/**
	 * Only spreadIntoLower is taken over from a TrapColor. The unknown-color flags start false.
	 */
	protected TrapColor(PDFColor color, boolean upperIsNegative) {
		super(color);
		if (color instanceof TrapColor) {
			spreadIntoLower = ((TrapColor) color).spreadIntoLower;
		}
		this.upperIsNegative = upperIsNegative;
	}

	private TrapColor(PDFColorSpace cs, PDFArray value, boolean upperIsNegative)
			throws PDFException {
		super(cs, value);
		this.upperIsNegative = upperIsNegative;
	}

	private TrapColor(double c, double m, double y, double k,
			boolean upperIsNegative) {
		super(c, m, y, k);
		this.upperIsNegative = upperIsNegative;
	}

	/*****************************************************************
	 * Create If we have only one color involved we just decide, if the color if
	 * to light to trap it
	 * 
	 * @param color1
	 *            the only known color
	 * @param isUpper
	 *            true if color1 is the upper color
	 * 
	 * @return the TrapColor to be set for trapping, or null if there should be
	 *         no trapping
	 *****************************************************************/
	public static TrapColor Create(PDFColor color1, boolean isUpper)
			throws PDFException {

		if (color1 == null) {
			return null;
		}

		double luminosity;

		// A color whose luminosity cannot be computed is not trapped.
		try {
			luminosity = color1.luminosity();
		} catch (PDFException e) {
			return null;
		}

		// if color1 is bigger (lighter) than the limit, donot do trap
		if (luminosity > luminosityLimit) {
			return null;
		}

		boolean intoLower;
		if (isUpper) {
			// Two thirds is the luminosity split. A known upper color lighter than that spreads
			// into the unknown lower one. A known lower color spreads into the upper one unless it
			// is at most 2/3.
			intoLower = luminosity > 0.66666667;
		} else {
			intoLower = luminosity <= 0.66666667;
		}

		// Color kombinieren
		PDFArray newvalue = null;
		PDFColorSpace cs1 = color1.getColorSpace();

		if (cs1 instanceof PDFSeparationColorSpace
				&& !cs1.convertsToProcessColors()) {
			PDFSeparationColorSpace scs1 = (PDFSeparationColorSpace) cs1;
			// A trap in the All separation would mark every plate, so no trap is made.
			if (scs1.getSeparationName().equals(PDFName.ALL)) {
				return null;
			}

			newvalue = new PDFArray(1);
			PDFArray value = color1.getColorValue();
			double f = ((PDFNumber) value.get(0)).getDouble();
			// A separation tint at full 1.0 is never halved.
			if (intoLower && f < 1.0) {
				f *= 0.5;
			}
			// A nonzero value below 0.004 (about 1/256) is raised to 0.004 so it does not shrink
			// to zero. Zero stays zero. Example: 0.003 halved to 0.0015 becomes 0.004.
			if (f != 0.0 && f < 0.004) { // 1/256
				f = 0.004;
			}
			newvalue.put(PDFNumber.get(f));
		} else if (cs1 instanceof PDFDeviceNColorSpace
				&& !cs1.convertsToProcessColors()) {
			PDFDeviceNColorSpace dncs1 = (PDFDeviceNColorSpace) cs1;
			if (dncs1.getSeparationNames().contains(PDFName.ALL)) {
				return null;
			}

			newvalue = new PDFArray();
			PDFArray value = color1.getColorValue();
			boolean reduceColor = false;
			// For DeviceN, one component below 1.0 is enough to halve all of them. Example: [1.0,
			// 0.6] becomes [0.5, 0.3].
			for (int i = 0; i < value.size(); i++) {
				double f = ((PDFNumber) value.get(i)).getDouble();
				if (intoLower && f < 1.0) {
					reduceColor = true;
				}
			}

			for (int i = 0; i < value.size(); i++) {
				double f = ((PDFNumber) value.get(i)).getDouble();
				if (reduceColor) {
					f *= 0.5;
				}
				if (f != 0.0 && f < 0.004) { // 1/256
					f = 0.004;
				}
				newvalue.put(PDFNumber.get(f));
			}
		}

		if (newvalue != null) {
			// The single-color path never marks the upper color as negative.
			TrapColor tc = new TrapColor(cs1, newvalue, false);
			tc.spreadIntoLower = intoLower;

			// Records which side had no known color.
			if (isUpper) {
				tc.lowerColorUnknown = true;
			} else {
				tc.upperColorUnknown = true;
			}
			return tc;
		}
		return null;
	}

	/**************************************************************
	 * Create
	 * 
	 * @param lower
	 *            lower TrapColor
	 * @param upper
	 *            upper TrapColor
	 * 
	 * @return null if there should be no trapping, neither color if there
	 *         should be no trapping the TrapColor to be set for trapping
	 **************************************************************/
	public static TrapColor Create(PDFColor lower, PDFColor upper,
			Opaqueness opaqueness, boolean upperIsText) throws PDFException {

		// With one side missing, the known color decides alone; an upper color is treated as such.
		if (lower == null) {
			return Create(upper, true);
		}
		if (upper == null) {
			return Create(lower, false);
		}

		PDFColorSpace csLower = lower.getColorSpace();
		PDFColorSpace csUpper = upper.getColorSpace();

		boolean csLowerIsSeparationCS = csLower instanceof PDFSeparationColorSpace
				&& !csLower.convertsToProcessColors();
		boolean csUpperIsSeparationCS = csUpper instanceof PDFSeparationColorSpace
				&& !csUpper.convertsToProcessColors();
		boolean csLowerIsDeviceNCS = csLower instanceof PDFDeviceNColorSpace
				&& !csLower.convertsToProcessColors();
		boolean csUpperIsDeviceNCS = csUpper instanceof PDFDeviceNColorSpace
				&& !csUpper.convertsToProcessColors();

		if (!csLowerIsSeparationCS && !csUpperIsSeparationCS
				&& !csLowerIsDeviceNCS && !csUpperIsDeviceNCS) {
			// Both colors are process colors here.
			return CreateCMYKCMYK(lower, upper, upperIsText);
		}

		// Two objects in the same non-process space need no trap.
		if (csLower.equals(csUpper)) {
			return null;
		}

		if (csLowerIsSeparationCS) {
			PDFSeparationColorSpace scs = (PDFSeparationColorSpace) csLower;
			if (scs.getSeparationName().equals(PDFName.ALL)) {
				return null;
			}
		} else if (csLowerIsDeviceNCS) {
			PDFDeviceNColorSpace dncs = (PDFDeviceNColorSpace) csLower;
			if (dncs.getSeparationNames().contains(PDFName.ALL)) {
				return null;
			}
		}
		if (csUpperIsSeparationCS) {
			PDFSeparationColorSpace scs = (PDFSeparationColorSpace) csUpper;
			if (scs.getSeparationName().equals(PDFName.ALL)) {
				return null;
			}
		} else if (csUpperIsDeviceNCS) {
			PDFDeviceNColorSpace dncs = (PDFDeviceNColorSpace) csUpper;
			if (dncs.getSeparationNames().contains(PDFName.ALL)) {
				return null;
			}
		}

		double luminosityLower;
		double luminosityUpper;

		try {
			luminosityLower = lower.luminosity();
			luminosityUpper = upper.luminosity();
		} catch (PDFException e) {
			return null;
		}

		// if a color is bigger (lighter) than the limit, donot do trap
		if (luminosityLower > luminosityLimit) {
			return null;
		}
		if (luminosityUpper > luminosityLimit) {
			return null;
		}

		boolean spreadIntoLower = luminosityLower <= luminosityUpper;

		// Opaqueness may overwrite default behavior
		double opaquenessLower = opaqueness.getOpaqueness(csLower);
		double opaquenessUpper = opaqueness.getOpaqueness(csUpper);

		// A more opaque color is not spread under a less opaque one. Opaqueness can reverse the
		// luminosity choice in either direction.
		if (spreadIntoLower && opaquenessUpper > opaquenessLower) {
			spreadIntoLower = false;
		} else if (!spreadIntoLower && opaquenessUpper < opaquenessLower) {
			spreadIntoLower = true;
		}

		// Color kombinieren
		PDFArray value = null;
		PDFColorSpace spreadingCS = null;

		if (spreadIntoLower) {
			if (csUpper instanceof PDFSeparationColorSpace
					|| csUpper instanceof PDFDeviceNColorSpace) {
				spreadingCS = csUpper;
				value = upper.getColorValue();
			}
		} else {
			if (csLower instanceof PDFSeparationColorSpace
					|| csLower instanceof PDFDeviceNColorSpace) {
				spreadingCS = csLower;
				value = lower.getColorValue();
			}
		}

		if (spreadingCS != null) {
			PDFArray newvalue = new PDFArray(value.size());
			for (int i = 0; i < value.size(); i++) {
				double f = ((PDFNumber) value.get(i)).getDouble();
				// && binds tighter than ||, so the tint is halved when the receiving object's
				// opaqueness is below 1.0. Spreading into the lower object halves for
				// opaquenessLower < 1; spreading into the upper object halves for opaquenessUpper
				// < 1.
				if (!spreadIntoLower && opaquenessUpper < 1.0
						|| spreadIntoLower && opaquenessLower < 1.0) {
					// spreadIntoLower means the upper color is
					// lighter/brighter
					f *= 0.5;
				}
				if (f != 0.0 && f < 0.004) { // 1/256
					f = 0.004;
				}
				newvalue.put(PDFNumber.get(f));
			}
			TrapColor tc = new TrapColor(spreadingCS, newvalue, false);
			tc.spreadIntoLower = spreadIntoLower;

			return tc;
		}

		// Reached only when the color to spread is a process color.
		return CreateCMYK(lower, upper, upperIsText);
	}

	/********************************************************
	 * CreateCMYK
	 * 
	 * @param lower
	 *            lower TrapColor
	 * @param upper
	 *            upper TrapColor
	 * @return null: there should be no trapping neither color: there should be
	 *         no trapping the TrapColor to be set for trapping
	 ********************************************************/
	protected static TrapColor CreateCMYK(PDFColor lower, PDFColor upper,
			boolean upperIsText) throws PDFException {

		double luminosityLower;
		double luminosityUpper;

		try {
			luminosityLower = lower.luminosity();
			luminosityUpper = upper.luminosity();
		} catch (PDFException e) {
			return null;
		}

		// if color1 is bigger (lighter) than the limit, donot do trap
		if (luminosityLower > luminosityLimit) {
			return null;
		}

		if (luminosityUpper > luminosityLimit) {
			return null;
		}

		PDFColor color1;
		PDFColor color2;
		double luminosity1;

		boolean spreadIntoLower;
		// Tests the Separation class alone, without convertsToProcessColors. A lower separation
		// gets the upper color's CMYK spread into it; otherwise the lower color's CMYK spreads
		// upward.
		if (lower.getColorSpace() instanceof PDFSeparationColorSpace) {
			spreadIntoLower = true;
			color1 = lower;
			color2 = upper;
			luminosity1 = luminosityLower;
		} else {
			spreadIntoLower = false;
			color1 = upper;
			color2 = lower;
			luminosity1 = luminosityUpper;
		}

		PDFArray cmyk1;
		PDFArray cmyk2;

		// Any failure to convert to CMYK means no trap rather than an exception.
		try {
			cmyk1 = color1.getCMYKColor().getColorValue();
			cmyk2 = color2.getCMYKColor().getColorValue();
		} catch (Throwable t) {
			return null;
		}

		double c1 = ((PDFNumber) cmyk1.get(0)).getDouble();
		double m1 = ((PDFNumber) cmyk1.get(1)).getDouble();
		double y1 = ((PDFNumber) cmyk1.get(2)).getDouble();
		double k1 = ((PDFNumber) cmyk1.get(3)).getDouble();

		double c2 = ((PDFNumber) cmyk2.get(0)).getDouble();
		double m2 = ((PDFNumber) cmyk2.get(1)).getDouble();
		double y2 = ((PDFNumber) cmyk2.get(2)).getDouble();
		double k2 = ((PDFNumber) cmyk2.get(3)).getDouble();

		double c3 = c2;
		double m3 = m2;
		double y3 = y2;
		double k3 = k2;

		// Nearly black color1 (luminosity 0.05 or less) skips the lightening step.
		if (luminosity1 > 0.05f) {
			// and now, a little special treatment for white in a light color
			// white+yellow is not perceived as white+yellow but as yellow
			// as second rule of compare colors of different lightness, we
			// treat a cyan object and a white other (which is the same as
			// there isn't a higher luminosity color, because a white other
			// always produces this effect)
			// we have to modify the trapping color, so a non white is
			// there for trapping
			// and the trapping only is visible if it is darker (=more
			// cyan) than the region which has to be trapped

			double luminosityFactor = 0.6666666f; // lighter trapping is
			// more probable than
			// darker trapping

			// check, whether lower lightness
			double c4 = c1 + c2;
			if (c4 > 1.0f) {
				c4 = 1.0f;
			}
			double m4 = m1 + m2;
			if (m4 > 1.0f) {
				m4 = 1.0f;
			}
			double y4 = y1 + y2;
			if (y4 > 1.0f) {
				y4 = 1.0f;
			}
			double k4 = k1 + k2;
			if (k4 > 1.0f) {
				k4 = 1.0f;
			}

			// When the combination is darker than two thirds of color1's luminosity, the trap is
			// scaled so the darkness matches 1 - (2/3)·luminosity1. Example: luminosity1=0.6,
			// luminosity4=0.3 gives factor 0.6/0.7 ≈ 0.857.
			double luminosity4 = luminosity(c4, m4, y4, k4);

			if (luminosity4 < luminosityFactor * luminosity1) {
				// adapt lightness
				double darkness4 = (1.0f - luminosity4);
				double darkness5 = (1.0f - luminosityFactor * luminosity1);

				double factor = darkness5 / darkness4;

				c3 *= factor;
				m3 *= factor;
				y3 *= factor;
				k3 *= factor;
			}

		}

		if (c3 != 0.0f && c3 < 0.004) {
			c3 = 0.004;
		}
		if (m3 != 0.0f && m3 < 0.004) {
			m3 = 0.004;
		}
		if (y3 != 0.0f && y3 < 0.004) {
			y3 = 0.004;
		}
		if (k3 != 0.0f && k3 < 0.004) {
			k3 = 0.004;
		}

		TrapColor result = new TrapColor(c3, m3, y3, k3, false);

		// if spreadIntoLower true, the color k3 goes into the lower color k1
		// else,the color goes into the upper region
		result.setSpreadIntoLower(spreadIntoLower);

		return result;
	}

	// 0 = unused, 1 = c, 2 = m, 3 = y, 4 = k
	protected static int lastNTTrapContourColorComponent = 0;

	/********************************************************
	 * CreateCMYKCMYK
	 * 
	 * @param lower
	 *            lower TrapColor
	 * @param upper
	 *            upper TrapColor
	 * @return null: there should be no trapping neither color: there should be
	 *         no trapping the TrapColor to be set for trapping
	 ********************************************************/
	protected static TrapColor CreateCMYKCMYK(PDFColor lower, PDFColor upper,
			boolean upperIsText) throws PDFException {
		double luminosityLower;
		double luminosityUpper;

		try {
			luminosityLower = lower.luminosity();
			luminosityUpper = upper.luminosity();
		} catch (PDFException e) {
			return null;
		}

		// if color1 is bigger (lighter) than the limit, donot do trap
		if (luminosityLower > luminosityLimit) {
			return null;
		}

		// else, try to find a middeled trapping color, if one color is negative
		// and the other positive,
		// trap with the negative color, because a zero region of the positive
		// color would be visible

		boolean spreadIntoLower = luminosityLower <= luminosityUpper;

		PDFColor color1;
		PDFColor color2;
		double luminosity1;
		if (spreadIntoLower) {
			color1 = lower;
			color2 = upper;
			luminosity1 = luminosityLower;
		} else {
			color1 = upper;
			color2 = lower;
			luminosity1 = luminosityUpper;
		}

		PDFArray cmyk1;
		PDFArray cmyk2;
		try {
			cmyk1 = color1.getCMYKColor().getColorValue();
			cmyk2 = color2.getCMYKColor().getColorValue();
		} catch (Throwable t) {
			return null;
		}

		double c1 = ((PDFNumber) cmyk1.get(0)).getDouble();
		double m1 = ((PDFNumber) cmyk1.get(1)).getDouble();
		double y1 = ((PDFNumber) cmyk1.get(2)).getDouble();
		double k1 = ((PDFNumber) cmyk1.get(3)).getDouble();

		double c2 = ((PDFNumber) cmyk2.get(0)).getDouble();
		double m2 = ((PDFNumber) cmyk2.get(1)).getDouble();
		double y2 = ((PDFNumber) cmyk2.get(2)).getDouble();
		double k2 = ((PDFNumber) cmyk2.get(3)).getDouble();

		// C, M, Y range of color1, used by the UCR step and the near-gray check.
		double maxCMY = c1;
		double minCMY = c1;
		if (m1 > maxCMY) {
			maxCMY = m1;
		} else if (m1 < minCMY) {
			minCMY = m1;
		}
		if (y1 > maxCMY) {
			maxCMY = y1;
		} else if (y1 < minCMY) {
			minCMY = y1;
		}

		// negative text test
		if (spreadIntoLower && luminosityUpper > luminosityNegativeText
				&& (k1 >= 0.7 || upperIsText && negativeTextTrap) // black of
				// lower color is
				// >= 0.7 or
				// upper is text
				// with negative
				// text trapping
				&& (c1 > 0.05 && (m1 > 0.05 || y1 > 0.05 || k1 > 0.05)
						|| m1 > 0.05 && (y1 > 0.05 || k1 > 0.05) || y1 > 0.05
						&& k1 > 0.05)) { // lower color has at least two
			// components > 0.05

			boolean muellerAlgorithm = negativeTextTrapColor && upperIsText
					&& negativeTextTrap;

			// caluclate contrast
			double contrastC = 0f;
			double contrastM = 0f;
			double contrastY = 0f;
			double contrastK = 0f;

			double c3 = c2;
			double m3 = m2;
			double y3 = y2;
			double k3 = k2;

			if (muellerAlgorithm) {
				// use the alternative contrast weights
				contrastC = (c1 - c2) * 0.5f;
				// Alternative weights 0.5/0.3/0.1/1.0, used only when all three negative-text
				// switches apply.
				contrastM = (m1 - m2) * 0.3;
				contrastY = (y1 - y2) * 0.1;
				contrastK = k1 - k2;
			} else {
				contrastC = (c1 - c2) * strongnessCyan;
				contrastM = (m1 - m2) * strongnessMagenta;
				contrastY = (y1 - y2) * strongnessYellow;
				contrastK = (k1 - k2) * strongnessBlack;
			}

			// Forcing the last component to 4 means C, M and Y are weakened below, which favors
			// black.
			if (negativeTextOnlyIfBlack > 0.0) {
				// always trap with "black"
				lastNTTrapContourColorComponent = 4;
			}

			// weaken the contrast of all colorants except the last one used,
			// so consecutive trappings keep following the old colorant by
			// offseting new choices
			double weaken = 0.67;

			// lastNTTrapContourColorComponent is static and survives between calls, so each result
			// depends on the previous negative-text trap. The three colorants not used last are
			// weakened by 0.67, so a run of traps tends to stay with the same colorant. Example:
			// with 1 (cyan) last, a magenta contrast of 0.3 becomes 0.201 while cyan stays as it
			// was.
			switch (lastNTTrapContourColorComponent) {
			case 1:
				contrastM *= weaken;
				contrastY *= weaken;
				contrastK *= weaken;
				break;
			case 2:
				contrastC *= weaken;
				contrastY *= weaken;
				contrastK *= weaken;
				break;
			case 3:
				contrastC *= weaken;
				contrastM *= weaken;
				contrastK *= weaken;
				break;
			case 4:
				contrastC *= weaken;
				contrastM *= weaken;
				contrastY *= weaken;
				break;
			default:
				break;
			}

			// do not choose colorants which have too strong negative values
			// for the trapping color
			if (c1 < m1 && c1 < y1) {
				contrastC = 0.0f;
			}
			if (m1 < c1 && m1 < y1) {
				contrastM = 0.0f;
			}
			if (y1 < c1 && y1 < m1) {
				contrastY = 0.0f;
			}

			// UCR code
			// calculate minimum of CMY (e.g., GCR or UCR value of color1)
			double ucr = minCMY;

			// if Black is not the strongest contrast colorant, limit UCR so
			// that black after UCR does not exceed 0.1
			if (contrastK < contrastC || contrastK < contrastM
					|| contrastK < contrastY) {
				if (ucr > 0.1 - k1) {
					ucr = 0.1 - k1;
				}
			}

			double c1ucr = c1;
			double m1ucr = m1;
			double y1ucr = y1;
			double k1ucr = k1;

			// UCR
			if (ucr > 0.0f) {
				c1ucr = c1 - ucr;
				m1ucr = m1 - ucr;
				y1ucr = y1 - ucr;

				k1ucr = k1 + ucr;

				if (k1ucr > 1.0f) {
					k1ucr = 1.0f;
				}
			}

			// The alternative branch (negativeTextTrapColor, upperIsText and negativeTextTrap all
			// set) also sets black from k1ucr for a chromatic choice. The default branch replaces
			// only the chosen colorant and keeps color2 for the rest.
			if (muellerAlgorithm) {
				// find largest contrast component
				if (contrastK >= contrastC && contrastK >= contrastM
						&& contrastK >= contrastY) {
					// set black
					c3 = c2;
					m3 = m2;
					y3 = y2;
					k3 = /* khigh */k1ucr;
					lastNTTrapContourColorComponent = 4;
				} else if (contrastC >= contrastM && contrastC >= contrastY) {
					c3 = /* chigh */c1ucr;
					m3 = m2;
					y3 = y2;
					k3 = /* klow */k1ucr;
					lastNTTrapContourColorComponent = 1;
				} else {
					if (contrastM >= contrastY) {
						c3 = c2;
						m3 = /* mhigh */m1ucr;
						y3 = y2;
						k3 = /* klow */k1ucr;
						lastNTTrapContourColorComponent = 2;
					} else {
						c3 = c2;
						m3 = m2;
						y3 = /* yhigh */y1ucr;
						k3 = /* klow */k1ucr;
						lastNTTrapContourColorComponent = 3;
					}
				}
			} else {
				// pick the single colorant with the largest contrast
				if (contrastK >= contrastM) {
					if (contrastK >= contrastC) {
						if (contrastK >= contrastY) {
							k3 = k1ucr;
							lastNTTrapContourColorComponent = 4;
						} else {
							y3 = y1ucr;
							lastNTTrapContourColorComponent = 3;
						}
					} else { // contrastC>contrastK
						if (contrastC >= contrastY) {
							c3 = c1ucr;
							lastNTTrapContourColorComponent = 1;
						} else {
							y3 = y1ucr;
							lastNTTrapContourColorComponent = 3;
						}
					}
				} // contrastM>contrastK
				else {
					if (contrastM >= contrastC) {
						if (contrastM >= contrastY) {
							m3 = m1ucr;
							lastNTTrapContourColorComponent = 2;
						} else {
							y3 = y1ucr;
							lastNTTrapContourColorComponent = 3;
						}
					} else { // contrastC>contrastM
						if (contrastC >= contrastY) {
							c3 = c1ucr;
							lastNTTrapContourColorComponent = 1;
						} else {
							y3 = y1ucr;
							lastNTTrapContourColorComponent = 3;
						}
					}
				}
			}

			// With negativeTextOnlyIfBlack set, the trap must use black and the lower color's
			// black must be at least that value, or there is no trap.
			if (negativeTextOnlyIfBlack > 0.0) {
				if (lastNTTrapContourColorComponent != 4) {
					// only proceed when trapping with "black"
					return null;
				}
				if (k1 < negativeTextOnlyIfBlack) {
					// only proceed when trapping onto "black" background
					return null;
				}
			}

			// try to invert hue, i.e. using a (much) lighter or darker
			// version
			if (k1 < 0.9) {

				// apply (high) limit for luminosity for trapping color

				if (c1ucr > c3) {
					if (c1ucr > 0.1) {
						c3 = 0.1;
					} else {
						c3 = c1ucr;
					}
				}
				if (m1ucr > m3) {
					if (m1ucr > 0.1) {
						m3 = 0.1;
					} else {
						m3 = m1ucr;
					}
				}
				if (y1ucr > y3) {
					if (y1ucr > 0.1) {
						y3 = 0.1;
					} else {
						y3 = y1ucr;
					}
				}
				if (k1ucr > k3) {
					if (k1ucr > 0.1) {
						k3 = 0.1;
					} else {
						k3 = k1ucr;
					}
				}
			} else {
				// just set the chromatic trapping colorants to zero
				c3 = m3 = y3 = 0;
			}

			// No component is left at zero. 0 becomes 1/256 = 0.00390625, and the clamp below then
			// raises that to 0.004, so every negative-text trap component ends at 0.004 or more.
			if (c3 == 0.0f) {
				c3 = 1.0f / 256.0f;
			}
			if (m3 == 0.0f) {
				m3 = 1.0f / 256.0f;
			}
			if (y3 == 0.0f) {
				y3 = 1.0f / 256.0f;
			}
			if (k3 == 0.0f) {
				k3 = 1.0f / 256.0f;
			}

			// A trap identical to color1 adds nothing and falls through to return null.
			if (c3 != c1 || m3 != m1 || y3 != y1 || k3 != k1) {

				// check whether is there a not too big difference between the
				// colors
				double epsilon = 0.2 * maxCMY;
				if (maxCMY - minCMY < epsilon) {
					// all components of color1 are close

					// if a chromatic component of the trapping color rises
					// more above color2 than black does, no trapping is done
					double k3k2 = k3 - k2;
					if ((c3 - c2 > k3k2) || (m3 - m2 > k3k2)
							|| (y3 - y2 > k3k2)) {
						return null;
					}
				}

				// keep result
				if (c3 != 0.0f && c3 < 0.004) {
					c3 = 0.004;
				}
				if (m3 != 0.0f && m3 < 0.004) {
					m3 = 0.004;
				}
				if (y3 != 0.0f && y3 < 0.004) {
					y3 = 0.004;
				}
				if (k3 != 0.0f && k3 < 0.004) {
					k3 = 0.004;
				}

				TrapColor tc = new TrapColor(c3, m3, y3, k3,
						luminosityUpper > luminosityNegativeText);
				tc.spreadIntoLower = spreadIntoLower;

				return tc;
			}
		} // end of negative text code
		else {
			// code if none of the colors are negative
			// if one of the colors has only one color vertain over a limit of
			// 0.2 and the other one also, then no trapping is done.
			// in this case, we would not detect if one color is negative
			// and one other positive
			double commonInk = Math.min(c1, c2) + Math.min(m1, m2)
					+ Math.min(y1, y2) + Math.min(k1, k2);

			if (commonInk < 0.2) {

				// Traps only when some channel is above 0.2 in one color, below 0.2 in the other,
				// differs by more than 0.2, and the other color has more than 0.2 in its remaining
				// three channels.
				if (c1 > 0.2f && c2 < 0.2f && c1 - c2 > 0.2f
						&& m2 + y2 + k2 > 0.2f
						|| c2 > 0.2f && c1 < 0.2f && c2 - c1 > 0.2f
						&& m1 + y1 + k1 > 0.2f || m1 > 0.2f && m2 < 0.2f
						&& m1 - m2 > 0.2f && c2 + y2 + k2 > 0.2f || m2 > 0.2f
						&& m1 < 0.2f && m2 - m1 > 0.2f && c1 + y1 + k1 > 0.2f
						|| y1 > 0.2f && y2 < 0.2f && y1 - y2 > 0.2f
						&& c2 + m2 + k2 > 0.2f || y2 > 0.2f && y1 < 0.2f
						&& y2 - y1 > 0.2f && c1 + m1 + k1 > 0.2f || k1 > 0.2f
						&& k2 < 0.2f && k1 - k2 > 0.2f && c2 + m2 + y2 > 0.2f
						|| k2 > 0.2f && k1 < 0.2f && k2 - k1 > 0.2f
						&& c1 + m1 + y1 > 0.2f) {

					if (c1 >= c2) {
						c2 = 0;
					}
					if (m1 >= m2) {
						m2 = 0;
					}
					if (y1 >= y2) {
						y2 = 0;
					}
					if (k1 >= k2) {
						k2 = 0;
					}

					// creeate new color
					double c3 = c1 < c2 ? c2 : 0;
					double m3 = m1 < m2 ? m2 : 0;
					double y3 = y1 < y2 ? y2 : 0;
					double k3 = k1 < k2 ? k2 : 0;

					if (luminosity1 > 0.05f) {
						// and now, a little special treatment for white in a
						// light
						// color

						// white+yellow is not perceived as white+yellow but as
						// yellow
						// as second rule of compare colors of different
						// lightness, we
						// treat a cyan object and a white other (which is the
						// same as
						// there isn't a higher luminosity color, because a
						// white other
						// always produces this effect)
						// we have to modify the trapping color, so a non white
						// is
						// there for trapping
						// and the trapping only is visible if it is darker (=
						// more
						// cyan) than the region which has to be trapped

						double luminosityFactor = 0.6666666f; // lighter
						// trapping is
						// more probable
						// than darker
						// trapping

						// check, whether lower lightness
						double c4 = c3 == 0f ? c1 : c3;
						double m4 = m3 == 0f ? m1 : m3;
						double y4 = y3 == 0f ? y1 : y3;
						double k4 = k3 == 0f ? k1 : k3;

						double luminosity4 = luminosity(c4, m4, y4, k4);

						if (luminosity4 < luminosityFactor * luminosity1) {
							// adapt lightness
							double darkness4 = (1.0f - luminosity4);
							double darkness5 = (1.0f - luminosityFactor
									* luminosity1);

							double factor = darkness5 / darkness4;

							c3 *= factor;
							m3 *= factor;
							y3 *= factor;
							k3 *= factor;

							// Channels scaled below color1's own value would not show over color1
							// and are dropped to 0.
							if (c3 < c1) {
								c3 = 0;
							}
							if (m3 < m1) {
								m3 = 0;
							}
							if (y3 < y1) {
								y3 = 0;
							}
							if (k3 < k1) {
								k3 = 0;
							}
						}

					}

					// no trapping color result
					if (c3 == 0.0f && m3 == 0.0f && y3 == 0.0f && k3 == 0.0f) {
						return null;
					}

					// check whether is there a not too big difference between
					// the
					// colors
					double epsilon = 0.2 * maxCMY;

					if (maxCMY - minCMY < epsilon) {
						// all components of color1 are close

						// if a chromatic component of the trapping color
						// rises more above color2 than black does, no
						// trapping is done
						double k3k2 = k3 - k2;
						if (c3 - c2 > k3k2 || m3 - m2 > k3k2 || y3 - y2 > k3k2) {
							return null;
						}
					}

					TrapColor result = new TrapColor(c3, m3, y3, k3,
							luminosityUpper > luminosityNegativeText);
					result.setSpreadIntoLower(spreadIntoLower);

					return result;
				}
			}
		} // end of the code if none of the colors are negative

		return null;
	}

	/**
	 * Checks whether the given color is negative, i.e. lighter than the
	 * negative text limit
	 * 
	 * @param color
	 *            the color to check
	 * @return true if the color is negative, false otherwise or if its
	 *         luminosity cannot be determined
	 */
	public static boolean isNegative(PDFColor color)
			throws PDFInvalidObjectException {
		try {
			// A color whose luminosity cannot be computed counts as not negative.
			return color.luminosity() > luminosityNegativeText;
		} catch (PDFInvalidObjectException e) {
			return false;
		}
	}

	/**
	 * check, whether this color can make senseful trapping when using it with
	 * the given lower object
	 * 
	 * @param lowerObject
	 *            the lower content object
	 * @return true in case of make no sense (releases object), false otherwize
	 */

	public boolean makesNoSenseWithObject(ContentObject lowerObject)
			throws PDFInvalidObjectException {
		// Returns true when a trap over this image would add nothing. Image masks and non-image
		// objects always give false.
		if (lowerObject instanceof XObject) {
			XObject xObject = (XObject) lowerObject;
			PDFXObject pdfXObject = xObject.getXObject();

			if (pdfXObject instanceof PDFImageXObject) {
				PDFImageXObject image = (PDFImageXObject) pdfXObject;
				if (image.isImageMask()) {
					return false;
				}

				PDFColorSpace cs = image.getColorSpace();
				if (cs instanceof PDFIndexedColorSpace) {
					PDFIndexedColorSpace ics = (PDFIndexedColorSpace) cs;
					// An indexed image is judged by its base space.
					cs = ics.getBase();
				}

				// is it worth to parse the image?
				if (cs.convertsToProcessColors()
						&& this.getColorSpace().convertsToProcessColors()) {
					PDFArray cmyk = this.getCMYKColor().getColorValue();
					double c = ((PDFNumber) cmyk.get(0)).getDouble();
					double m = ((PDFNumber) cmyk.get(1)).getDouble();
					double y = ((PDFNumber) cmyk.get(2)).getDouble();
					double k = ((PDFNumber) cmyk.get(3)).getDouble();

					if (cs instanceof PDFSeparationColorSpace) {
						PDFSeparationColorSpace scs = (PDFSeparationColorSpace) cs;
						PDFName sepname = scs.getSeparationName();

						// A single-process-colorant image matches a trap made only of that
						// colorant.
						if (sepname.equals(PDFName.CYAN)) {
							if (m == 0 && y == 0 && k == 0) {
								return true;
							}
						} else if (sepname.equals(PDFName.MAGENTA)) {
							if (c == 0 && y == 0 && k == 0) {
								return true;
							}
						} else if (sepname.equals(PDFName.YELLOW)) {
							if (c == 0 && m == 0 && k == 0) {
								return true;
							}
						} else if (sepname.equals(PDFName.BLACK)) {
							if (c == 0 && m == 0 && y == 0) {
								return true;
							}
						}
					} else if (cs instanceof PDFDeviceNColorSpace) {
						PDFDeviceNColorSpace ncs = (PDFDeviceNColorSpace) cs;
						PDFArray sepnames = ncs.getSeparationNames();
						boolean sepC = false;
						boolean sepM = false;
						boolean sepY = false;
						boolean sepK = false;
						for (int i = 0; i < sepnames.size(); i++) {
							PDFName sep = (PDFName) sepnames.get(i);
							if (sep.equals(PDFName.CYAN)) {
								sepC = true;
							} else if (sep.equals(PDFName.MAGENTA)) {
								sepM = true;
							} else if (sep.equals(PDFName.YELLOW)) {
								sepY = true;
							} else if (sep.equals(PDFName.BLACK)) {
								sepK = true;
							}
						}
						// the colorants of the trapping color must exactly
						// match the colorants of the image
						if (((c > 0 && !sepC) || (m > 0 && !sepM)
								|| (y > 0 && !sepY) || (k > 0 && !sepK))
								|| ((c == 0 && sepC) || (m == 0 && sepM)
										|| (y == 0 && sepY) || (k == 0 && sepK))) {
							return false;
						} else {
							return true;
						}
					}
					// cs not Separation or Devicen
				} else if (cs.equals(this.getColorSpace())) {
					return true;
				}

			}
		}

		return false;
	}

	/**
	 * Luminosity of a DeviceCMYK color built from the four components.
	 */
	private static double luminosity(double c, double m, double y, double k)
			throws PDFException {
		return new PDFColor(c, m, y, k).luminosity();
	}

	public void setSpreadIntoLower(boolean spreadIntoLower) {
		this.spreadIntoLower = spreadIntoLower;
	}

	public boolean spreadIntoLower() {
		return this.spreadIntoLower;
	}

	public boolean spreadIntoUpper() {
		return !spreadIntoLower;
	}

	public boolean lowerColorUnknown() {
		return lowerColorUnknown;
	}

	public boolean upperColorUnknown() {
		return upperColorUnknown;
	}

	public static void setNegativeTextTrap(boolean _negativeTextTrap) {
		negativeTextTrap = _negativeTextTrap;
	}

	public static void setNegativeTextTrapColor(boolean _negativeTextTrapColor) {
		negativeTextTrapColor = _negativeTextTrapColor;
	}

	public static void setNegativeTextOnlyIfBlack(
			double _negativeTextOnlyIfBlack) {
		negativeTextOnlyIfBlack = _negativeTextOnlyIfBlack;
	}

	public boolean upperIsNegative() {
		return upperIsNegative;
	}

	public static void main(String[] args) {
		try {
			// Prints luminosity for C, M, Y in steps of 0.25 with K=0, 125 lines.
			for (double c = 0.0f; c <= 1.0f; c += 0.25f) {
				for (double m = 0.0f; m <= 1.0f; m += 0.25f) {
					for (double y = 0.0f; y <= 1.0f; y += 0.25f) {

						System.err.println("luminosity(" + c + ", " + m + ", "
								+ y + ", 0.0) is " + luminosity(c, m, y, 0.0f));
					}
				}
			}

		} catch (Throwable e) {
			System.err.println("Test failed");
			e.printStackTrace();
		}

	}

}
