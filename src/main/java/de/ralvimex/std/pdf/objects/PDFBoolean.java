/*
 * Represents a PDF boolean as one of two shared constants, written out as the keywords true or
 * false. Equality and hashing go by the wrapped value, so a clone, which is a new instance, still
 * equals the constant it came from.
 */
package de.ralvimex.std.pdf.objects;

import java.io.IOException;
import java.io.OutputStream;

public class PDFBoolean extends PDFConstantObject {
	public static final PDFBoolean TRUE  = new PDFBoolean(true);
	public static final PDFBoolean FALSE = new PDFBoolean(false);
	
	private boolean _b;
	
	private PDFBoolean(boolean b) {
		_b=b;
	}
	
	public boolean getBoolean() {
		return _b;
	}
	
	public static PDFBoolean getConstant(boolean b) {
		return b?TRUE:FALSE;
	}
	
	public long writeTo(OutputStream os) throws IOException {
		if (_b) {
			return write(os, "true");
		} else {
			return write(os, "false");
		}
	}
	
	public Object clone() {
		return new PDFBoolean(_b);
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof PDFBoolean) {
			return this._b == ((PDFBoolean)obj)._b;
		} else {
			return false;
		}
	}
	
	/**
	 * Uses the same two hash values as java.lang.Boolean.
	 */
	public int hashCode() {
		return _b?1231:1237;
	}
	
}
