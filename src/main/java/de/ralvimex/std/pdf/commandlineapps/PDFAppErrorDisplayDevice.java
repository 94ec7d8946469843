package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorDisplayDevice;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.error.LogFileDisplayDevice;
import de.ralvimex.std.error.PrintStreamDisplayDevice;

/**
 * Error device that shows a very short message on System.err
 * referring to the log file.
 */
public class PDFAppErrorDisplayDevice implements ErrorDisplayDevice {

	private String logfile;
    
    /** @param logfile Name of corresponding log file */
    public PDFAppErrorDisplayDevice(String logfile) {
    	this.logfile = logfile;
    }
        
    /**
     * Show a warning.
     * @param header the heading
     * @param message the message
     * @param stackTrace a string with the stack trace information
     */
    public void showWarning(String header, String message, String stackTrace) {
        message(message);
    }
        
    /**
     * Show an error
     * @param header the heading
     * @param message the message
     * @param stackTrace a string with the stack trace information
     */
    public void showError(String header, String message, String stackTrace) {
        message(message);
    }

    /**
     * Show a fatal error
     * @param header the heading
     * @param message the message
     * @param stackTrace a string with the stack trace information
     */
    public void showFatal(String header, String message, String stackTrace) {
    	message(message);
    }

    /**
     * Show an ignorable warning.
     * @param header the heading
     * @param message the message
     * @param stackTrace a string with the stack trace information
     */
    public void showIgnorableWarning(String header, String message, String stackTrace) {
        message(message);
    }

    /**
     * The header and the stack trace are dropped for every severity, so the details are only in
     * the log file.
     */
    private void message(String msg) {
    	System.err.println(msg);
    	System.err.println("See " + logfile + " for details");
    }
       
    /**
     * Initialize error manager of a command line tool.
     * @param args the command line arguments
     * @param appName the name of the application
     */
    public static void initErrorManager(String[] args, String appName) {
    	// Clears earlier devices so that a repeated call does not register duplicates.
    	ErrorManager.removeAllErrorDisplayDevices();
        String logfile = ArtCom.getBitsdatPath() + appName + ".log";
        LogFileDisplayDevice logger = new LogFileDisplayDevice(logfile);
        // Compose command line arguments
        String parameterInfo = "";
        for (int i=0; i<args.length; i++) {
        	// Each argument is quoted and prefixed by a space, so {"a", "b c"} gives ' "a" "b c"'.
        	// Quotes inside arguments are not escaped.
        	parameterInfo += " \"" + args[i] + "\"";
        }
        logger.setParameterInfo(parameterInfo);
        ErrorManager.addErrorDisplayDevice(logger);
        ErrorDisplayDevice output = new PDFAppErrorDisplayDevice(logfile);
        ErrorManager.addErrorDisplayDevice(output);
        // Any value of the system property, even an empty one, adds a full print stream device.
        if (System.getProperty("artcom.debug") != null) {
        	ErrorManager.addErrorDisplayDevice(new PrintStreamDisplayDevice());
        }
    }
}
