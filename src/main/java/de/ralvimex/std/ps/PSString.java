package de.ralvimex.std.ps;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.utilities.PDFLibConfig;
import de.ralvimex.std.util.ACStringBuilder;

import java.io.UnsupportedEncodingException;

/**
 * A <code>PSObject</code> for a PS-String
 * Note that a String can be represented in two different ways: A human readable and a binary way,
 * so two different objects may have different strings but still may represent the same value (the binary value).
 */
public class PSString extends PSCompositeObject {

	private byte[] value;

	/**
	 * One encoding is shared by all instances. It is used for decoding in getString, equals,
	 * hashCode and toString.
	 */
	private static String encoding = PDFLibConfig.getInternalStringEncoding();

	/**
	 * Creates a PSString with the value represented by the given String.
	 * This string is converted to a byteArray using the defined "inner character Set"
	 * 
	 * @param value The value of the PS Strings which is to be represented later.
	 */
	public PSString(String value) {
		this(value, encoding);
	}

	/**
	 * Creates a PSString with the value represented by the given String.
	 * This string is converted to a byteArray using the given character set.
	 * 
	 * @param value The value of the PS Strings, which is to be represented later.
	 * @param encoding in which the string value is stored as bytes
	 */
	public PSString(String value, String encoding) {
		if (value == null) {
			throw new IllegalArgumentException("PSString may not be null");
		}
		try {
			this.value = value.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
		}
	}

	/** Creates a PSString with the value represented by the given byteArray.
	 * 
	 * @param buffer The given byteArray.
	 * @param length Only this many bytes should be read from the buffer.
	 */
	public PSString(byte[] buffer, int length) {
		// Only the first length bytes are copied. A length larger than buffer.length makes
		// arraycopy throw.
		value = new byte[length];
		System.arraycopy(buffer, 0, value, 0, length);
	}
	/** This sets the String encoding which should be used to interpret the PS-String's byte value as a normal string.
	 * 
	 * @param newEncoding The new encoding.
	 * @return The old encoding.
	 */
	public static String setDefaultEncoding(String newEncoding) {
		String oldEncoding = encoding;
		encoding = newEncoding;
		return oldEncoding;
	}

	/**
	 * Two PSStrings are considered for equality, if they represent the same string.
	 */
	@Override
	public boolean equals(Object o) {
		// Equality compares strings decoded with the shared static encoding at call time, so two
		// different byte arrays can be equal.
		return (o != null && o instanceof PSString && getString().equals(((PSString) o).getString()));
	}

	/**
	 * Returns a hashCode, consistent with <code>equals</code> (same hash code for the same strings).
	 */
	@Override
	public int hashCode() {
		// Like equals, this depends on the current shared encoding. Changing it with
		// setDefaultEncoding changes hashes of existing instances.
		return getString().hashCode();
	}

	/**
	 * Returns the value of this PS String, that means a normal String built using the given
	 *  String encoding.
	 * 
	 * @return A normal String representation of the <i>binary</i> value of this String.
	 */
	public String getString() {
		try {
			return new String(value, encoding);
		} catch (UnsupportedEncodingException e) {
			ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
			return null;
		}
	}

	/** Returns the binary value of this PS String.
	 * 
	 * @return The binary value of this PS String.
	 */
	public byte[] getValue() {
		return value;
	}

	private boolean hex = false;

	/** Determines if this PS String has to be written in hexadecimal form.
	 * 
	 * @param hex Should be true if you want to represent this PS String in hexadecimal form.
	 */
	public void setHex(boolean hex) {
		this.hex = hex;
	}

	/**
	 * Tells if this PS String should be written in hexadecimal form.
	 * 
	 * @return True if this PS String has to be represented in hexadecimal form, false otherwise.
	 */
	public boolean isHex() {
		return hex;
	}

	private static final char[] HEXDIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	/**
	 * This method returns the PS String in hexadecimal format.
	 * So: Every byte is represent as two ASCII-encoded characters necessary to represent it in hexadecimal.
	 * 
	 * @return The hexadecimal form of this PS String.
	 */
	private String toHexString() {
		ACStringBuilder sb = new ACStringBuilder();
		sb.append('<');
		for (int i = 0; i < value.length; i++) {
			byte c = value[i];
			// The byte is sign-extended to int; shifting left 24 and then unsigned right 28 leaves
			// only its high nibble (0-15). For example, byte 0xAB (-85) yields 'a' here and 'b'
			// from the low nibble below.
			sb.append(HEXDIGITS[c << 24 >>> 28]);
			sb.append(HEXDIGITS[c & 0xf]);
		}
		sb.append('>');
		return sb.toString();
	}

	/**
	 * This method returns the human readable version of the PSString that follows the minimal restrictions.
	 * 
	 * @return The human readable version of this PS String.
	 */
	private String toUnrestrictedString()
		throws java.io.UnsupportedEncodingException {

		ACStringBuilder sb = new ACStringBuilder();
		sb.append('(');
		for (int i = 0; i < value.length; i++) {
			int c = byteToUnsignedInt(value[i]);
			switch (c) {
				case 0x08 : //BackSpace
					sb.append("\\b");
					break;
				case 0x09 : //Tab
					sb.append("\\t");
					break;
				case 0x0a : //NewLine
					sb.append("\\n");
					break;
				case 0x0c : //FormFeed
					sb.append("\\f");
					break;
				case 0x0d : //CR
					sb.append("\\r");
					break;

				case '(' : //Parentheses
					sb.append("\\(");
					break;
				case ')' : //close parentheses
					sb.append("\\)");
					break;
				case '\\' :
					sb.append("\\\\");
					break;

				default :
					if (c < 0x20 || c > 0x7e) {
						sb.append('\\');
						// Always three octal digits, because PostScript takes up to three digits
						// after a backslash; a following digit character is then not absorbed. For
						// example, 0x07 gives \007 and 0xFF gives \377.
						sb.append(leadingZeros(Integer.toOctalString(c), 3));
					} else {
						// The byte is decoded on its own with the shared encoding.
						sb.append(byteToString(value[i])); //Get PostScript String, append it
					}
					break;
			}
		}
		sb.append(')');
		return sb.toString();
	}

	/**
	 * This method returns the human readable version of the PSString that follows the restrictions of some profiles or special printers.
	 * 
	 * @return The human readable version of this PS String.
	 */
	private String toRestrictedString() throws UnsupportedEncodingException {
		ACStringBuilder sb = new ACStringBuilder();
		sb.append('(');
		for (int i = 0; i < value.length; i++) {
			byte curentByte = value[i];
			int c = byteToUnsignedInt(curentByte);
			// Restricted form: anything outside printable ASCII, and also backslash and both
			// parentheses, is written as an octal escape. For example, '(' gives \050 instead of
			// \(.
			if (c < 0x20 || c > 0x7e || c == '\\' || c == ')' || c == '(') {
				sb.append('\\');
				sb.append(leadingZeros(Integer.toOctalString(c), 3));
			} else {
				sb.append(byteToString(curentByte)); //Get PostScript String, append it
			}
		}

		sb.append(')');
		return sb.toString();
	}

	private String byteToString(byte curentByte) throws UnsupportedEncodingException {
		return new String(new byte[] { curentByte }, encoding);
	}

	private int byteToUnsignedInt(byte byteValue) {
		// Same shift trick as the hex conversion: the byte is sign-extended, moved to the top 8
		// bits, then shifted back unsigned, so -1 becomes 255 and 0x41 stays 65.
		return byteValue << 24 >>> 24; //convert to unsigned byte
	}

	@Override
	public String toString() {
		try {
			if (isHex()) {
				return toHexString();
			} else  {
				if (!isRestrictedSyntax()) {	
					return toUnrestrictedString();
				}else {
					return toRestrictedString();
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Unsupported Encoding");
		}
	}	

	private static String leadingZeros(String in, int minLength) {
		// Only pads; input already at least minLength long is returned unchanged.
		while (in.length() < minLength) {
			in = "0" + in;
		}
		return in;
	}
}
