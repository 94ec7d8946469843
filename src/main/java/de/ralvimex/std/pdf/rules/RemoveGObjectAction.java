package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;

/**
 * Action declared for graphic objects; exec only prints a notice to standard error and leaves the
 * subject unchanged.
 */
public class RemoveGObjectAction extends Action {
	static Class gObjectTypeClass;
	
	/**
	 * constructor RemoveGObjectAction
	 */
	public RemoveGObjectAction() {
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
    	System.err.println("Not implemented");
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
		return "remove object";
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
