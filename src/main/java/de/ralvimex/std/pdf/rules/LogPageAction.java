package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.logger.PDFLogger;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.rules.Variables;

/** Adds a line of text to the report */
public class LogPageAction extends Action {
	private String message = getMessage("defaultMessage");
	/** Type of subject objects that we can deal with */
	static Class pageClass;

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

	Variables vars	= fetchVariables();
	
	// The hook is registered before the line is logged, on every execution.
	LogEndRuleSetHook.register(vars);
	PDFLogger	logger	= (PDFLogger)vars.value("Logger");

	
	// Variables are substituted into the message when it runs, so the same action logs different
	// text per page.
	logger.addTextLine(getMsg());


}
/** The message to log */
public String getMessage() { return message; }
/** Returns the message to be logged interpolated with the variables hash */
private String getMsg() {
	return fetchVariables().replaceVars(message);
}
/** The message to log */
public void setMessage(String message) { this.message = message; }
/** Class of the subject objects that we can deal with */
public Class subjectType() {
	// Resolved once and cached; subjects must be PDFPage objects.
	return pageClass
		!= null ? pageClass
		: (pageClass = loadClass("de.ralvimex.std.pdf.objects.PDFPage"));
}
public String toString() {
	return getMessage("displayName", new String[] { message });
}
}
