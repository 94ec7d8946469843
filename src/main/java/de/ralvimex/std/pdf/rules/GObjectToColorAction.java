package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.graphicobjects.PDFGraphicObject;
import de.ralvimex.std.pdf.graphicobjects.PDFPath;
import de.ralvimex.std.pdf.graphicobjects.PDFTextGObject;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;

/**
 * This action replaces the fill and stroke color of a path or text
 * object by another color.
 *
 */
public class GObjectToColorAction extends Action {
	/**
	 * This single instance is handed to every object the action recolors.
	 */
	private PDFColor color = new PDFColor(0.0F, 1.0F, 1.0F, 0.0F); // default is red
	static Class gObjectTypeClass;

	/**
	 * Creates a copy of this action
	 * 
	 * @return Object copy
	 */
    public Object createCopy() {
    	// The copy gets a new PDFColor constructed from this one instead of the same reference.
    	GObjectToColorAction action = new GObjectToColorAction();
    	action.setColor(new PDFColor(this.getColor()));
    	return action;
    }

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

    	// Fill and stroke are both set, whether or not the object is filled or stroked. Other
    	// graphic objects are left unchanged, and no error is raised.
    	if (go instanceof PDFPath) {
			PDFPath path = (PDFPath)go;
			
			path.setFillColor(color);
			path.setStrokeColor(color);
			
    	} else if (go instanceof PDFTextGObject) {
    		PDFTextGObject textGO = (PDFTextGObject)go;
			
    		textGO.setFillColor(color);
    		textGO.setStrokeColor(color);
    	}
	}

	/**
	 * returns the class of the supported Subject. The subject's class must 
	 * be a subclass of this class.
	 * 
	 * @return the class of the supported subject
	 */
	public Class subjectType() {
		return gObjectTypeClass != null ? gObjectTypeClass : (gObjectTypeClass = loadClass("de.ralvimex.std.pdf.rules.GObjectType"));
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "set to specific color, if possible";
	}

	/**
	 * Sets the color of the objects to the given color
	 *
	 * @param color new color
	 */
	public void setColor(PDFColor color) {
		// The given instance is stored as is, and exec passes it to every object it changes.
		this.color = color; 
	}
	
	/**
	 * returns the color the objects are set to
	 * 
	 * @return the color the objects are set to
	 */
	public PDFColor getColor() {
		return color;
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
