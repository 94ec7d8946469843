package de.ralvimex.std.pdf.interpreter;

import de.ralvimex.std.error.ErrorManager;

/**
 * PageDescriptionChecker.
 */
public class PageDescriptionChecker implements ContentStateChecker {

	/**
	 * Used only to build the exceptions thrown by the checks.
	 */
	PDFInterpreter interpreter;

	/**
	 * Initialize PageDescription state checker.
	 * @param interpr PDFInterpreter with reference for
	 *                generation of PDFInterpreterExceptions.
	 */
	public PageDescriptionChecker(PDFInterpreter interpr) {
		interpreter = interpr;
	}

	/** Declare variables for state checking. */
	private boolean inCompatibilitySection = false;
	/**
	 * Holds one of the level constants below and starts at page description level.
	 */
	private int objectState = PageDescriptionLevel;
	private final static int PageDescriptionLevel = 0;
	private final static int PathObjectLevel = 1;
	private final static int ClippingPathLevel = 2;
	private final static int TextObjectLevel = 3;
	private final static int XObjectLevel = 4;
	private final static int InlineImageLevel = 5;
	private final static int ShadingLevel = 6;

	private final static String ERROR_PREFIX = "Error while checking pdf-operators. ";

	/** method to check compatibility sections. */
	@Override
	public boolean isInCompatibilitySection() {
		return inCompatibilitySection;
	}

	/** method for debugging. */
	@Override
	public String getObjectState() {
		switch (objectState) {
			case PageDescriptionLevel:
				return "PageDescription";
			case PathObjectLevel:
				return "Path";
			case ClippingPathLevel:
				return "ClippingPath";
			case TextObjectLevel:
				return "Text";
			case XObjectLevel:
				return "XObject";
			case InlineImageLevel:
				return "InlineImage";
			case ShadingLevel:
				return "Shading";
			default:
				return "Unknown State";
		}

	}

	/** Check bounds for general graphics state management operators. */
	@Override
	public void checkStateGeneralGraphicsState(String operator) throws PDFInterpreterException {
		if (!((objectState == PageDescriptionLevel) || (objectState == TextObjectLevel) || (objectState == PathObjectLevel)))
			throw interpreter.err(ERROR_PREFIX + "Operator not allowed in this context: " + operator);
	}

	/** Check bounds for special graphics staes. */
	@Override
	public void checkStateSpecialGraphicsState(String operator) throws PDFInterpreterException {
		// only allowed on page description level

		if (!(objectState == PageDescriptionLevel))
			throw interpreter.err(ERROR_PREFIX + "Operator not allowed in this context: " + operator);
	}

	/** Check bounds for path construction operators. */
	@Override
	public void checkStatePathConstruction(String operator) throws PDFInterpreterException {
		// Only "appendRectangle" and "moveto" open a path from page level. Other construction
		// operators there are tolerated with a warning and leave the state unchanged. In clipping,
		// text or image state they throw, so a clip must be painted before a new path starts.
		if (objectState == PageDescriptionLevel && (operator.equals("appendRectangle") || operator.equals("moveto"))) {
			objectState = PathObjectLevel;
		} else if (!(objectState == PathObjectLevel || objectState == PageDescriptionLevel))
			throw interpreter.err(ERROR_PREFIX + "Operator not allowed in this context: " + operator);
		else {
			if (objectState == PageDescriptionLevel) {
				ErrorManager.showError(ERROR_PREFIX + "path-construction operator " + operator + " found on page description level. This is illegal but tolerated from acrobat and most rips. Check your output, if something is missing.", ErrorManager.IGNORABLEWARNING);
			}
		}

	}

	/** Check bounds for path painting operations. */
	@Override
	public void checkStatePathPainting(String operator) throws PDFInterpreterException {
		// Painting is accepted after a path or a clip, and at page level with a warning. Whenever
		// it does not throw, the state returns to page description level.
		if (!(objectState == PathObjectLevel || objectState == ClippingPathLevel || objectState == PageDescriptionLevel))
			throw interpreter.err(ERROR_PREFIX + "Operator not allowed in this context: " + operator);
		else {
			if (objectState == PageDescriptionLevel) {
				ErrorManager.showError(ERROR_PREFIX + "path-painting operator " + operator + " found on page description level. This is illegal but tolerated from acrobat and most rips. Check your output, if something is missing.", ErrorManager.IGNORABLEWARNING);
			}
		}

		// painting ends the path object
		objectState = PageDescriptionLevel;
	}

	/** Check bounds for clipping path operators. */
	@Override
	public void checkStateClippingPaths(String operator) throws PDFInterpreterException {
		// Only valid inside a path. Moves to ClippingPathLevel, so afterwards only path painting
		// is accepted among the path operators.
		if (!(objectState == PathObjectLevel))
			throw interpreter.err(ERROR_PREFIX + "Operator not allowed in this context: " + operator);
		else
			objectState = ClippingPathLevel;
	}

	/** Check bounds for text objects. */
	@Override
	public void checkStateTextObjects(String operator) throws PDFInterpreterException {
		// Text objects do not nest: "beginText" inside text or "endText" outside throws, and any
		// other operator name passed here throws too.
		if (operator.equals("beginText") && objectState == PageDescriptionLevel) {
			objectState = TextObjectLevel;
		} else if (operator.equals("endText") && objectState == TextObjectLevel) {
			objectState = PageDescriptionLevel;
		} else {
			throw interpreter.err(ERROR_PREFIX + "Operator not allowed in this context: " + operator);
		}
	}

	/** Check bounds for text state operators. */
	@Override
	public void checkStateTextState(String operator) throws PDFInterpreterException {
		// Unlike positioning and showing, text state operators are also accepted outside a text
		// object.
		if (objectState != PageDescriptionLevel && objectState != TextObjectLevel)
			throw interpreter.err(ERROR_PREFIX + "Operator not allowed in this context: " + operator);
	}

	/** Check bounds of text positioning operator. */
	@Override
	public void checkStateTextPositioning(String operator) throws PDFInterpreterException {
		if (objectState != TextObjectLevel)
			throw interpreter.err(ERROR_PREFIX + "Operator not allowed in this context: " + operator);
	}

	/** Check bounds of text showing operators. */
	@Override
	public void checkStateTextShowing(String operator) throws PDFInterpreterException {
		if (objectState != TextObjectLevel)
			throw interpreter.err(ERROR_PREFIX + "Operator not allowed in this context: " + operator);
	}

	/** Check bounds of Type 3 fonts. */
	@Override
	public void checkStateType3Fonts(String operator) throws PDFInterpreterException {
		// This checker rejects every Type 3 font operator, whatever the state.
		throw interpreter.err(ERROR_PREFIX + "Operator not allowed in this context: " + operator);
	}

	/** Check color operators bounds.
	 *  Color operators are allowed on page description level in text object and in path objects.
	 */
	@Override
	public void checkStateColor(String operator) throws PDFInterpreterException {
		if (!(objectState == PageDescriptionLevel || objectState == TextObjectLevel || objectState == PathObjectLevel))
			throw interpreter.err(ERROR_PREFIX + "Operator not allowed in this context: " + operator);
	}

	/** Check bounds for shading pattern operators. */
	@Override
	public void checkStateShadingPatterns(String operator) throws PDFInterpreterException {
		if ((objectState != PageDescriptionLevel))
			throw interpreter.err(ERROR_PREFIX + "Operator not allowed in this context: " + operator);
	}

	/** Check bounds for inline image operators. */
	@Override
	public void checkStateInlineImages(String operator) throws PDFInterpreterException {
		// While in an inline image, any other operator passes unchecked, including a second
		// "beginInlineImage". Outside one, everything except "beginInlineImage" at page level
		// throws.
		if ((operator.equals("beginInlineImage") && objectState == PageDescriptionLevel))
			objectState = InlineImageLevel;
		else if (operator.equals("endInlineImage") && objectState == InlineImageLevel)
			objectState = PageDescriptionLevel;
		else if (objectState != InlineImageLevel)
			throw interpreter.err(ERROR_PREFIX + "Operator not allowed in this context: " + operator);
	}

	/** Check bounds for operators  of XObjects operators. */
	@Override
	public void checkStateXObjects(String operator) throws PDFInterpreterException {
		if (objectState != PageDescriptionLevel)
			throw interpreter.err(ERROR_PREFIX + "Operator not allowed in this context: " + operator);
	}

	/** Check bounds for marked content operators. */
	@Override
	public void checkStateMarkedContent(String operator) throws PDFInterpreterException {
		// allowed on page description level and in text objects
		if (!(objectState == PageDescriptionLevel || objectState == TextObjectLevel))
			throw interpreter.err(ERROR_PREFIX + "Operator not allowed in this context: " + operator);
	}

	/** Check bounds for compatibility section operators. */
	@Override
	public void checkStateCompatibility(String operator) throws PDFInterpreterException {
		// Sections are not counted: a second begin leaves the flag set and the first end clears
		// it. An end without a begin throws. Other operator names are ignored.
		if (operator.equals("beginCompatibilitySection"))
			inCompatibilitySection = true;
		if (operator.equals("endCompatibilitySection")) {
			if (!inCompatibilitySection) throw interpreter.err(ERROR_PREFIX + "Operator not allowed in this context: " + operator);
			inCompatibilitySection = false;
		}
	}
}
