/*
 * Wraps a java.io.File as a PostScript file value. toString writes the absolute path as "(path)
 * (r) file", replacing a leading bitslib or custom root with a placeholder. fromString turns a
 * parenthesised string back into a PSFile by matching its prefix. Equality and hashing both use
 * the wrapped File.
 */
package de.ralvimex.std.ps;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;

import java.io.File;

/**
 * This is the generic PSFile class
 */
public class PSFile extends PSSimpleObject implements IACConstants {
	public static final String BITSLIB_PLACEHOLDER = FSEP + "bitslib" + FSEP;
	public static final String CUSTOMER_PLACEHOLDER = FSEP + "customer" + FSEP;
	public static final String PROJECTS_PLACEHOLDER = FSEP + "projects" + FSEP;

	/**
	 * file value
 */
	private File file;

	/**
	 * create file value
 */
	public PSFile(File f) {
		this.file = f;
	}

	/**
	 * toString
 */
	public String toString() {
		String absolutePath = file.getAbsolutePath();
		String bitslib = ArtCom.getBitslibPath();

		// The custom-root check below runs on the path after this bitslib replacement.
		if (absolutePath.startsWith(bitslib)) {
			absolutePath = BITSLIB_PLACEHOLDER + absolutePath.substring(bitslib.length());
		}

		String customer = ArtCom.getCustomPath();

		if (absolutePath.startsWith(customer)) {
			absolutePath = CUSTOMER_PLACEHOLDER + absolutePath.substring(customer.length());
		}
		
		return "("+absolutePath+") (r) file";
	}

	/**
	 * decode file name
 */
	public static PSFile fromString(String s) {
		// For "(%os%p)", substring(5, length-1) drops the five-character prefix and the closing
		// paren, leaving "p".
		if (s.startsWith("(%os%")) {

			// remove parens
			return new PSFile(new File(s.substring(5, s.length()-1))); // decode
		}
		else if (s.startsWith("(/") && !s.startsWith("("+BITSLIB_PLACEHOLDER) && !s.startsWith("("+CUSTOMER_PLACEHOLDER)) {
			// remove parens
			return new PSFile(new File(s.substring(1, s.length()-1))); // decode
		}
		else if (s.startsWith("(%lib%")) {
			// For "(%lib%x.ps)", substring(6, length-1) yields "x.ps", which is resolved under
			// PSInitFiles below the bitslib path.
			File jawsLibDir = new File(ArtCom.getBitslibPath()+
			"postscript/level3/PSInitFiles");
			return new PSFile(new File(jawsLibDir, s.substring(6, s.length()-1))); // decode
		}
		else if (s.startsWith("("+BITSLIB_PLACEHOLDER)) {
			File bitslibFile = new File(ArtCom.getBitslibPath());
			// The +1 skips the opening paren before the placeholder.
			return new PSFile(new File(bitslibFile, s.substring(BITSLIB_PLACEHOLDER.length()+1, s.length()-1))); // decode
		}
		else if (s.startsWith("("+CUSTOMER_PLACEHOLDER)) {
			File customerFile = new File(ArtCom.getCustomPath());
			return new PSFile(new File(customerFile, s.substring(CUSTOMER_PLACEHOLDER.length()+1, s.length()-1))); // decode
		}
		else {
			// Strings that match no prefix are rejected here.
			throw new RuntimeException("can not create file object from: " + s);
		}
	}

	/**
	 * file value access
	 * @return file value
 */
	public File getFile() {
		return file;
	}

	/**
	 * equals method
	 * @return boolean
 */
	public boolean equals(Object o) {
		// Two values are equal when their File objects are equal, consistent with hashCode below.
		return o != null && o instanceof PSFile && getFile().equals(((PSFile)o).getFile());
	}

	/**
	 * hashCode
	 * @return int
 */
	public int hashCode() {
		return getFile().hashCode();
	}
}
