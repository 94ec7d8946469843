package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.rules.CompositeCondition;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;

/**
 * Condition on the graphic objects of a page; matching is not yet implemented.
 */
public class SomeObjectCondition extends Condition {
	/**
	 * This composite tests graphic objects, while this condition itself is declared for page
	 * subjects.
	 */
	private CompositeCondition condition = new CompositeCondition();
	static Class pageSubjectClass;

	/**
	 * Constructor for SomeObject condition.
	 */
	public SomeObjectCondition() {
		super();
		
		// create condition to check page objects
		this.condition.setDefaultCondition(new CheckGObjectType());
		this.condition.addOperand(new CheckGObjectType());
	}

	/**
	 * Creates a copy of this condition and all its operands.
	 * 
	 * @return an exact copy of this object
	 */
	public Object createCopy() {
		SomeObjectCondition copy = new SomeObjectCondition();
		// The constructor builds a fresh default composite, which is then replaced by this
		// composite's createCopy result.
		copy.setCondition((CompositeCondition) this.condition.createCopy());
		return copy;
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
	 * Checks if this Condition matches the given Subject
	 * 
	 * @param subject subject which matches this condition
	 * @return false if the subject does not match this condition
	 * @throws Exception indicates any error
	 */
	public boolean matches(Subject subject) throws Exception {
		throw new RuntimeException("Not yet implemented");
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Wraps the inner composite's text, and the result ends with a trailing space.
		return "Some " + condition.toString() + " on Page ";
	}

	public void setCondition(CompositeCondition condition) {
		// The caller's composite is kept as is, not copied.
		this.condition = condition;
	}

	public CompositeCondition getCondition() {
		return this.condition;
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
