/*
 * Fills this dictionary from a PostScript file: readFromFile parses one object with PSParser in
 * ISO8859_1 and takes over its hashtable, or fails if that object is not a PSDict; main loads the
 * file named by the first argument and prints one lookup.
 */
package de.ralvimex.std.ps;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A PSDict read from a PostScript file holding Pantone colors.
 */
public class PantoneDict extends PSDict {

	public PantoneDict() {
		super();
	}

	
	/**
	 * reads the pantone.ps file 
	 * 
	 * @param filename
	 * @throws IOException
	 */
	public void readFromFile(String filename) throws IOException {
		try {
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(filename));
			PSParser parser = new PSParser(in,"ISO8859_1");
			// Only the first object of the file is parsed.
			PSObject psObj = parser.parseObject();
			
			if (psObj instanceof PSDict) {
				setHashtable(((PSDict) psObj).getHashtable());
			} else {
				throw new Exception("TypeNotPSDict: " + psObj.getClass().getName());
			}
		} catch (IOException ioe) {
			// Each failure, including the type check above, is rethrown as an IOException that
			// keeps only the cause's message.
			throw new IOException(ioe.getMessage());
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	public static void main(String[] args) {
		try {
			PantoneDict pan = new PantoneDict();
			pan.readFromFile(args[0]);
			System.out.println("150: " + pan.get(new PSName("150 C")));
		} catch (Exception e) {
			System.err.println(e.getClass().getName() + ": " + e.getMessage());
			e.printStackTrace();
		}
	}
}
