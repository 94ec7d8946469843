package de.ralvimex.rip;

/**
 * An APPE exception can be used for displaying useful error messages. <br>
 * This exception is thrown for all PDF features which the APPE does not yet
 * support and which are not to be considered errors.
 */
public class APPENotYetSupportedException extends APPEException {

	/**
	 * Only passes through to APPEException; catching this subtype separates unsupported features
	 * from errors.
	 */
	public APPENotYetSupportedException() {
		super();
	}

	public APPENotYetSupportedException(String msg) {
		super(msg);
	}

	public APPENotYetSupportedException(String message, Throwable cause) {
		super(message, cause);
	}
}
