package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.color.PDFPatternColorSpace;
import de.ralvimex.std.pdf.graphicobjects.PDFGraphicObject;
import de.ralvimex.std.pdf.graphicobjects.PDFPath;
import de.ralvimex.std.pdf.graphicobjects.PDFTextGObject;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;

/**
 * This action replaces the color of a graphic object by its gray
 * equivalent. Colors in a pattern color space are left unchanged.
 *
 */
public class GObjectToGrayAction extends Action {
	static Class gObjectTypeClass;

	/**
	 * Executes this Action on the given Subject
	 * 
	 * @param subject subject on which to execute the action
	 * @throws Exception indicates any error. If an exception is 
	 * thrown no more actions are executed on the current subject.
	 */
    public void exec(Subject subject) throws Exception {
    	// Subjects that are not graphic-object subjects make the cast throw.
    	GObjectSubject gsub = (GObjectSubject)subject;
    	PDFGraphicObject go = gsub.getGObject();

    	if (go instanceof PDFPath) {
			PDFPath path = (PDFPath)go;
			
			// Fill and stroke are checked independently. A pattern fill stays as it is, while a
			// stroke that is not a pattern is still converted.
			if (!(path.getFillColorSpace() instanceof PDFPatternColorSpace)) {
				// The replacement happens whether or not the path is actually filled.
				path.setFillColor(path.getFillColor().getGrayColor());
			}
			if (!(path.getStrokeColorSpace() instanceof PDFPatternColorSpace)) {
				path.setStrokeColor(path.getStrokeColor().getGrayColor());
			}
			
    	} else if (go instanceof PDFTextGObject) {
    		// Text is handled exactly like a path; other object types are left untouched.
    		PDFTextGObject textGO = (PDFTextGObject)go;
			
    		if (!(textGO.getFillColorSpace() instanceof PDFPatternColorSpace)) {
    			textGO.setFillColor(textGO.getFillColor().getGrayColor());
    		}
    		if (!(textGO.getStrokeColorSpace() instanceof PDFPatternColorSpace)) {
    			textGO.setStrokeColor(textGO.getStrokeColor().getGrayColor());
    		}
    	}
	}

	/**
	 * returns the class of the supported Subject. The subject's class must 
	 * be a subclass of this class.
	 * 
	 * @return the class of the supported subject
	 */
	public Class subjectType() {
		// Resolved once and cached in a static field; a missing class becomes
		// NoClassDefFoundError.
		return gObjectTypeClass != null ? gObjectTypeClass : (gObjectTypeClass = loadClass("de.ralvimex.std.pdf.rules.GObjectType"));
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "convert to gray";
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
