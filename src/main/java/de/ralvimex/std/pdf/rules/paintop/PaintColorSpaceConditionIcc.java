package de.ralvimex.std.pdf.rules.paintop;

import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.content.ContentPaintOperation;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.rules.ColorSpaceTypeCondition;
import de.ralvimex.std.rules.Subject;

import java.util.Properties;

/**
 * Extends the ColorSpaceCondition with functionality that allows
 * to relax the color space type condition (if available) but where 
 * an ICC color space defines under the hood the to check color space.
 * <br><br>
 * Setting the parameter "includeICC" to "false" switches the ICC behaviour off.  
 */
public class PaintColorSpaceConditionIcc extends PaintColorSpaceCondition {

	private Boolean includeICC = Boolean.TRUE;
	private static final String INCLUDE_ICC = "includeICC";

	/**
	 * Determines, if the content in question matches with this condition.
	 */
	public boolean matches(Subject subject, PDFResources pageResources) throws Exception {
		ContentPaintOperation contentPaintOperation = (ContentPaintOperation) subject;
		if (this.ignoreContent(contentPaintOperation))
			return false;
		/* check for usual CSC */
		PDFColorSpace colorSpace = contentPaintOperation.getColorSpace();
		if (colorSpaceCondition.matches(colorSpace, pageResources))
			return true;

		// An indexed space gets three chances: its base against the plain condition, then, if
		// includeICC is on, its base against the ICC check, and finally the indexed space itself
		// against the ICC check below.
		if (colorSpace instanceof PDFIndexedColorSpace) {
			PDFIndexedColorSpace ics = (PDFIndexedColorSpace) colorSpace;
			PDFColorSpace bcs = ics.getBase();
			/* check non icc color spaces */
			if (colorSpaceCondition.matches(bcs, pageResources))
				return true;
			/* some might want to incorporate an ICC base on processed object instances */
			if (getIncludeICC()) {
				// Operand 0 of colorSpaceCondition must be a ColorSpaceTypeCondition, or this cast
				// throws ClassCastException.
				ColorSpaceTypeCondition cstc = (ColorSpaceTypeCondition) colorSpaceCondition.getOperandAt(0);
				if (cstc.matchesIcc(bcs))
					return true;
			}
		}

		/* some might want to incorporate an ICC base on processed object instances */
		if (getIncludeICC()) {
			ColorSpaceTypeCondition cstc = (ColorSpaceTypeCondition) colorSpaceCondition.getOperandAt(0);
			return cstc.matchesIcc(colorSpace);
		}
		return false;
	}

	public void registerParameters(String traverseKey) {
		super.registerParameters(traverseKey);
		// The flag is registered under the ".CSC" key, with the current value as its default.
		colorSpaceCondition.registerParameter(INCLUDE_ICC, traverseKey + ".CSC", Boolean.class, getIncludeICC().toString());
		colorSpaceCondition.registerParameters(traverseKey + ".CSC");
	}

	public void fillParametersWithValues(String traverseKey, Properties values) {
		super.fillParametersWithValues(traverseKey, values);
		colorSpaceCondition.fillParametersWithValues(traverseKey + ".CSC", values);
		if (values != null && !values.isEmpty()) {
			// The value is looked up under the parent id of colorSpaceCondition, not under
			// traverseKey. A missing or empty value leaves the flag unchanged, and any text other
			// than "true" (in any case) gives false.
			String keyBase = colorSpaceCondition.getParent().getId();
			String key = keyBase + "." + INCLUDE_ICC;
			String value = values.getProperty(key);
			if (value != null && !value.equals("")) {
				Boolean b = Boolean.valueOf(value);
				setIncludeICC(b);
			}
		}
	}

	public void setIncludeICC(Boolean b) {
		includeICC = b;
	}

	/**
	 * Must not be null: matches unboxes it in its if conditions.
	 */
	public Boolean getIncludeICC() {
		return includeICC;
	}

}
