/*
 * Swaps System.out for one shared static CaptureOutput: start records the current System.out and
 * installs the capture stream, stop flushes it and restores the recorded stream, and the target
 * calls pass straight through to it.
 */
package de.ralvimex.std.io;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * CaptureStdout
 *
 *
 * <br>
 * */

public class CaptureStdout
{
	/**
	 * Referenz auf die originale Standardausgabe, die bei stop wieder gesetzt wird.
	 */
	private static PrintStream oldOut_m = System. out;

	/**
	 * Referenz auf unser CaptureOutput-Stream.
	 */
	private static CaptureOutput newOut_m = new CaptureOutput ();

	protected CaptureStdout ()
	{
		super ();
	}

	public static void start (boolean out)
	{
		oldOut_m = System. out;
		// With true, the stream about to be replaced is added as a target before the swap.
		if (out)
			newOut_m. addTarget (System. out);
		System. setOut (newOut_m);
	}

	public static void stop ()
	{
		newOut_m. flush ();
		System. setOut (oldOut_m);
	}

	public static void addTarget (OutputStream ps)
	{
		newOut_m. addTarget (ps);
	}

	public static void removeTarget (OutputStream ps)
	{
		newOut_m. removeTarget (ps);
	}

	public static void removeAllTargets ()
	{
		newOut_m. removeAllTargets ();
	}
}
