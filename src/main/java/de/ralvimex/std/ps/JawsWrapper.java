package de.ralvimex.std.ps;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.io.Filename;
import de.ralvimex.tools.ExecCmd;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Builds and runs the JawsWrapper command line for the Jaws PS interpreter
 */
public class JawsWrapper implements IACConstants {
	/**
	 * RCS identifier (do not modify)
 */
	private static String rcsID =
		"$Id: JawsWrapper.java,v 1.6 2010-01-29 15:49:53 dev Exp $";

	/**
	 * Jaws name (do not modify)
 */
	private static final String JAWS = "Jaws";

	/**
	 * JawsWrapper name (do not modify)
 */
	private static final String WRAPPER = "Jawswrapper";

	/**
	 * Jaws default path (do not modify)
 */
	private static final String JAWSPATH = ArtCom.getBitslibPath() + "bin" + FSEP + JAWS;

	/**
	 * JawsWrapper default path (do not modify)
 */
	private static final String WRAPPERPATH =
		ArtCom.getBitslibPath() + "bin" + FSEP + WRAPPER;

	/**
	 * default TCP port (do not modify)
 */
	private static final int DEFAULT_PORT = 5042;

	/**
	 * JawsWrapper calls jaws directly if no call type is specified (do not modify)
 */
	public static final int CALLBYCMD = 0; // default

	/**
	 * JawsWrapper calls jaws via RSH if call type CALLBYRSH is specified (do not modify)
 */
	public static final int CALLBYRSH = 2;

	/**
	 * JawsWrapper calls jaws via TCP if call type CALLBYTCP is specified (do not modify)
 */
	public static final int CALLBYTCP = 1;

	/**
	 * the path to the Jaws PS interpreter (do not modify)
 */
	private String jawsPath_m = JAWSPATH; // default jaws

	/**
	 * the path to the JawsWrapper (do not modify)
 */
	private String wrapperPath_m = WRAPPERPATH; // default jawsWrapper

	/**
	 * JawsWrapper proof mode - default: NO PROOF
	 */
	private boolean proof_m = false;

	/**
	 * JawsWrapper debug level (do not modify. ONLY FOR ADVANCED DEBUG PURPOSES!)
 */
	private int level_m = 0; // default: no debug output

	/**
	 * JawsWrapper Locale, transmitted to Jaws.
 */
	private Locale locale_m = ArtCom.getLocale();

	/**
	 * hostname used if CALLBYRSH or CALLBYTCP is specified
 */
	private String hostname_m = "localhost";

	/**
	 * port used by jawswrapper to determine where to connect via TCP. The default is DEFAULT_PORT.
 */
	private int port_m = DEFAULT_PORT;

	/**
	 * JawsWrapper Calltype. Call type may be CALLBYCMD, CALLBYRSH and CALLBYTCP
 */
	private int callType_m = CALLBYCMD;

	/**
	 * JawsWrapper parameter dictionary
 */
	private JawsParameterDictionary dict_m;

	/**
	 * JawsWrapper outputparser
 */
	private JawsWrapperOutputParser jwop_m;

	/**
	 * Initializes the JawsWrapper by using the default JawsWrapper and default Jaws paths 
 */
	public JawsWrapper() {
		// Every constructor ends in the three-argument one, which also installs a new default
		// output parser.
		this(WRAPPERPATH, JAWSPATH);
	}

	/**
	 * Initializes the JawsWrapper object by using explicite JawsWrapper and Jaws paths
	 * 
	 * @param wrapper JawsWrapper path
	 * @param jaws Jaws path
 */
	public JawsWrapper(String wrapper, String jaws) {
		// Each instance gets its own empty dictionary, so parameters are never shared between
		// wrappers.
		this(wrapper, jaws, new JawsParameterDictionary());
	}

	/**
	 * Initializes the JawsWrapper object by using explicite JawsWrapper and Jaws paths
	 * 
	 * @param wrapper JawsWrapper path
	 * @param jaws Jaws path
	 * @param dict parameter dictionary
 */
	public JawsWrapper(String wrapper, String jaws, JawsParameterDictionary dict) {
		setWrapper(wrapper);
		setJaws(jaws);

		setParameterDictionary(dict);
		// This always installs a plain JawsWrapperOutputParser; a proof-mode parser has to be set
		// after construction.
		setOutputParser(new JawsWrapperOutputParser());
	}

	/**
	 * Sets the Jaws PS interpreter to use
	 * 
	 * @param path Jaws path
 */
	public void setJaws(String path) {
		jawsPath_m = path;
	}

	/**
	 * Gets the Jaws PS interpreter
	 * 
	 * @return Jaws path
 */
	public String getJaws() {
		return jawsPath_m;
	}

	/**
	 * Sets the JawsWrapper to use
	 * 
	 * @param path JawsWrapper path
 */
	public void setWrapper(String path) {
		wrapperPath_m = path;
	}

	/**
	 * Gets the JawsWrapper
	 * 
	 * @return JawsWrapper path
 */
	public String getWrapper() {
		return wrapperPath_m;
	}

	/**
	 * Set proof mode
	 * 
	 * @param proof Is proof mode on?
	 *                 <li>true - proof mode on
	 *                 <li>false - proof mode off
 */
	public void setProofMode(boolean proof) {
		proof_m = proof;
	}

	/**
	 * Is proof mode on?
	 * 
	 * @return Proof mode state
 */
	public boolean isProofMode() {
		return proof_m;
	}

	/**
	 * Sets the current Locale. Default Locale is the one returned by ArtCom.getLocale().
	 * 
	 * @param locale Locale 
 */
	public void setLocale(Locale locale) {
		locale_m = locale;
	}

	/**
	 * Gets the current Locale
 */
	public Locale getLocale() {
		return locale_m;
	}

	/**
	 * Sets the debug level; negative values are treated as 0 (no debug output)
 */
	public void setDebugLevel(int level) {
		// Clamping means, for example, -3 becomes 0, and getOptions then emits no -debug flag.
		level_m = Math.max(0, level);
	}

	/** 
	 * Gets the debug level
	 * 
	 * @return The debug level
	 * 
	 * @see ::setDebugLevel(int)
	 */
	public int getDebugLevel() {
		return level_m;
	}

	/**
	 * Sets the call type; unknown types fall back to CALLBYCMD
	 * 
	 * @param type Call type (CALLBYCMD, CALLBYTCP, CALLBYRSH)
	 * 
	 * @see ::getHostname()
 */
	public void setCallType(int type) {
		// Unknown values such as 7 are not rejected; they silently become CALLBYCMD.
		if (!(type == CALLBYRSH || type == CALLBYTCP || type == CALLBYCMD)) {
			type = CALLBYCMD;
		}

		callType_m = type;
	}

	/**
	 * Gets the call type
	 * 
	 * @return Call type
	 * 
	 * @see ::setCallType(int)
 */
	public int getCallType() {
		return callType_m;
	}

	/**
	 * Sets the hostname
	 * 
	 * @param hostname The hostname
	 * 
	 * @see ::getHostname()
 */
	public void setHostname(String hostname) {
		hostname_m = hostname;
	}

	/**
	 * Gets the hostname
	 * 
	 * @return The hostname<br>
	 * 
	 * @see ::setHostname(String)
	 */
	public String getHostname() {
		return hostname_m;
	}

	/**
	 * Sets the TCP port to connect to
	 * 
	 * @param no The port no. Only used if call type CALLBYTCP is specified. 
 */
	public void setPort(int no) {
		port_m = no;
	}

	/**
	 * Gets the TCP port 
	 * 
	 * @return The port currently used. Only used if call type CALLBYTCP is specified.  
 */
	public int getPort() {
		return port_m;
	}

	/**
	 * Sets the JawsWrapper parameter dictionary
	 * 
	 * @param dict The parameter dictionary
	 * 
	 * @see ::getParameterDictionary()
 */
	public void setParameterDictionary(JawsParameterDictionary dict) {
		dict_m = dict;
	}

	/**
	 * Gets the JawsWrapper parameter dictionary
	 * 
	 * @return The parameter dictionary
	 * 
	 * @see ::setParameterDictionary(JawsParameterDictionary)
	 */
	public JawsParameterDictionary getParameterDictionary() {
		return dict_m;
	}

	/**
	 * Sets the JawsWrapper outputparser
	 * 
	 * @param jwop The JawsWrapper outputparser
	 */
	public void setOutputParser(JawsWrapperOutputParser jwop) {
		jwop_m = jwop;
	}

	/**
	 * Gets the JawsWrapper outputparser
	 * 
	 * @return The JawsWrapper outputparser
	 */
	public JawsWrapperOutputParser getOutputParser() {
		return jwop_m;
	}

	/**
	 * Compiles the JawsWrapper command line string
	 * 
	 * @return The command line string 
	 */
	public String toString() {
		// The result is the wrapper path, then the options, then the dictionary text. Because
		// getOptions ends with -ps, the dictionary always follows the -ps flag.
		return getWrapper() + " " + String.join(" ", getOptions()) + " "
		+ getParameterDictionary().toString();
	}

	/**
	 * Runs the JawsWrapper with the current settings
	 *
	 * @return The exit value of the JawsWrapper process
	 * 
	 * @see  ::toString()
	 */
	public int execute() throws IOException {
		// The instance's parser may be null, in which case the process output is not parsed at
		// all. Each path and the dictionary text stay one argument, spaces and all.
		List<String> cmd = new ArrayList<>();
		cmd.add(getWrapper());
		cmd.addAll(getOptions());
		cmd.add(getParameterDictionary().toString());
		return execute(cmd.toArray(new String[0]), getOutputParser());
	}

	/**
	 * Runs the given JawsWrapper command
	 *
	 * @param cmd A JawsWrapper command, one argument each
	 * @param jwop An outputparser object (JawsWrapperOutputParser)
	 * 
	 * @return The exit value of the JawsWrapper process
	 * 
	 * @see  ::JawsWrapperOutputParser
	 */
	protected static int execute(String[] cmd, JawsWrapperOutputParser jwop)
	throws IOException {
		int result = 0;
		Process process = null;
		Runtime rt = Runtime.getRuntime();
		BufferedInputStream is = null, es = null;

		try {
			System.out.println("JawsWrapper.execute: "+String.join(" ", cmd));
			process = rt.exec(cmd);

			if (jwop != null) {
				// Standard output is handed to the parser first, then standard error, and both
				// before waiting for the process. Standard error is gathered meanwhile, so a
				// process that fills its error pipe cannot stall.
				final ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
				Thread errThread = ExecCmd.pipe(process.getErrorStream(), errBytes);
				jwop.parseInputStream(new BufferedInputStream(process.getInputStream()));
				try {
					errThread.join();
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					throw new IOException(ie.getMessage());
				}
				jwop.parseErrorStream(new ByteArrayInputStream(errBytes.toByteArray()));
			}
			
			try {
				// The process exit value becomes the return value; a nonzero exit is not turned
				// into an exception.
				result = process.waitFor();
			} catch (InterruptedException ie) {
				// The interrupt flag is restored before the interruption is reported as an
				// IOException, so callers can still detect it.
				Thread.currentThread().interrupt();
				throw new IOException(ie.getMessage());
			}
		}
		catch (IOException e) {
			// This runs only if a process was started. Its standard output is then passed to the
			// parser's error-stream handler.
			if (jwop != null && process != null) {
				jwop.parseErrorStream(process.getInputStream());
			}

			// Only the message is carried over into the new exception.
			throw new IOException(e.getMessage());
		}

		return result;
	}

	/**
	 * Compiles the JawsWrapper options part of the command line
	 *
	 * @return The options, one argument each
	 */
	protected List<String> getOptions() {
		List<String> options = new ArrayList<>();

		if (isProofMode()) {
			options.add("-proof");
		}

		// A level of 0, the clamped minimum, leaves out the -debug flag.
		if (getDebugLevel() > 0) {
			options.addAll(Arrays.asList("-debug", String.valueOf(getDebugLevel())));
		}

		try {
			// getISO3Language throws MissingResourceException when the locale has no three-letter
			// code. The -l option is then dropped and the command is still built.
			options.addAll(Arrays.asList("-l", getLocale().getISO3Language()));
		} catch (MissingResourceException e) {       
			System.err.println("MissingResourceException: " + e.getMessage());
			System.err.println("MissingResourceException: " + getLocale());
		} 

		// Exactly one transport flag is emitted. RSH and CMD also pass the Jaws path; TCP passes
		// only the host.
		if (callType_m == CALLBYRSH) {
			options.addAll(Arrays.asList("-rsh", getHostname(), getJaws()));
		} else if (callType_m == CALLBYTCP) {
			options.addAll(Arrays.asList("-tcp", getHostname()));

			// The default port 5042 produces no flag, while port 6000 adds -port 6000.
			if (getPort() != DEFAULT_PORT) {
				options.addAll(Arrays.asList("-port", String.valueOf(getPort())));
			}
		} else {
			options.addAll(Arrays.asList("-cmd", getJaws()));
		}

		// -ps must come last, because the dictionary follows it.
		options.add("-ps");
		return options;
	}

	/**
	 * The main method
	 *
	 * @param args PS file name
	 */
	public static void main(String args[]) {
		// A missing argument exits with status 1.
		if (args.length == 0) {
			System.err.println("usage: JawsWrapper <ps-file>");
			System.exit(1);
		}

		try {
			// The argument is split into directory and file name, which are passed as InputPath
			// and InputFile.
			String path = Filename.getPath(args[0]);
			String file = Filename.getName(args[0]);

			JawsParameterDictionary dict = new JawsParameterDictionary();
			PSArray array = new PSArray();
			// HWResolution is sent as a two-element array of reals, 30 by 30.
			array.add(new PSReal(30.0));
			array.add(new PSReal(30.0));
			dict.put("HWResolution", array);
			dict.put("InputPath", new PSString(path));
			dict.put("InputFile", new PSString(file));

			JawsWrapper jw = new JawsWrapper();
			jw.setParameterDictionary(dict);
			// The exit value is ignored here.
			jw.execute();
		} catch (Exception e) {
			// Failures are only printed, so main still ends normally after an error.
			System.err.println("Error: " + e.getMessage());
		}
	}
}
