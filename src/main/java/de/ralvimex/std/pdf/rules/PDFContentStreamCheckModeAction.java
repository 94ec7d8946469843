package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.utilities.PDFLibConfig;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;

/** Switches strict content stream checking on or off */
public class PDFContentStreamCheckModeAction extends Action {
	private static final String STRICT = "Strict";
	/** Type of subject objects that we can deal with */
	static Class pdfClass;
	/** Type of the strict parameter */
	static Class booleanClass;
/** Loads the class with the specified name */
static Class loadClass(String className) {
	try {
		return Class.forName(className);
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}
/** Returns a copy of this object */
public Object createCopy() {
	// Copying adds nothing to the superclass; the parameter is registered, not stored in a field.
	return super.createCopy();
}
/** Execute the action on the specified subject */
public void exec(Subject subject) throws Exception {
	String	param	= fetchParameter(STRICT);
	// Only the exact string "true" enables strict checking; any other value, including "TRUE",
	// disables it. This is set through a static setter, not on the subject.
	PDFLibConfig.setStrictContentStreamChecking(param.equals("true"));
}
/** Register parameters for condition */
public void registerParameters(String prefixName) {
	// Registered as Boolean with default "true", so strict checking is on unless the parameter is
	// changed.
	registerParameter(STRICT, prefixName,
							(booleanClass != null) ? booleanClass
								: (booleanClass = loadClass("java.lang.Boolean")),
								"true");
	super.registerParameters(prefixName);
}
/** Class of the subject objects that we can deal with */
public Class subjectType() {
	return pdfClass
		!= null ? pdfClass
		: (pdfClass = loadClass("de.ralvimex.std.pdf.PDF"));
}
public String toString() {
	return getMessage("displayName");
}
}
