package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.rules.Variables;

/** Collects the content object in the "OutputContent" sequence of the variables */
public class OutputContent extends Action {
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
	// The sequence is created on first use and stored as a temporary under "OutputContent", so
	// later calls append to the same one.
	ContentObjectSequence sequence = (ContentObjectSequence)vars.value("OutputContent");
	if (sequence == null) {
		sequence = new ContentObjectSequence();
		vars.putTemp("OutputContent", sequence);
	}
	// Objects are added in execution order; a subject that is not a ContentObject throws
	// ClassCastException.
	sequence.add((ContentObject)subject);
}
/** Class of the subject objects that we can deal with */
public Class subjectType() {
	return contentObjectClass
		!= null ? contentObjectClass
		: (contentObjectClass = loadClass("de.ralvimex.std.pdf.content.objects.ContentObject"));
}
public String toString() {
	return getMessage("displayName");
}
}
