package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;

/**
 * Checks if a graphicobject (text, path, ..) belongs to a 
 * subType.
 */
public class CheckGObjectType extends Condition {
	/**
	 * Default is Lines, so an unconfigured condition matches graphic objects that are stroked.
	 */
	private GObjectAttribute attribute = GObjectAttribute.Lines;
	static Class gObjectSubjectClass;

	/**
	 * Checks if this Condition matches the given Subject
	 * 
	 * @param subject subject which matches this condition
	 * @return false if the subject does not match this condition
	 * @throws Exception indicates any error
	 */
	public boolean matches(Subject subject) throws Exception {
		// Only graphic-object subjects are accepted; any other subject is an error, not a
		// non-match.
		if (subject instanceof GObjectSubject) {
			return attribute.matches((GObjectSubject) subject);
		} else {
			throw new IllegalArgumentException("subject does not match");
		}
	}

	/**
	 * returns the class of the supported Subject. The subject's class must 
	 * be a subclass of this class.
	 * 
	 * @return the class of the supported subject
	 */
	public Class subjectType() {
		// Resolved by name on the first call and cached in a static field shared by all instances.
		return gObjectSubjectClass != null ? gObjectSubjectClass : (gObjectSubjectClass = loadClass("de.ralvimex.std.pdf.rules.GObjectSubject"));
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "Object is " + attribute;
	}

	
	/**
	 * Sets the attribute to match.
	 *
	 * @param attribute attribute to match
	 */
	public void setAttribute(GObjectAttribute attribute) {
		this.attribute = attribute;
	}

	/**
	 * returns the attribute to check
	 * 
	 * @return the attribute to check
	 */
	public GObjectAttribute getAttribute() {
		return this.attribute;
	}

	/**
	 * A missing class is rethrown as an Error, so callers of subjectType need not handle a checked
	 * exception.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
