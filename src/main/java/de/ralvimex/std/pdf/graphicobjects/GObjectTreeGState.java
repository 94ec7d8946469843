package de.ralvimex.std.pdf.graphicobjects;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.interpreter.AbstractGState;
import de.ralvimex.std.pdf.interpreter.PDFBaseGState;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.LineCap;
import de.ralvimex.std.pdf.objects.LineJoin;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFExtGState;
import de.ralvimex.std.pdf.objects.PDFFont;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PaintOperation;
import de.ralvimex.std.pdf.objects.TextRenderingMode;

import java.util.Enumeration;
import java.util.Vector;

/** 
 * Graphics state used by the GObjectTreeGraphics; it paints color, matrix, clip and the current path.
 * <br> <br>
 * extended by graphics state parameters needed by the GraphicObjectTreeGraphics.
 * <br> <br>
 * A changed path is recognized if and only if the attribute "Path" is directly in the gstate, that is, not inherited from the parent.
 * The same is for color and ctm.
 *
 * Therefore GObjectTreeGstate can not be stacked on to of one another, on the other hand we use always the same GState, with respect  
 * to color and ctm.
 * Therefore we say that color, and ctm are fixed, paths never are.
 */
public class GObjectTreeGState extends PDFBaseGState {

	public static final String KEY_CTM = "CTM";

	public static final String KEY_StrokeColor = "StrokeColor";

	public static final String KEY_FillColor = "FillColor";

	public static final String KEY_LineWidth = "lineWidth";

	public static final String KEY_Path = "Path";

	public static final String KEY_ClipPath = "ClipPath";

	public static final String KEY_colorRenderingIntent = "colorRenderingIntent";

	public static final String KEY_textMatrix = "textMatrix";

	public GObjectTreeGState() {
		/* there must be no attributes by default, because this gstate comes not from stack one on top of them. */
	}

	/** create the default GState not from null-root even if there is no state.getPath() those READ-commands will work without exception
	 * @return GState the default gstate;
	 */
	public static GObjectTreeGState createDefault() {

		GObjectTreeGState result = new GObjectTreeGState();

		result.putAttribute(KEY_CTM, new CTM());
		result.putAttribute(KEY_StrokeColor, new PDFColor());
		result.putAttribute(KEY_FillColor, new PDFColor());
		result.putAttribute(KEY_Path, new PDFPath());

		result.putAttribute(KEY_colorRenderingIntent, new PDFName("RelativeColorimetric"));

		result.putAttribute("dashPattern", new PDFArray(0));
		result.putAttribute("dashPhase", PDFInteger.ZERO);

		/* define an ExtGState here */
		PDFExtGState extGState = new PDFExtGState();
		extGState.setOPM(PDFInteger.ZERO);
		extGState.setOP(PDFBoolean.FALSE);
		extGState.setop(PDFBoolean.FALSE);
		/* put the default into the resources */
		PDFName gstateName = result.resources.putResource(PDFName.EXTGSTATE, extGState);
		/* set the GState to this */
		result.putAttribute("gstate", gstateName);

		/* set more defaults */

		result.putAttribute("flatness", PDFInteger.ONE);

		result.putAttribute("lineJoinStyle", PDFInteger.ZERO);
		result.putAttribute("lineCapStyle", PDFInteger.ZERO);
		result.putAttribute("miterLimit", PDFReal.TEN);

		result.putAttribute("characterSpacing", PDFInteger.ZERO);

		result.putAttribute("textLeading", PDFInteger.ZERO);
		result.putAttribute("textRenderingMode", PDFInteger.ZERO);
		result.putAttribute("textRise", PDFInteger.ZERO);
		result.putAttribute("wordSpacing", PDFInteger.ZERO);
		result.putAttribute("horizontalTextScaling", PDFInteger.ONEHUNDRED);
		result.putAttribute(KEY_textMatrix, new CTM());

		result.putAttribute(KEY_LineWidth, PDFInteger.ONE);

		return result;
	}

	private static final String[] extGStateKeys = { "LW", "LC", "LJ" , "ML" , "D" , "RI" , "OP" ,
	                                                "op" , "OPM" , "Font" , "BG" , "BG2" , "UCR" , "UCR2" , "TR" ,
	                                                "TR2" , "HT" , "FL" , "SM" , "SA" , "BM" , "SMask" , "CA" ,
	                                                "ca" , "AIS" , "TK"};

	/** decide if a key can be in an extGState dictionary and belongs there
	 * @param key
	 * @return boolean is extgstate key;
	 */
	public static boolean isExtGStateKey(String key) {
		for (int i = 0; i < extGStateKeys.length; i++) {
			if (key.equals(extGStateKeys[i])) {
				return true;
			}
		}
		return false;
	}
	/**
	 * The copy constructor.
	 *
	 * @param orig The original state of the graphics object
	 * to clone
	 */
	public GObjectTreeGState(GObjectTreeGState orig) {
		super(orig);
	}

	/**
	 * @see de.ralvimex.std.pdf.interpreter.AbstractGState#copyGState()
	 */
	public AbstractGState copyGState() {
		return new GObjectTreeGState(this);
	}
	/**
	 * sets all the Attributes of this graphicsstate (and of its parent) in the graphics given;
	 */
	public void setInGraphicsRecursive(PDFGraphics g) throws PDFException {
		/* first set the parents attributes */
		if (getParent() != null) {
			// Only the parent's own attributes are applied, because setInGraphics is not
			// recursive; attributes held higher up the chain are not painted here.
			getParent().setInGraphics(g);
		}
		setInGraphics(g);
	}
	/**
	 * sets all the attributes that are only in this graphicstate (not in its parent) in the graphics given;
	 */
	public void setInGraphics(PDFGraphics g) throws PDFException {
		// The CTM is painted before the base attributes and the clip path, so a clip path built
		// below is read in the coordinate system this state sets.
		if (attributes.containsKey(KEY_CTM)) {
			/*
			 * The CTM must be handled special, because we change it by the operator one by one in coordinate systems,
			 * whereas the graphics only has a set-method for it.
			 * The ctm is set in the normal principles, but has changed then before and afterwards.
			 */
			CTM ctm = (CTM) attributes.get(KEY_CTM);
			ctm.paint(g);
		}

		super.setInGraphics(g);

		// The Hashtable gives keys in no fixed order; stroke colour, fill colour, clip and
		// rendering intent are each applied independently of the others.
		Enumeration enumeration = attributes.keys();
		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();
			if (key.equals(KEY_StrokeColor)) {
				PDFColor color = (PDFColor) attributes.get(KEY_StrokeColor);
				color.set(g, PaintOperation.Stroke);
			} else if (key.equals(KEY_FillColor)) {
				PDFColor color = (PDFColor) attributes.get(KEY_FillColor);
				color.set(g, PaintOperation.Fill);
			} else if (key.equals(KEY_ClipPath)) {
				PDFPath clipPath = (PDFPath) attributes.get(KEY_ClipPath);
				clipPath.paintPathConstruction(g);
				// Clip mode 0 uses the nonzero winding rule; any other value uses the even-odd
				// rule.
				if (clipPath.getClipMode() == 0) {
					g.setClip();
				} else {
					g.setEOClip();
				}
				// The path built for clipping is discarded, so a later stroke or fill does not
				// paint it.
				g.newPath();
			} else if (key.equals(KEY_colorRenderingIntent)) {
				g.setColorRenderingIntent((PDFName) attributes.get(KEY_colorRenderingIntent));
			}
		}
		// Text positioning operators are replayed in the order they were added, after all other
		// attributes.
		for (int i = 0; i < textPositioningOperators.size(); i++) {
			TextPositioningOperator tpo = (TextPositioningOperator)textPositioningOperators.elementAt(i);
			tpo.paint(g);
		}
	}
	/**
	 * returns the ExtGState referenced by the "gstate" attribute, or null if there is none;
	 */
	private PDFExtGState getExtGState() {
		// Only this state's own "gstate" is looked at; callers fall back to the parent themselves.
		if (!attributes.containsKey("gstate")) {
			return null;
		}

		try {
			return resources.getExtGState((PDFName) attributes.get("gstate"));
		} catch (PDFInvalidObjectException ioe) {
			// A missing ExtGState resource becomes an unchecked exception, so fetchAttribute and
			// putAttribute do not declare it.
			throw new RuntimeException("Can not find ExtGState" + ioe);
		}
	}

	/** The ctm is now normal putted as attribute;
	 * and the attribut ctm does not reflect the one used but the actual ctm;
	 * @see PDFBaseGState#putAttribute(String,Object)
	 */
	public void putAttribute(String name, Object value) {
		// ExtGState keys such as "LW", "OP" or "op" go into this state's ExtGState resource, not
		// into the attribute table. If this state has none, a new empty one is created.
		if (isExtGStateKey(name)) {
			PDFExtGState extGState = getExtGState();
			if (extGState == null) {
				extGState = new PDFExtGState();
			}
			PDFName newGStateName = resources.putResource(PDFResources.KEY_ExtGState, extGState);
			// "gstate" is not an ExtGState key, so this call takes the else branch and does not
			// recurse.
			putAttribute("gstate", newGStateName);
			PDFName key = new PDFName(name);

			// The value must be a non-null PDFObject, because value.equals and the cast both need
			// one.
			if (!value.equals(extGState.get(key))) {
				extGState.put(new PDFName(name), (PDFObject) value);
			}
		} else {
			// Setting the CTM twice in one state composes the two matrices. The instance stored
			// first is kept and is changed in place by each later concat.
			if (name.equals(KEY_CTM) && attributes.containsKey(KEY_CTM)) {
				/*
				 * if a ctm is already set in this gstate, the new one is concatenated to it;
				 * this makes the GS:ctm the current ctm.
				 */
				CTM newCTM = (CTM)value;
				CTM oldCTM = (CTM)attributes.get(KEY_CTM);
				oldCTM.concat(newCTM);
				value = oldCTM;
			}
			attributes.put(name, value);
		}
	}

	/**
	 * override the fetchAttribute: if it is an extGState we get it there from the resources
	 */
	public Object fetchAttribute(String name) {

		Object result = null;

		if (isExtGStateKey(name)) {
			PDFExtGState extGState = getExtGState();
			if (extGState == null) {
				if (parent != null) {
					return ((GObjectTreeGState) parent).fetchAttribute(name);
				}
				return null;
			} else {
				result = extGState.get(new PDFName(name));
				if (result == null) {
					if (parent != null) {
						return getParent().fetchAttribute(name);
					}
					return null;
				}
				return result;
			}
		}
		// For other keys, this state's own value wins; otherwise the parent chain is asked.
		result = attributes.get(name);
		if (result == null && parent != null) {
			result = getParent().fetchAttribute(name);
		} else if (name.equals(KEY_CTM)) {
			/*
			 * if the ctm is taken, we concatenate it to the parents ctm to get the actual state;
			 */
			CTM prev;
			if (parent != null)
				prev = new CTM((CTM)getParent().fetchAttribute(KEY_CTM));
			else
				prev = new CTM();
			CTM current = (CTM)result;
			prev.concat(current);
			result = prev;
		}
		return result;
	}

	/** returns the value of the attribute with the given name;
	 * for "gstate" the referenced ExtGState is returned.
	 *
	 * only takes this gstates attributes into aaccount
	 * @param name
	 * @return Object
	 */
	public Object getAttribute(String name) {
		// Unlike fetchAttribute, this ignores the parent. If the "gstate" lookup fails, the error
		// is shown and the raw PDFName is returned.
		Object result = attributes.get(name);
		if (result == null) {
			return null;
		} else {
			try {
				if (name.equals("gstate")) {
					return resources.getExtGState((PDFName)attributes.get(name));
				} else {
					return result;
				}
			} catch (PDFInvalidObjectException e) {
				ErrorManager.showError("can't get gstate", ErrorManager.FATAL_EXIT, e);
			}
		}

		return result;
	}

	/** tells if this gstate and the gstate other have same key values. and is able to simple push the copy to the top;
	 * strict equality is not tested;
	 * @param other
	 * @return boolean overridesGState;
	 */
	public boolean overridesGState(GObjectTreeGState other) {
		// This is true only if every key of other is also set here and other sets neither a CTM
		// nor a clip path. An empty other gives true.
		Enumeration enumeration = other.attributes.keys();

		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();
			/*
			 * ctm and clip path are here never superseding another ones, as they are special.
			 */

            if (key.equals(KEY_CTM)) {
				return false;
			} else if (key.equals(KEY_ClipPath)) {
				return false;
			} else if (attributes.containsKey(key)) {
				;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * tells if the graphics-state decribes something that must not be changed by the rest
	 * of the PDF, as the resolution element is transformed by the matrix given.
	 */
	public boolean isCTMFixed() {
		if (attributes.containsKey(KEY_CTM)) {
			return true;
		}
		// A clip path makes the CTM count as fixed even when this state has no CTM of its own.
		if (attributes.containsKey(KEY_ClipPath)) {
			return true;
		}

		return false;
	}

	/** 
	 * states if there is a clip in this gstate;
	 */
	public boolean hasClip() {
		if (attributes.containsKey(KEY_ClipPath)) {
			return true;
		}

		return false;
	}

	/** sets the parent o this;
	 * @param parent
	 */
	public void setParent(GObjectTreeGState parent) {
		this.parent = parent;
	}

	/** type-safe access to the parent;
	 * @return GObjectTreeGState the parent;
	 */
	public GObjectTreeGState getParent() {
		return (GObjectTreeGState) parent;
	}

	/** new path begins here;
	 * sets a "new" path:<br>
	 * a new path is set as attribute and not extended from the path that is in the graphics before; (otherwise in case of gsave/crop/grestore/stroke the path would be to big)
	 *
	 * it takes a copy of the parents path as start;
	 */
	public void startChangePath() {
		// This needs a parent whose chain holds a Path. The clone lets later path edits here leave
		// the parent's path unchanged.
		if (!attributes.containsKey(KEY_Path)) {
			try {
				attributes.put(KEY_Path, ((PDFPath)getParent().fetchAttribute(KEY_Path)).clone());
			} catch (CloneNotSupportedException cnse) {
				throw new RuntimeException(cnse.getMessage());
			}
		}
	}

	/**
	 * Field initializers run after super(orig), so a copy made by the copy constructor starts with
	 * an empty list, not the original's operators.
	 */
	private Vector textPositioningOperators = new Vector ();
	public void addTextPositioningOperator(TextPositioningOperator tpo) {
		textPositioningOperators.addElement(tpo);
		// The effective text matrix is copied, changed by the operator, then stored as this
		// state's own text matrix.
		CTM newMatrix = new CTM((CTM)fetchAttribute(KEY_textMatrix));

		tpo.changeTextMatrix(newMatrix,this);
		putAttribute(KEY_textMatrix,newMatrix);
	}

	public void clearTextPositioningOperators() {
		textPositioningOperators = new Vector ();
		putAttribute(KEY_textMatrix, new CTM());
	}

	public boolean isText() {
		return textPositioningOperators.size() != 0;
	}

	public boolean isClip() {
		return attributes.containsKey(KEY_ClipPath);
	}

	/**
	 * Only this state's own keys are listed, not inherited ones.
	 */
	public String toString() {
		String result = "GS:";
		Enumeration enumeration = attributes.keys();
		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();
			result += key;
			result += " ";
		}
		return result;
	}

	public void setColorRenderingIntent(PDFName intent) {
		attributes.put(KEY_colorRenderingIntent,intent);
	}

	public PDFPath getPath() {
		return (PDFPath) fetchAttribute(KEY_Path);
	}

	public void setPath(PDFPath path) {
		putAttribute(KEY_Path,path);
	}

	public PDFPath getClipPath() {
		return (PDFPath) fetchAttribute(KEY_ClipPath);
	}

	public void setClipPath(PDFPath path) {
		putAttribute(KEY_ClipPath,path);
	}

	public PDFNumber getLineWidth() {
		return (PDFNumber) fetchAttribute(KEY_LineWidth);
	}

	public void setLineWidth(PDFNumber width) {
		putAttribute(KEY_LineWidth,width);
	}

	public PDFObject getFillColorSpace() {
		PDFColor color = (PDFColor) fetchAttribute(KEY_FillColor);
		return (PDFObject) color.getColorSpace();
	}
	public PDFArray getFillColor() {
		PDFColor color = (PDFColor) fetchAttribute(KEY_FillColor);
		return color.getColorValue();
	}

	public PDFObject getStrokeColorSpace() {
		PDFColor color = (PDFColor) fetchAttribute(KEY_StrokeColor);
		return (PDFObject) color.getColorSpace();
	}
	public PDFArray getStrokeColor() {
		PDFColor color = (PDFColor) fetchAttribute(KEY_StrokeColor);
		return color.getColorValue();
	}

	public void setStrokeColor(PDFColor color) {
		putAttribute(KEY_StrokeColor,color);
	}

	public CTM getCTM() {
		return (CTM) fetchAttribute(KEY_CTM);
	}

	public void setCTM(CTM newCTM) {
		putAttribute(KEY_CTM,newCTM);
	}

	public CTM getTextMatrix() {
		// The stored text matrix is relative to the CTM. setTextMatrix(M) stores C⁻¹ composed with
		// M, and this composes C back, giving M again for an invertible C.
		CTM result = new CTM((CTM)fetchAttribute(KEY_CTM));
		result.concat((CTM)fetchAttribute(KEY_textMatrix));
		return result;
	}

	public void setTextMatrix(CTM newTextMatrix) {
		// getCTM gives the composed CTM of the whole parent chain, so the stored matrix is
		// relative to the effective CTM.
		CTM tm = new CTM(getCTM());
		tm.invert();
		tm.concat(newTextMatrix);
		putAttribute(KEY_textMatrix,tm);
	}

	public PDFNumber getFontSize() {
		return (PDFNumber) fetchAttribute("fontSize");
	}

	/**
	 * The font is stored as a resource name and resolved here. Lookup walks up the parents and
	 * gives null at the root.
	 */
	public PDFFont getFont() throws PDFInvalidObjectException {
		if (!attributes.containsKey("font")) {
			if (parent != null) {
				return getParent().getFont();
			}
			return null;
		} else {
			return resources.getFont((PDFName)attributes.get("font"));
		}
	}

	public void setFont(PDFFont font, PDFNumber fontSize) {
		try {
			PDFName fontName = resources.putResource(PDFResources.KEY_Font,font);
			putAttribute("font",fontName);
			putAttribute("fontSize",fontSize);
		} catch (Exception e) {
			throw new RuntimeException("unexpected exception "+e.getMessage());
		}
	}

	public PDFNumber getTextLeading() {
		return (PDFNumber) fetchAttribute("textLeading");
	}

	public PDFInteger getOverPrintMode() throws PDFInvalidObjectException {
		// An absent OPM gives null, which fails the instanceof test and so throws as well.
		Object result = fetchAttribute("OPM");
		if (!(result instanceof PDFInteger)) {
			throw new PDFInvalidObjectException("OPM not PDFInteger: "+result);
		}

		return (PDFInteger) result;
	}
	public void setOverPrintMode(PDFInteger mode) {
		putAttribute("OPM",mode);
	}

	public PDFBoolean getOverPrintStroking() throws PDFInvalidObjectException {
		Object result = fetchAttribute("OP");
		if (!(result instanceof PDFBoolean)) {
			throw new PDFInvalidObjectException("OP not PDFBoolean: "+result);
		}

		return (PDFBoolean) result;
	}
	public void setOverPrintStroking(PDFBoolean OP) {
		putAttribute("OP",OP);
	}

	public PDFBoolean getOverPrintFilling() throws PDFInvalidObjectException {
		Object result = fetchAttribute("op");
		if (!(result instanceof PDFBoolean)) {
			throw new PDFInvalidObjectException("op not PDFBoolean: "+result);
		}

		return (PDFBoolean) result;
	}
	public void setOverPrintFilling(PDFBoolean op) {
		putAttribute("op",op);
	}

	public LineJoin getLineJoinStyle() throws PDFInvalidObjectException {
		PDFObject object = (PDFObject) fetchAttribute("lineJoinStyle");
		if (LineJoin.isInstance(object)) {
			return LineJoin.getInstance(object);
		} else {
			throw object.err("Not in LineJoin range");
		}
	}
	public void setLineJoinStyle(LineJoin lineJoin) {
		putAttribute("lineJoinStyle",lineJoin);
	}

	public LineCap getLineCapStyle() throws PDFInvalidObjectException {
		PDFObject object = (PDFObject) fetchAttribute("lineCapStyle");
		if (LineCap.isInstance(object)) {
			return LineCap.getInstance(object);
		} else {
			throw object.err("Not in LineCap range");
		}
	}
	public void setLineCapStyle(LineCap lineCap) {
		putAttribute("lineCapStyle",lineCap);
	}

	public TextRenderingMode getTextRenderingMode() {
		PDFObject object = (PDFObject) fetchAttribute("textRenderingMode");
		if (TextRenderingMode.isInstance(object)) {
			return TextRenderingMode.getInstance(object);
		} else {
			throw new RuntimeException("Not in TextRenderingMode range");
		}
	}
	public void setTextRenderingMode(TextRenderingMode textRenderingMode) {
		putAttribute("textRenderingMode",textRenderingMode);
	}

	// gets the keyset, also of the parents;
	public Vector fetchKeySet() {
		Vector result;
		if (getParent() == null) {
			result = new Vector();
			for (int i = 0; i < extGStateKeys.length; i++) {
				result.addElement(extGStateKeys[i]);
			}
		} else {
			result = getParent().fetchKeySet();
		}

		Enumeration enumeration = attributes.keys();
		while (enumeration.hasMoreElements()) {
			result.addElement(enumeration.nextElement());
		}
		return result;
	}
}
