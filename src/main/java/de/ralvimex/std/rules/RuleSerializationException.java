/*
 * A checked exception for failed reading of rules, with a message and, in the second constructor,
 * the underlying cause, so callers must declare or catch it.
 */
package de.ralvimex.std.rules;

/**
 * Raised when a rule set, rule or rule member can't be read back from its XML form.
 */
public class RuleSerializationException extends Exception {

	public RuleSerializationException(String message) {
		super(message);
	}

	public RuleSerializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
