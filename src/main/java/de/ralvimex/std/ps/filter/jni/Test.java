/*
 * Runs the native DCT encoder once: it creates a filter, registers the file stream's write method
 * as its callback, feeds ten scan lines, then closes the filter.
 */
package de.ralvimex.std.ps.filter.jni;

import java.io.FileOutputStream;
import java.io.IOException;

public class Test {
	public static void main (String [] args) {
		DCTEncodeFilterHandle filter = DCTEncode.createEncodeFilter( 10, 10, 8, 20, 1, 1);
		try {
			FileOutputStream fos = new FileOutputStream( "/projects/tmp/test.jpg");
			DCTEncode.RegisterCallBack( fos, filter, "write");
			for ( int i=0; i<10; i++) {
				// Each call passes the same ten bytes, encoded from the string with the platform
				// default charset.
				DCTEncode.writeEncodeScanLine( filter, "ABCDEFGHIJ".getBytes());
			}
			DCTEncode.closeEncodeFilter( filter);
		} catch ( IOException ioe) {
			ioe.printStackTrace();
		}
	}
}
