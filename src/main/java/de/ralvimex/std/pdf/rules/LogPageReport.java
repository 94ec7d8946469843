package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.logger.PDFLogger;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.rules.Variables;

/**
 * Writes the problems collected by LogContentAction at log level 2 under a title, then empties the
 * collection.
 */
public class LogPageReport extends Action {
	private String title = getMessage("title");
	
	static Class pageClass;

	
public Object createCopy() {
	LogPageReport result = new LogPageReport();
	// Copies carry only the title.
	result.title		= title;
	return result;
}
public void exec(Subject subject) throws Exception {

	Variables	vars		= fetchVariables();

	PDFLogger	logger		= (PDFLogger) vars.value("Logger");

	// With no container, nothing was collected, so nothing is written.
	ProblemsContainer container = (ProblemsContainer)vars.value("problemsContainer");
	if (container != null) {
		// The title is interpolated with the current variables at report time.
		container.writeToLogger(logger, vars.replaceVars(title));
		// It is cleared so a later report does not repeat these problems.
		container.clear();
	}

}

/** The title of the problems list */
public String getTitle() { return title; }
/** The title of the problems list */
public void setTitle(String title) { this.title = title; }

/** Class of the subject objects that we can deal with */
public Class subjectType() {
	return pageClass
		!= null ? pageClass
		: (pageClass =
			loadClass("de.ralvimex.std.pdf.objects.PDFPage"));
}

public String toString() {
	return getMessage("displayName");
}

/** Loads the class with the specified name */
static Class loadClass(String className) {
	try {
		return Class.forName(className);
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}
}
