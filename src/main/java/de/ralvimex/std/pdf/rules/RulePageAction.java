package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;

/**
 * Action on a page subject which currently does nothing.
 */
public class RulePageAction extends Action {
	static Class pageSubjectClass;
	
	/**
	 * Constructor for RulePageAction.
	 */
	public RulePageAction() {
		super();
		// init has an empty body, so construction does nothing beyond the superclass.
		init();
	}
	
	private void init() {
	}
	
	/**
	 * Executes this Action on the given Subject
	 * 
	 * @param subject subject on which to execute the action
	 * @throws Exception indicates any error. If an exception is 
	 * thrown no more actions are executed on the current subject.
	 */
	public void exec(Subject subject) throws Exception {
		// Only page subjects are accepted. Others throw IllegalArgumentException, which stops
		// further actions on that subject.
		if (subject instanceof PageSubject) {
			PageSubject pageSubject = (PageSubject)subject;
			// Prints to standard error only; the page itself is not modified.
			System.err.println("Did nothing with your page. Ok?");
		} else {
			throw new IllegalArgumentException("subject must be a page");
		}
	}

	/**
	 * returns the class of the supported Subject. The subject's class must 
	 * be a subclass of this class.
	 * 
	 * @return the class of the supported subject
	 */
	public Class subjectType() {
		return pageSubjectClass != null ? pageSubjectClass : (pageSubjectClass = loadClass("de.ralvimex.std.pdf.rules.PageSubject"));
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "do nothing";
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
