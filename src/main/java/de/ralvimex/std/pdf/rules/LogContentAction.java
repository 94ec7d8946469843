package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.logger.PDFLogger;
import de.ralvimex.std.pdf.objects.PDFFont;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.rules.Variables;

/** Adds a line of text to the report */
public class LogContentAction extends Action {
	/**
	 * The default message comes from the message resources under "defaultMessage" until setMessage
	 * replaces it.
	 */
	private String message = getMessage("defaultMessage");
	/** Type of subject objects that we can deal with */
	static Class contentObjectClass;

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
	// The end-of-rule-set hook is registered on every execution, before anything is logged.
	LogEndRuleSetHook.register(vars);
			
	ContentObject content = (ContentObject)subject;
	
	// Only text objects set "fontName", so a message that refers to it gets no font name from this
	// call for other content types.
	if (content instanceof TextObject) {
		TextObject text = (TextObject)content;
		PDFFont font = text.getDescriptor().getFont();
		String fontName = font.getFontName();
		vars.putTemp("fontName", fontName);
	}

	
	PDFLogger			logger				= (PDFLogger)vars.value("Logger");
	Integer 			logLevelWrapped		= (Integer)vars.value("logLevel");
	// A missing "logLevel" variable counts as level 0.
	int					logLevel			= ((logLevelWrapped == null) ? 0 : logLevelWrapped.intValue());
	
	ProblemsContainer	container			= null;
	
	
		
	// Levels: 0 logs the message without repeats, 1 adds the subject, 2 collects it for a page
	// report, 3 also logs the object itself; any other value throws.
	switch (logLevel) {
		case 0:
			logger.addTextLineWORepeats(getMsg());
			break;
		case 1:
			logger.addTextLine(getMsg() + ": " + subject.toString());
			break;
		case 2:
			// The container is created on first use and stored under "problemsContainer", where
			// LogPageReport reads it.
			container = (ProblemsContainer)vars.value("problemsContainer");
			if (container == null) {
				container = new ProblemsContainer();
				vars.putTemp("problemsContainer", container);
			}
			container.addProblem(getMsg(), (ContentObject)subject);
			break;
		case 3:
			logger.addTextLine(getMsg() + ": " + subject.toString());
			logger.addContentObject((ContentObject)subject);
			break;
		default:
			throw new RuntimeException("unknown logLevel");
	}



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
	// The class is resolved once and cached; if it cannot be found, a NoClassDefFoundError is
	// thrown.
	return contentObjectClass
		!= null ? contentObjectClass
		: (contentObjectClass = loadClass("de.ralvimex.std.pdf.content.objects.ContentObject"));
}
public String toString() {
	return getMessage("displayName", new String[] { message });
}
}
