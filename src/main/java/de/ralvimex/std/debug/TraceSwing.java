/*
 * Offers one static, shared PrintWriter that writes trace output into a SwingWriter.
 */
package de.ralvimex.std.debug;

import de.ralvimex.std.SwingWriter;

import java.io.PrintWriter;

public class TraceSwing	{
     
        public static PrintWriter trace = new PrintWriter( new SwingWriter( "Trace" ));
	
	protected TraceSwing() {
        }
}
