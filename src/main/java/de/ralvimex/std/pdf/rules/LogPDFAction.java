package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.logger.PDFLogger;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.rules.Variables;

/** Adds a line of text to the report */
public class LogPDFAction extends Action {
	private String message = getMessage("defaultMessage");
	/** Type of subject objects that we can deal with */
	static Class pdfClass;

/** Loads the class with the specified name */
static Class loadClass(String className) {
	try {
		return Class.forName(className);
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}
/** Execute the action on the specified subject */
public void exec(Subject subject) throws Exception {
	Variables	vars	= fetchVariables();
	// The logger must be stored under "Logger"; if it is absent, the call below fails.
	PDFLogger	logger	= (PDFLogger)vars.value("Logger");
	// The message is logged as set, with no variable interpolation, unlike the page and content
	// actions.
	logger.addTextLine(message);
	LogEndRuleSetHook.register(vars);
}
/** The message to log */
public String getMessage() { return message; }
/** The message to log */
public void setMessage(String message) { this.message = message; }
/** Class of the subject objects that we can deal with */
public Class subjectType() {
	// Resolved once and cached in the static field; a missing class surfaces as
	// NoClassDefFoundError.
	return pdfClass
		!= null ? pdfClass
		: (pdfClass = loadClass("de.ralvimex.std.pdf.PDF"));
}
public String toString() {
	return getMessage("displayName", new String[] { message });
}
}
