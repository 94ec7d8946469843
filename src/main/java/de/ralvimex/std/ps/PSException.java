package de.ralvimex.std.ps;

/**
 * This is the PostScript Exception class
 */
public class PSException extends RuntimeException {

	/**
	 * create default Exception
 */
	public PSException() {
		super();
	}

	/**
	 * create Exception with a given message (truncated to 10000 chars)
 */
	public PSException(String message) {
		// Messages of 10000 chars or more are cut to 10000 chars plus "...". A null message throws
		// NullPointerException.
		super(message.length() < 10000 ? message : message.substring(0, 10000) + "...");
	}

	/**
	 * create Exception for a PostScript object; the object is ignored
 */
	public PSException(PSObject o) {
		// The object is not stored, so this exception has no message.
		super();
	}
}
