package de.ralvimex.std.pdf.tests;

import de.ralvimex.std.io.Filename;

import java.io.File;
import java.io.InputStream;

/**
 * AcroTest is a simple class to test a PDF file with acrobat itself
 * by converting it to postscript.
 * <p/>
 * Use this test with	<code>acroread -toPostScript</code>
 * </p >
 */
public class AcroTest {

	/**
	 * Holds the output
	 */
	String output = "";

	/**
	 * Default constructor.
	 *
	 * @param pdffile the PDF file to test
	 */
	public AcroTest(File pdffile) {
		// The command is passed as an argument array, so a path containing spaces stays a single
		// argument.
		String[] acroargs = {"acroread", "-toPostScript", pdffile.getPath()};

		try {
			Process acroread = new ProcessBuilder(acroargs).redirectErrorStream(true).start();
			InputStream is = acroread.getInputStream();
			byte[] buf = new byte[1024];
			int br;
			while ((br = is.read(buf)) != -1)
				output += new String(buf, 0, br);
			acroread.waitFor();

			int exitValue = acroread.exitValue();
			if (exitValue != 0) {
				// A nonzero exit is appended so that isSuccess fails even when acroread printed
				// nothing.
				output += "Exit Value is " + exitValue;
			}

			is.close();

			acroread.destroy();
		} catch (Throwable e) {
			// Any failure, including a missing acroread executable, replaces the collected output
			// with a non-empty text, so isSuccess returns false.
			output = e.toString();
		}

		// The PostScript file named after the input with suffix ps is removed whether or not the
		// run succeeded.
		File psfile = new File(Filename.requireSuffix(pdffile.getPath(), "ps"));
		if (psfile.exists()) {
			psfile.delete();
		}

	}

	/**
	 * Return true if acroread produced no output and exited normally.
	 */
	public boolean isSuccess() {
		// Any text at all on stdout or stderr counts as failure, including warnings from a zero
		// exit.
		return output.equals("");
	}

	/**
	 * Return the message (output).
	 */
	public String getMessage() {
		return output;
	}

	/**
	 * Test program.
	 */
	public static void main(String[] args) {
		AcroTest a;
		if (args.length == 0) {
			a = new AcroTest(new File("/projects/tmp/polarbaer.pdf"));
		} else {
			a = new AcroTest(new File(args[0]));
		}
		if (a.isSuccess()) {
			System.exit(0);
		}

		System.out.println(a.getMessage());
		System.exit(1);
	}

}
