/*
 * Checked exception that ICopyImageInfo throws for unparseable input, with an optional wrapped
 * cause.
 */
package de.ralvimex.std.util;

public class ICopyImageInfoException extends Exception {

	private static final long serialVersionUID = 8914971449403347386L;

	public ICopyImageInfoException(String msg) {
		super(msg);
	}

	public ICopyImageInfoException(String msg, Exception e) {
		super(msg, e);
	}
}
