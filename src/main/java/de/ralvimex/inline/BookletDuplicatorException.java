/*
 * Checked exception that callers must catch or declare, built with no details, with a message, or
 * with a message and its cause.
 */
package de.ralvimex.inline;

public class BookletDuplicatorException extends Exception {
	private static final long serialVersionUID = -294663450696933904L;

	public BookletDuplicatorException() {
		super();
	}

	public BookletDuplicatorException(String msg) {
		super(msg);
	}

	public BookletDuplicatorException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
