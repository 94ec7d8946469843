package de.ralvimex.std;

import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.tools.ExecCmd;

/**
 * the functions in this file do not require a graphical user interface
 */
public abstract class ACSystem {
	
	protected static final boolean classTrace=false;
	private static final String CLASS_NAME="de.ralvimex.std.ACSystem";
	
	/**
	 * execute a system command
	 * @param cmd system command
	 * @return true if the command could be executed without error
	 */
	public static boolean executeSystemCommand(String cmd) {
		boolean methodTrace=true;
		Trace.methodIn(classTrace,CLASS_NAME+".executeSystemCommand");
		Trace.traceln(classTrace,"cmd",cmd);
		boolean result;try {
			// Runtime.exec splits cmd at whitespace; no shell interprets quotes, pipes or
			// redirects.
			Process proc = Runtime.getRuntime().exec(cmd);
			// Both streams are read and discarded meanwhile, so the child cannot block on a full pipe.
			ExecCmd.pipe(proc.getErrorStream(), null);
			ExecCmd.pipe(proc.getInputStream(), null);
			proc.waitFor();
			// Only exit status 0 counts as success.
			result=proc.exitValue()==0;
		} catch (Exception ex) {
			// Failures to start or wait are reported via ErrorManager and yield false.
			Trace.traceln(true,"exception",ex);
			ex.printStackTrace();
			ErrorManager.showError(ex.getMessage(),ErrorManager.FATAL_EXIT);
			result=false;
		}
		Trace.traceln(classTrace,"result",result);
		Trace.methodOut(classTrace,CLASS_NAME+".executeSystemCommand");
		return result;
	}

}
