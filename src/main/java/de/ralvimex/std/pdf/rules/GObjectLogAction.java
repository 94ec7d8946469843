package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.rules.Variables;

/**
 * This action logs the error on the object
 * 
 *
 */
public class GObjectLogAction extends Action {
	private String message = "Object contains error";
	static Class gObjectTypeClass;
	
	public GObjectLogAction() {
		super();
	}

	/**
	 * Executes this Action on the given Subject
	 * 
	 * @param subject subject on which to execute the action
	 * @throws Exception indicates any error. If an exception is 
	 * thrown no more actions are executed on the current subject.
	 */
    public void exec(Subject subject) throws Exception {
    	// Throws ClassCastException for any subject that is not a graphic-object subject.
    	GObjectSubject gsub = (GObjectSubject)subject;
    	gsub.getGObject();

    	// Variables come from the rule set that owns this action, so the action must sit in a rule
    	// inside a rule set before exec runs.
    	Variables v = getParent().getRuleSet().getVariables();
		// The local variable shadows the field. The field keeps the raw text, so placeholders are
		// substituted anew on every call.
		String message = v.replaceVars(this.message); 
		
		// Get logger
		ProblemLogger l = (ProblemLogger)v.value("ProblemLogger");
		// A ProblemLogger must be registered under the variable "ProblemLogger", or the cast
		// fails. The type is appended in parentheses directly after the message, with no space.
		l.logGObject(gsub, message + "(" + gsub.getType() + ")");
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
	 * sets the message of this action. Variables in the message are
	 * replaced when the action is executed.
	 * 
	 * @param message message of this action
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * returns the message with which this action was created
	 * 
	 * @return message raw message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "Log Message : \"" + message + "\"";
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
