/*
 * Turns the drawing callbacks of a PDF content-stream interpreter into a tree of graphic objects
 * rooted in a PDFCompositeGObject, overriding the no-op handlers of PDFNullGraphics. Path
 * operators build up the path held by the current GObjectTreeGState, and painting operators flag
 * it for fill or stroke and attach it to the current composite. State-changing operators call
 * changeGState, which opens a nested composite with a child gstate once the current one already
 * holds objects, so objects added earlier keep their earlier state. gSave and gRestore record and
 * unwind group-stack depth, and addObject folds groups upward. A marked-content stack tags every
 * object and group, and custom sections hold back objects until endMarkedContent.
 */
package de.ralvimex.std.pdf.graphicobjects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFColoredPatternColorSpace;
import de.ralvimex.std.pdf.color.PDFPatternColorSpace;
import de.ralvimex.std.pdf.color.PDFUncoloredPatternColorSpace;
import de.ralvimex.std.pdf.interpreter.AbstractGState;
import de.ralvimex.std.pdf.interpreter.PDFNullGraphics;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.objects.PDFXObject;
import de.ralvimex.std.pdf.objects.PatternDict;
import de.ralvimex.std.pdf.objects.PatternPaintType;
import de.ralvimex.std.pdf.objects.PatternType;
import de.ralvimex.std.pdf.objects.ShadingPatternDict;
import de.ralvimex.std.pdf.objects.TilingPatternDict;

import java.util.Stack;

/**
 * The object that receives drawing is always the field composite, never the top of groupStack, and
 * getGState reads the state from it, so each open or close of a group moves every later attribute
 * change to a different gstate.
 */
public class GObjectTreeGraphics extends PDFNullGraphics {

	/**
	 * This is a PDFCompositeGobject containing all atributes
	 * that are to be rendered.
	 */
	protected PDFCompositeGObject composite;
	
	/**
	 * This Object contains all resources of the current page.
	 */
	protected PDFResources pageResources; 

	/**
	 * Stack of the currently open marked content sections.
	 */
	private Stack markedContentStack = new Stack();

	/**
	 * Creates a new GObjectTreeGraphics object.
	 */
	public GObjectTreeGraphics(PDFResources pageResources) {
		// The base entry 0 lets a gRestore without a matching gSave unwind every open group
		// instead of finding an empty gStack; gStack itself is already set, because field
		// initializers run before the constructor body.
		this.gStack.push(new Integer(0));
		this.groupStack = new Stack();
		this.pageResources = pageResources;
		this.composite = new PDFCompositeGObject();
		
		// The root composite gets an empty state whose parent is the default state, so the page's
		// own changes go into the child while the defaults object stays untouched as its parent.
		GObjectTreeGState defaultGState=GObjectTreeGState.createDefault();
		
		GObjectTreeGState firstGState=new GObjectTreeGState();
		firstGState.setParent(defaultGState);

		composite.setGState(firstGState);
	}

	/**
	 * Unlike the other constructor, the given gstate becomes the root composite's state directly,
	 * with no default parent created here.
	 */
	public GObjectTreeGraphics(GObjectTreeGState gstate, PDFResources pageResources) {
		this.gStack.push(new Integer(0));
		this.groupStack = new Stack();
		this.pageResources = pageResources;
		this.composite = new PDFCompositeGObject();
		
		composite.setGState(gstate);
	}

	/**
	 * Returns the composite.
	 * @return PDFComposite
	 */
	public PDFCompositeGObject getComposite() {
		return composite;
	}
	
	/**
	 * The cast assumes every composite in the tree carries a GObjectTreeGState, which holds for
	 * groups made by openGroup and by both constructors.
	 */
	private GObjectTreeGState curGS() {
		return (GObjectTreeGState)getGState();
	}
	
	@Override
	public AbstractGState getGState() {
		return composite.getGState();
	}
	
	/**
	 * Closes groups from the innermost outward, so each non-empty group ends up inside its parent
	 * and composite is the root again afterwards; gStack is not reset.
	 */
	@Override
	public void close() throws PDFException {
		while (groupStack.size() != 0) {
			closeGroup();
		}
	}

	@Override
	public void lineto(PDFNumber x, PDFNumber y) throws PDFException {
		// Every path edit and painting method calls startChangePath on the current state before
		// touching its path.
		curGS().startChangePath();
		curGS().getPath().lineTo(x, y);
	}

	@Override
	public void moveto(PDFNumber x, PDFNumber y) throws PDFException {
		curGS().startChangePath();
		curGS().getPath().moveTo(x, y);
	}

	@Override
	public void appendRectangle(PDFNumber x, PDFNumber y, PDFNumber width, PDFNumber height)
			throws PDFException {
		curGS().startChangePath();
		curGS().getPath().rectangle(x, y, width, height);
	}

	@Override
	public void curveToWithoutControllpoint1(
		PDFNumber x2,
		PDFNumber y2,
		PDFNumber x3,
		PDFNumber y3)
		throws PDFException {
		curGS().startChangePath();
		// The v operator reuses the current point as the first control point, e.g. current point
		// (10,20) with "v x2 y2 x3 y3" becomes curveTo(10,20,x2,y2,x3,y3); a path with no current
		// point reaches getCurrentPoint here.
		PDFPoint cp = curGS().getPath().getCurrentPoint();
		curGS().getPath().curveTo(cp.getX(), cp.getY(), x2, y2, x3, y3);
	}

	@Override
	public void curveToWithoutControllpoint2(
		PDFNumber x1,
		PDFNumber y1,
		PDFNumber x3,
		PDFNumber y3)
		throws PDFException {
		curGS().startChangePath();
		// The y operator repeats the end point as the second control point: "x1 y1 x3 y3 y"
		// becomes curveTo(x1,y1,x3,y3,x3,y3).
		curGS().getPath().curveTo(x1, y1, x3, y3, x3, y3);
	}

	@Override
	public void curveto(
		PDFNumber x1,
		PDFNumber y1,
		PDFNumber x2,
		PDFNumber y2,
		PDFNumber x3,
		PDFNumber y3) throws PDFException {
		curGS().startChangePath();
		curGS().getPath().curveTo(x1, y1, x2, y2, x3, y3);
	}

	@Override
	public void closePath() throws PDFException {
		curGS().startChangePath();
		PDFPath path = curGS().getPath();
		path.closePath();
	}

	@Override
	public void closePathAndStroke() throws PDFException {
		curGS().startChangePath();
		PDFPath path = curGS().getPath();
		path.closePath();
		path.setStroke(true);

		// addPath resets the path only when it actually adds it, so this extra reset is what
		// discards an empty path too; the same pairing closes every painting method.
		addPath(path);
		curGS().setPath(new PDFPath());
	}

	@Override
	public void closepathEOFillAndStroke() throws PDFException {
		curGS().startChangePath();
		PDFPath path = curGS().getPath();
		path.closePath();
		// The second argument of setFill selects the fill rule: the even-odd methods pass 1 and
		// the nonzero-winding methods (fill, fillAndStroke, closepathFillAndStroke) pass 0.
		path.setFill(true, 1);
		path.setStroke(true);

		addPath(path);
		curGS().setPath(new PDFPath());
	}

	/**
	 * This signals a filling operator. Therefor we will call addPAth
	 * afterwards. After addPath returns we add a new path to the graphics
	 * and forget about the current one.
	 * @throws PDFException
	 */
	@Override
	public void closepathFillAndStroke() throws PDFException {
		curGS().startChangePath();
		PDFPath path = curGS().getPath();
		path.closePath();
		path.setFill(true, 0);
		path.setStroke(true);

		addPath(path);
		curGS().setPath(new PDFPath());
	}

	@Override
	public void eofill() throws PDFException {
		curGS().startChangePath();
		PDFPath path = curGS().getPath();
		path.setFill(true, 1);
		addPath(path);
		curGS().setPath(new PDFPath());
	}

	@Override
	public void eofillAndStroke() throws PDFException {
		curGS().startChangePath();
		PDFPath path = curGS().getPath();
		path.setFill(true, 1);
		path.setStroke(true);
		addPath(path);
		curGS().setPath(new PDFPath());
	}

	@Override
	public void fill() throws PDFException {
		curGS().startChangePath();
		PDFPath path = curGS().getPath();
		path.setFill(true, 0);
		addPath(path);
		curGS().setPath(new PDFPath());
	}

	@Override
	public void fillAndStroke() throws PDFException {
		curGS().startChangePath();
		PDFPath path = curGS().getPath();
		path.setFill(true, 0);
		path.setStroke(true);

		addPath(path);
		curGS().setPath(new PDFPath());
	}
	
	@Override
	public void stroke() throws PDFException {
		curGS().startChangePath();
		PDFPath path = curGS().getPath();
		path.setStroke(true);

		addPath(path);
		curGS().setPath(new PDFPath());
	}

	@Override
	public void newPath() throws PDFException {
		curGS().setPath(new PDFPath());
	}
	
	/**
	 * This method will put a filled or stroked
	 * path to the current group and will make it ready for
	 * further operations
	 * @param path The Path that will be put to the current Group.
	 * @throws PDFException
	 */
	private void addPath(PDFPath path) throws PDFException {
		// A path without a current point has drawn nothing and is not added, so painting an empty
		// path leaves the tree unchanged.
		if (path.hasCurrentPoint()) {
			curGS().setPath(new PDFPath());
			addObject(path);
		}
	}

    @Override
    public void setEOClip() throws PDFException {
        PDFPath currentPath = curGS().getPath();


        try {
            // The clip is a clone, so the painting or newPath that normally follows a clip
            // operator can replace the current path without altering the clip; its parent is the
            // composite current before changeGState may open a new group.
            PDFPath clipPath = (PDFPath) currentPath.clone();
            clipPath.setParent(composite);
            clipPath.setClip(true, 1);
            // After changeGState, a state that already holds a clip gets one more group, so the
            // new clip sits in a child state nested inside the old one rather than overwriting it.
            changeGState();

            if (curGS().hasClip()) {
                openGroup(false);
            }

            curGS().setClipPath(clipPath);
        } catch (CloneNotSupportedException cnse) {
            PDFException e = new PDFException(cnse.getMessage());
            e.addOriginalException(cnse);
            throw e;
        }
    }
	
    @Override
    public void setClip() throws PDFException {
        PDFPath currentPath = curGS().getPath();
        try {
            PDFPath clipPath = (PDFPath) currentPath.clone();
            clipPath.setParent(composite);
            // Same steps as setEOClip with the nonzero rule 0; the current path stays in place for
            // the painting operator that comes next.
            clipPath.setClip(true, 0);
            changeGState();

            if (curGS().hasClip()) {
                openGroup(false);
            }

            curGS().setClipPath(clipPath);
        } catch (CloneNotSupportedException cnse) {
            PDFException e = new PDFException(cnse.getMessage());
            e.addOriginalException(cnse);
            throw e;
        }
    }


	// status changing stuff

	/**
	 * If anything is in the current composite, then open something new, but
	 * not marked GSave
	 */
	private void changeGState() throws PDFException {
		// Nothing is drawn yet in an empty composite, so its state can be changed in place; once
		// it holds an object, e.g. after "re f", a following "2 w" opens a child group so the
		// filled path keeps its old line width.
		if (composite.size() != 0) {
			openGroup(false);
		}
	}

	@Override
	public void concat(PDFNumber a, PDFNumber b, PDFNumber c, PDFNumber d,
			PDFNumber x, PDFNumber y) throws PDFException {
		changeGState();

		CTM m = new CTM(a, b, c, d, x, y);

		// If the current state has a fixed CTM, a further group is opened so the new matrix goes
		// into a fresh child state; each state stores only the matrix of its own concat.
		if (curGS().isCTMFixed()) {
			openGroup(false);
		}

		curGS().putAttribute("CTM", m);
	}

	@Override
	public void setColorRenderingIntent(PDFName intent) throws PDFException {
		changeGState();
		curGS().setColorRenderingIntent(intent);
	}

	@Override
	public void setdash(PDFObject dashPattern, PDFNumber dashPhase)
			throws PDFException {
		changeGState();
		curGS().setdash(dashPattern, dashPhase);
	}

	@Override
	public void setGState(PDFResources resources, PDFName gstate)
			throws PDFException {
		changeGState();
		curGS().setGState(resources, gstate);
	}

	@Override
	public void setFlatness(PDFNumber flatness) throws PDFException {
		changeGState();
		curGS().setFlatness(flatness);
	}

	@Override
	public void setLineJoin(PDFNumber lineJoinStyle) throws PDFException {
		changeGState();
		curGS().setLineJoin(lineJoinStyle);
	}

	@Override
	public void setLineCap(PDFNumber lineCapStyle) throws PDFException {
		changeGState();
		curGS().setLineCap(lineCapStyle);
	}

	@Override
	public void setMiterLimit(PDFNumber miterLimit) throws PDFException {
		changeGState();
		curGS().setMiterLimit(miterLimit);
	}

	@Override
	public void setCharacterSpacing(PDFNumber characterSpacing)
			throws PDFException {
		changeGState();
		curGS().setCharacterSpacing(characterSpacing);
	}

	@Override
	public void selectFont(PDFResources resources, PDFName font,
			PDFNumber fontSize) throws PDFException {
		changeGState();
		curGS().selectFont(resources, font, fontSize);
	}

	@Override
	public void setTextLeading(PDFNumber textLeading) throws PDFException {
		changeGState();
		curGS().setTextLeading(textLeading);
	}

	@Override
	public void setTextRenderingMode(PDFNumber textRenderingMode)
			throws PDFException {
		changeGState();
		curGS().setTextRenderingMode(textRenderingMode);
	}

	@Override
	public void setTextRise(PDFNumber textRise) throws PDFException {
		changeGState();
		curGS().setTextRise(textRise);
	}

	@Override
	public void setWordSpacing(PDFNumber wordSpacing) throws PDFException {
		changeGState();
		curGS().setWordSpacing(wordSpacing);
	}

	@Override
	public void setHorizontalTextScaling(PDFNumber horizontalTextScaling)
			throws PDFException {
		changeGState();
		curGS().setHorizontalTextScaling(horizontalTextScaling);
	}

	@Override
	public void setLineWidth(PDFNumber lineWidth) throws PDFException {
		changeGState();
		curGS().setLineWidth(lineWidth);
	}

	// color stuff
	private PDFColorSpace getFillCS() {
		// The color space of the fill color in effect decides how many components a plain color
		// array must have.
		PDFColor oldColor = (PDFColor) curGS().fetchAttribute("FillColor");

		return oldColor.getColorSpace();
	}

	private PDFColorSpace getStrokeCS() {
		PDFColor oldColor = (PDFColor) curGS().fetchAttribute("StrokeColor");

		return oldColor.getColorSpace();
	}

	/**
	 * Choosing a color space replaces the whole color with a new PDFColor in that space, so
	 * earlier components are dropped.
	 */
	private void setFillCS(PDFColorSpace cs) throws PDFException {
		changeGState();

		curGS().putAttribute("FillColor", new PDFColor(cs));
	}

	private void setStrokeCS(PDFColorSpace cs) throws PDFException {
		changeGState();

		curGS().putAttribute("StrokeColor", new PDFColor(cs));
	}

	private void setFillColor(PDFArray color) throws PDFException {
		// The old color is read before changeGState, and the new color keeps its color space
		// whether or not a child group is then opened.
		PDFColor oldColor = (PDFColor) curGS().fetchAttribute("FillColor");
		PDFColor newColor = new PDFColor(oldColor.getColorSpace(), color);
		changeGState();
		curGS().putAttribute("FillColor", newColor);
	}

	private void setStrokeColor(PDFArray color) throws PDFException {
		PDFColor oldColor = (PDFColor) curGS().fetchAttribute("StrokeColor");
		PDFColor newColor = new PDFColor(oldColor.getColorSpace(), color);
		changeGState();
		curGS().putAttribute("StrokeColor", newColor);
	}

	@Override
	public void setFillingColorSpace(PDFResources resources, PDFName colorspace)
			throws PDFException {
		PDFColorSpace cs = resources.getColorSpace(colorspace);
		setFillCS(cs);
	}

	@Override
	public void setStrokingColorSpace(PDFResources resources,
			PDFName colorspace) throws PDFException {
		PDFColorSpace cs = resources.getColorSpace(colorspace);
		setStrokeCS(cs);
	}

	@Override
	public void setFillingColor(PDFArray color) throws PDFException {
		// Example: with DeviceRGB current, getComponents is 3, so a four-element array throws
		// through color.err and the state is left unchanged.
		if (color.size() != getFillCS().getComponents()) {
			throw color.err("color " + color + " does not match current colorspace " + getFillCS());
		}

		setFillColor(color);
	}

	@Override
	public void setStrokingColor(PDFArray color) throws PDFException {
		if (color.size() != getStrokeCS().getComponents()) {
			throw color.err("color does not match current colorspace");
		}

		setStrokeColor(color);
	}

	@Override
	public void setSpecialFillingColor(PDFResources resources, PDFArray color)
			throws PDFException {
		// An empty array is rejected first, because the last element is inspected below.
		if (color.size() == 0) {
			throw color.err("Empty color specifikation");
		}

		// A trailing name selects a pattern from the given resources; any elements before it are
		// kept, and this branch skips the component-count check.
		if (color.get(color.size() - 1) instanceof PDFName) {
			PDFName patternName = (PDFName) color.get(color.size() - 1);

			if (!(getFillCS() instanceof PDFPatternColorSpace)) {
				throw resources.err("Not a PattencolorSpace" + getFillCS());
			}

			PatternDict pattern = resources.getPattern(patternName);
			// Logs the pattern type, and for shading patterns also the shading type, on standard
			// error.
			System.err.println("Pattern: " + pattern.getPatternType().getName());
			if (pattern.getPatternType().equals(PatternType.ShadingPattern)) {
				System.err.println("Pattern: " + ((ShadingPatternDict)pattern).getShading().getShadingType().getName());
			}
			if (pattern.getPatternType().equals(PatternType.TilingPattern)) {
				TilingPatternDict tilingPattern = (TilingPatternDict)pattern;
				PatternPaintType paintType = tilingPattern.getPaintType();
				// A colored tiling pattern under an uncolored pattern space makes the fill space
				// switch to a colored pattern space, with a warning on standard error, before the
				// color is set.
				if (paintType.equals(PatternPaintType.ColoredTilingPattern) && this.getFillCS() instanceof PDFUncoloredPatternColorSpace) {
					System.err.println("Warning: Changing from uncolored to colored Pattern ColorSpace");
					this.setFillCS(new PDFColoredPatternColorSpace());
				}
			}

			// Swaps the name for the pattern dictionary inside the caller's array itself, then
			// stores that array as the fill color.
			color.replace(color.size() - 1, (PDFObject) pattern);
			setFillColor(color);
		} else {
			// Without a pattern name this applies the same component check as setFillingColor.
			if (color.size() != getFillCS().getComponents()) {
				throw color.err("color does not match current colorspace");
			}

			setFillColor(color);
		}
	}

	@Override
	public void setSpecialStrokingColor(PDFResources resources, PDFArray color)
			throws PDFException {
		if (color.size() == 0) {
			throw color.err("Empty color specifikation");
		}

		if (color.get(color.size() - 1) instanceof PDFName) {
			PDFName patternName = (PDFName) color.get(color.size() - 1);

			if (!(getStrokeCS() instanceof PDFPatternColorSpace)) {
				throw resources.err("Not a PattencolorSpace" + getStrokeCS());
			}

			// Same pattern handling as setSpecialFillingColor on the stroke side, without the
			// diagnostic output of the pattern type.
			PatternDict pattern = resources.getPattern(patternName);
			if (pattern.getPatternType().equals(PatternType.TilingPattern)) {
				TilingPatternDict tilingPattern = (TilingPatternDict)pattern;
				PatternPaintType paintType = tilingPattern.getPaintType();
				if (paintType.equals(PatternPaintType.ColoredTilingPattern) && this.getStrokeCS() instanceof PDFUncoloredPatternColorSpace) {
					System.err.println("Warning: Changing from uncolored to colored Pattern ColorSpace");
					this.setStrokeCS(new PDFColoredPatternColorSpace());
				}
			}

			color.replace(color.size() - 1, (PDFObject) pattern);
			setStrokeColor(color);
		} else {
			if (color.size() != getStrokeCS().getComponents()) {
				throw color.err("color does not match current colorspace");
			}

			setStrokeColor(color);
		}
	}

	@Override
	public void setFillingGray(PDFResources resources, PDFNumber gray)
			throws PDFException {
		// This calls changeGState twice, but only the first can open a group: the second finds the
		// new composite still empty and writes into its state.
		setFillCS(PDFBaseColorSpace.DEVICEGRAY);

		PDFArray color = new PDFArray(1);
		color.put(gray);
		setFillColor(color);
	}

	@Override
	public void setStrokingGray(PDFResources resources, PDFNumber gray)
			throws PDFException {
		setStrokeCS(PDFBaseColorSpace.DEVICEGRAY);

		PDFArray color = new PDFArray(1);
		color.put(gray);
		setStrokeColor(color);
	}

	@Override
	public void setStrokingCMYKColor(PDFResources resources, PDFNumber cyan,
			PDFNumber magenta, PDFNumber yellow, PDFNumber black)
			throws PDFException {
		setStrokeCS(PDFBaseColorSpace.DEVICECMYK);

		// The four-argument PDFArray constructor builds the array directly in C, M, Y, K order,
		// matching the four components of DeviceCMYK.
		PDFArray color = new PDFArray(cyan, magenta, yellow, black);
		setStrokeColor(color);
	}

	@Override
	public void setFillingCMYKColor(PDFResources resources, PDFNumber cyan,
			PDFNumber magenta, PDFNumber yellow, PDFNumber black)
			throws PDFException {
		setFillCS(PDFBaseColorSpace.DEVICECMYK);

		PDFArray color = new PDFArray(cyan, magenta, yellow, black);
		setFillColor(color);
	}

	@Override
	public void setStrokingRGBColor(PDFResources resources, PDFNumber red,
			PDFNumber green, PDFNumber blue) throws PDFException {
		setStrokeCS(PDFBaseColorSpace.DEVICERGB);

		// Components are added in red, green, blue order to match the three of DeviceRGB; the
		// resources argument is not used.
		PDFArray color = new PDFArray(3);
		color.put(red);
		color.put(green);
		color.put(blue);
		setStrokeColor(color);
	}

	@Override
	public void setFillingRGBColor(PDFResources resources, PDFNumber red,
			PDFNumber green, PDFNumber blue) throws PDFException {
		setFillCS(PDFBaseColorSpace.DEVICERGB);

		PDFArray color = new PDFArray(3);
		color.put(red);
		color.put(green);
		color.put(blue);
		setFillColor(color);
	}

	// text rendering stuff
	private PDFTextGObject lastTextObject = null;

	@Override
	public void showText(PDFString text) throws PDFException {
		// Operator codes given to PDFTextGObject: 0 for Tj, 1 for TJ, 2 for the quote operator, 3
		// for the double-quote operator.
		PDFArray content = new PDFArray(1);
		content.put(text);

		// 0: show text operator
		PDFTextGObject textObject = new PDFTextGObject(null,
				0, content);
		lastTextObject = textObject; // needed for endText!

		addObject(textObject);
	}

	@Override
	public void showTextWithGlyphPositioning(PDFObject array)
			throws PDFException {
		// 1: show text with glyph positioning operator
		PDFTextGObject textObject = new PDFTextGObject(null,
				1, (PDFArray) array);
		lastTextObject = textObject; // needed for endText!
		addObject(textObject);
	}

	@Override
	public void moveToNextLineAndShowText(PDFString text) throws PDFException {
		PDFArray content = new PDFArray(1);
		content.put(text);

		// 2: move to next line and show text operator
		PDFTextGObject textObject = new PDFTextGObject(null,
				2, content);
		lastTextObject = textObject; // needed for endText!
		addObject(textObject);
	}

	@Override
	public void moveToNextLineAndShowTextWithNewSpacing(PDFNumber aw,
			PDFNumber ac, PDFString text) throws PDFException {
		// Order in the array is word spacing, character spacing, then the string, as the operator
		// takes its operands.
		PDFArray content = new PDFArray(3);
		content.put(aw);
		content.put(ac);
		content.put(text);

		// 3: set spacing, move to next line and show text operator
		PDFTextGObject textObject = new PDFTextGObject(null,
				3, content);
		lastTextObject = textObject; // needed for endText!
		addObject(textObject);
	}

	@Override
	public void endText() throws PDFException {
		// Only the most recently shown text object is marked; a second endText with no text in
		// between does nothing.
		if (lastTextObject != null) {
            lastTextObject.setEndText(true);
            lastTextObject = null;
        }
	}

	/**
	 * Initialize Text-Stuff
	 */
	@Override
	public void beginText() throws PDFException {
		// changeGState comes first, so the clearing happens on a new child state when earlier
		// objects exist, and their positioning list stays untouched.
		changeGState(); // start a new text
		curGS().clearTextPositioningOperators();
	}

	@Override
	public void moveToNextLineAndSetTextLead(PDFNumber tx, PDFNumber ty)
			throws PDFException {
		// Positioning operators are kept as name and operands in call order on the state; a Td
		// after a Tj opens a new group, so the earlier text keeps its old list.
		TextPositioningOperator tpo = new TextPositioningOperator(
				"moveToNextLineAndSetTextLead", new PDFNumber[] { tx, ty });
		changeGState(); // start a new text
		curGS().addTextPositioningOperator(tpo);
	}

	@Override
	public void moveToNextLine(PDFNumber tx, PDFNumber ty)
			throws PDFException {
		TextPositioningOperator tpo = new TextPositioningOperator(
				"moveToNextLine", new PDFNumber[] { tx, ty });
		changeGState(); // start a new text
		curGS().addTextPositioningOperator(tpo);
	}

	@Override
	public void setTextMatrix(PDFNumber a, PDFNumber b, PDFNumber c,
			PDFNumber d, PDFNumber e, PDFNumber f) throws PDFException {
		TextPositioningOperator tpo = new TextPositioningOperator(
				"setTextMatrix", new PDFNumber[] { a, b, c, d, e, f });
		changeGState(); // start a new text
		curGS().addTextPositioningOperator(tpo);
	}

	@Override
	public void textMoveToNextLine() throws PDFException {
		TextPositioningOperator tpo = new TextPositioningOperator(
				"textMoveToNextLine", new PDFNumber[] {  });
		changeGState(); // start a new text
		curGS().addTextPositioningOperator(tpo);
	}

	@Override
	public void doXObject(PDFResources resources, PDFName xObjectName)
			throws PDFException {
		// The lookup uses the resources passed in, but the object is built with the page
		// resources; an unknown name throws.
		PDFXObject xObject = resources.getXObject(xObjectName);

		if (xObject == null) {
			throw new PDFException("Not a known XObject");
		}

		PDFExternalGObject xgobj = new PDFExternalGObject(pageResources,
				xObject);

		addObject(xgobj);
	}

	/**
	 * Nothing to record here; the operands arrive in beginInlineImageData and the data in
	 * endInlineImage.
	 */
	@Override
	public void beginInlineImage() throws PDFException {
	}

	// remembered between beginInlineImageData and endInlineImage
	private PDFResources inlineImageResources;
	/**
	 * Holds the operands from beginInlineImageData; it is not cleared afterwards.
	 */
	private PDFArray inlineImageOperands;

	@Override
	public void beginInlineImageData(PDFResources resources,
			PDFArray imageoperands) throws PDFException {
		inlineImageResources = resources;
		inlineImageOperands = imageoperands;
	}

	/**
	 * Almost like doXObject...
	 */
	@Override
	public void endInlineImage(String imageData) throws PDFException {
		// Uses the resources and operands saved by the last beginInlineImageData call, so that
		// call must come before this one for each image.
		PDFInlineImageGObject image = new PDFInlineImageGObject(pageResources,
				inlineImageResources, inlineImageOperands, imageData);
		addObject(image);
	}

	@Override
	public void shadingFill(PDFResources resources, PDFName shadingName) throws PDFException {
		// The shading is looked up in the resources passed in, while the object gets the page
		// resources, as in doXObject.
		PDFShadingGObject shade = new PDFShadingGObject(pageResources, resources.getShading(shadingName));

		addObject(shade);
	}

	// Group stuff starts here...

	/**
	 * This Stack remembers for each gSave invocation how much
	 * grouplevels have been on the Stack before.
	 * At a gRestore this will be agregated.
	 */
	private Stack gStack = new Stack();

	/**
	 * Each entry contains the "parent" composite.
	 * The current composite will always be composite and not the newest
	 * entry in this Stack.
	 */
	private Stack groupStack;

	@Override
	public void gSave() throws PDFException {
		// Depth is saved before the group is opened; e.g. at depth 2, 2 is pushed and depth
		// becomes 3, and gRestore closes back down to 2, including any groups changeGState opened
		// in between.
		gStack.push(new Integer(groupStack.size()));
		openGroup(true);
	}

	@Override
	public void gRestore() throws PDFException {
		// A gRestore without a gSave pops the constructor's 0 and closes every group; one more
		// makes Stack.pop throw EmptyStackException.
		Integer level = (Integer) gStack.pop();
		while (groupStack.size()>level.intValue()) {
			closeGroup();
		}
	}

	/**
	 * This will open a new Group.
	 * We instantiate a new composite that will opt to become the
	 * current composite. The former current composite will be
	 * pushed to the stack.
	 * @param gsave If gsave is true, that the new composite will
	 * be marked as a gSave.
 	 */
	private void openGroup(boolean gsave) {
		// The new state is a child of the current one, so it inherits everything until overridden,
		// and the group takes the innermost open marked-content section.
		groupStack.push(composite);
		GObjectTreeGState gstate=curGS();
		PDFCompositeGObject newGroup = new PDFCompositeGObject();

		GObjectTreeGState newGState = new GObjectTreeGState();
		newGState.setParent(gstate);

		newGroup.setGState(newGState);
		newGroup.setGSave(gsave);
		newGroup.setMarkedContent(getMarkedContent());
		this.composite = newGroup;
	}

	/**
	 * This is a debug method
	 */
	private void dumpGroupStack() {
		System.err.println("----Group Stack----");
		// Prints the parent composites from the bottom of the stack (the root) up to the innermost
		// parent.
		for (int i=0; i< groupStack.size(); i++) {
			System.err.println(groupStack.elementAt(i));
		}
		System.err.println("-------------------");
	}

	/**
	 * This method will try to opmize if only one new object is added to
	 * the current composite and nothing has happened to the Group's gState.
	 * Then the composite will be removed and the object will be added
	 * to the "parent".
	 * The optimization will alo continue if the new composite just has
	 * overruled the gState (e.g. only one setColor applied)
	 * @param gObject This is the new element within the composite that is to be added.
	 */
	private void addObject(PDFAbstractGObject gObject) {
		// Inside a custom marked-content section nothing is added; endMarkedContent adds the
		// section itself as one object instead.
		if (isCustomGObject()) {
			return;
		}

		// Each object is tagged with the innermost open marked-content section at the moment it is
		// added.
		gObject.setMarkedContent(getMarkedContent());
		composite.addLocal(gObject);

		// Folding is tried only when the composite has just received its first object and there
		// are at least two parent composites on the stack.
		if ((groupStack.size() >= 2) && (composite.size() == 1)) {
			gStack.peek();

			PDFCompositeGObject parentGroup = (PDFCompositeGObject) groupStack
					.peek();
			GObjectTreeGState oldGState = parentGroup.getGState();
			GObjectTreeGState curGState = composite.getGState();

			// If the current state overrides its parent's and the group is not a gSave group, the
			// parent is taken off the stack and attached to the grandparent, and the current state
			// is reparented to the grandparent's state. Example: stack [root, A], current C; A
			// goes into root, C's state gets root's state as parent, size 1 stops the loop.
			while (curGState.overridesGState(oldGState)
					&& (!composite.isGSave())) {
				groupStack.pop();

				PDFCompositeGObject grandParentGroup = (PDFCompositeGObject) groupStack
						.peek();
				grandParentGroup.addLocal(parentGroup);
				parentGroup = grandParentGroup;
				oldGState = parentGroup.getGState();

				curGState.setParent(oldGState);

				// The root never leaves groupStack here, so a composite always remains to close
				// into.
				if (groupStack.size() == 1) {
					break;
				}
			}
		}
	}

	/**
	 * This will close the current composite. A reference of the
	 * composite will be added to its "parent".
	 *
	 * @see openGroup
	 */
	private void closeGroup() {
		// An empty composite is dropped instead of attached, so groups opened without drawing
		// leave no trace in the tree.
		PDFCompositeGObject parentGroup = (PDFCompositeGObject) groupStack.pop();
		if (composite.size()!=0) {
			parentGroup.addLocal(composite);
		}
		composite = parentGroup;
	}

	/**
	 * Beginne neuen Marked Content Besction
	 * Dieser Abschitt geht bis zum endMarkedContent
	 * @param tag Tag des neuen Abschitts
	 * @throws PDFException
	 */
	@Override
	public void beginMarkedContent(PDFName tag) throws PDFException {
		// Only pushed here; the section applies to objects and groups created until the matching
		// endMarkedContent.
		markedContentStack.push(new MarkedContent(tag));
	}
	
	/**
	 * Beginne neuen Marked content Abschnitt
	 * @param resources Pagerecorce
	 * @param tag
	 * @param properties
	 * @throws PDFException
	 */
	@Override
	public void beginMarkedContentWithPropertyList (PDFResources resources, PDFName tag, PDFObject properties) throws PDFException {
		PDFDictionary properties2;
		// Properties come either inline as a dictionary or as a name looked up in the resources'
		// property entries; any other type throws.
		if (properties instanceof PDFDictionary) {
			properties2 = (PDFDictionary) properties;
		} else if (properties instanceof PDFName) {
			properties2 = resources.getProperties((PDFName) properties);
		} else {
			throw new PDFException("Property of wrong type" + properties);
		}
		markedContentStack.push(new MarkedContent(tag, properties2));
	}
	
	/**
	 * Definiere einen MarkedContentpunkt
	 * @param resources PageResources
	 * @param tag Des Markedcontent
	 * @param properties
	 * @throws PDFException
	 */
	@Override
	public void defineMarkedContentPointWithProperties(PDFResources resources, PDFName tag, PDFObject properties) throws PDFException {
		PDFDictionary properties2;
		if (properties instanceof PDFDictionary) {
			properties2 = (PDFDictionary) properties;
		} else if (properties instanceof PDFName) {
			properties2 = resources.getProperties((PDFName) properties);
		} else {
			throw new PDFException("Property of wrong type" + properties);
		}
		// A marked-content point is not pushed: it becomes a single object right away, tagged with
		// any enclosing section.
		MarkedContentGObject markedContentPoint = new MarkedContentGObject(pageResources, tag, properties2);

        this.addObject(markedContentPoint);
	}
	
	/**
	 * Definiere einen MarkedContentpunkt
	 */
	@Override
	public void defineMarkedContentPoint(PDFName tag) throws PDFException {
		MarkedContentGObject markedContentPoint = new MarkedContentGObject(pageResources, tag);

        this.addObject(markedContentPoint);
	}

	/**
	 * Beende den Markedcontent
	 */
	@Override
	public void endMarkedContent() throws PDFException {
		// With no section open, isCustomGObject is false and the pop below throws
		// EmptyStackException.
		if (isCustomGObject()) {
			// The custom section is taken off the stack first, so the object is added to the tree.
			MarkedContent custom = (MarkedContent) markedContentStack.pop();
			addObject(CustomGObject.getFromDict(custom));
			return;
		}
		
		markedContentStack.pop();
	}

	/**
	 * Liegt ein CustomGObject_Marked Content vor
	 * @return true wenn ja
	 */
	private boolean isCustomGObject() {
		// No open section means not custom, so addObject adds normally when the stack is empty.
		if (getMarkedContent()==null) {
			return false;
		}
		return (getMarkedContent().isCustomGObject());
	}

	/**
	 * Bestimme MarkedContent der sich gerade im Stack befindet
	 * @return
	 */
	private MarkedContent getMarkedContent() {
		// Only the innermost section is returned; outer sections are not merged into it.
		if (markedContentStack.size()==0) {
			return null;
		}
		return (MarkedContent) markedContentStack.peek();
	}
}
