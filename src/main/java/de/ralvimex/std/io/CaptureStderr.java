/*
 * Swaps System.err for one shared static CaptureOutput: start records the current System.err and
 * installs the capture stream, stop flushes it and restores the recorded stream, and the target
 * calls pass straight through to it.
 */
package de.ralvimex.std.io;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * CaptureStderr
 *
 *
 * <br>
 * */

public class CaptureStderr
{
	/**
	 * Referenz auf die originale Fehlerausgabe, die bei stop wieder gesetzt wird.
	 */
	private static PrintStream oldErr_m = System.err;

	/**
	 * Referenz auf unser CaptureOutput-Stream.
	 */
	private static CaptureOutput newErr_m = new CaptureOutput ();

	protected CaptureStderr ()
	{
		super ();
	}

	public static void start (boolean out)
	{
		oldErr_m = System. err;
		// With true, the stream about to be replaced is added as a target before the swap.
		if (out)
			newErr_m. addTarget (System. err);
		System. setErr (newErr_m);
	}

	public static void stop ()
	{
		newErr_m. flush ();
		System. setErr (oldErr_m);
	}

	public static void addTarget (OutputStream ps)
	{
		newErr_m. addTarget (ps);
	}

	public static void removeTarget (OutputStream ps)
	{
		newErr_m. removeTarget (ps);
	}

	public static void removeAllTargets ()
	{
		newErr_m. removeAllTargets ();
	}
}
