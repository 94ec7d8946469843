package de.ralvimex.std.error;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.io.CaptureTargetString;
import de.ralvimex.std.pdf.PDFIOException;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.BreakIterator;
import java.util.Locale;
import java.util.Vector;

/** 
 * A global error and exception manager.
 */
public class ErrorManager
{
	/**
	 * Types are only compared for equality. FATAL_EXIT and FATAL_NOEXIT differ only in whether the
	 * process exits afterwards.
	 */
	public static final int WARNING             = 10;
	public static final int IGNORABLEWARNING	 = 15;
	public static final int ERROR               = 20;
	public static final int FATAL_NOEXIT			 = 40;
	public static final int FATAL_EXIT          = 30;

	/**
	 * Devices are called in the order they were added.
	 */
	protected static Vector vecErrorDisplayDevice_m = new Vector();
	protected static MessageCatalogue msgCat_m = new MessageCatalogue( "std.error", "ErrorManager" );
	
	/**
	 * The maximum line length in characters used for wrapping messages.
	 */
	protected static int wrapMargin_m = 78;
	
	protected static final String LSEP = System.getProperty( "line.separator" );
	protected static final String ERROR_TITLE = "Error";
	protected static final String FATAL_TITLE = "Fatal Error";
	protected static final String WARNING_TITLE = "Warning";
	protected static final String FATAL_TEXT = "*** A fatal error occured. ***\n*** Please inform Examplesoft of the following message: ***";
	protected static final String TERMINATE_TEXT = "*** The program will be terminated ***";
	
	// Exit-Code
	private static boolean exitCodeSet = false;
	private static int exitCode = 0;

	// indicates, whether the system should exit after an error occured
	private static boolean exitOnError = false;
	
	// indicates, whether ErrorManager is used by testsuite
	private static boolean testSuite = false;

	public static void setExitCode(int code) {
		exitCode = code;
		exitCodeSet = true;
	}

	public static int getExitCode() {
		return exitCode;
	}

	public static boolean exitCodeNotSet() {
		return !exitCodeSet;
	}

	/**
	 * The first exit code wins: a code already set through setExitCode is kept and the argument
	 * ignored.
	 */
	public static void setExitCodeAndExit(int code) {
		if(!exitCodeSet) {
			exitCode = code;
			exitCodeSet = true;
		}
		System.exit(exitCode);
	}
	
	public static boolean isTestSuite() {
		return testSuite;
	}
	
	public static void setTestSuite(boolean pTestSuite) {
		testSuite = pTestSuite;
	}
  
  /**
   * Register a special ErrorDisplayDevice as default handler for
   * displaying errors.
   * <UL>
   * <LI> Default handler is of type DialogDisplayDevice. <br>
   * <LI> You can also register more than one device, they will be
   * called in sequence
   * </UL>
   */
  static 
  {
    // Registered when the class loads, so errors open a dialog unless the devices are replaced
    // before the first error.
    vecErrorDisplayDevice_m.addElement(new DialogDisplayDevice());
  }

  private ErrorManager()
  { }

  /**
   * Show a program specific error to the user.
   * @param msg string containing the not localized message
   * @param typ type of the error, allowed are WARNING, ERROR, FATAL and IGNORABLEWARNING
   */
  public static void showError(String msg, int typ )
  {
  	showError_m( msg , typ, null );
  }


  /**
   * Show any exception to the user.
   * @param msg 		string containing the message to be displayed
   * @param typ			type of the error, allowed are WARNING, ERROR, FATAL and IGNORABLEWARNING
   * @param exception	to be displayed
   */
  public static void showError(String msg, int typ, Throwable exception )
  {
  	showError_m( msg, typ, exception );
  }
  

  /**
   * Show any exception to the user an exit.
   * The exception is of type ACExceptionI18N.
   * The message is looked up in the message catalogue
   * of the ACException class.
   *
   * @param keyword		The keyword of the message in the calling classes message catalogue.
   */
  public static void showFatalI18NError( String keyword ) {

  	// The key is looked up in the catalogue of ACExceptionI18N itself, because getClass() here is
  	// ACExceptionI18N.
  	ACExceptionI18N i18nException = new ACExceptionI18N( keyword );
  	// FATAL_EXIT: this call returns only inside the test suite, and then by throwing.
  	ErrorManager.showError( 
  		i18nException.getMessage(), 
  		FATAL_EXIT, i18nException 
  	);
  }
  
  /**
   * Add a certain ErrorDisplayDevice.
   * @param device to be registered
   */
  public static void addErrorDisplayDevice(ErrorDisplayDevice device)
  {
    if( device == null )
    {
      throw new IllegalArgumentException("ErrorManager.addErrorDisplayDevice");
    }
    
    vecErrorDisplayDevice_m.addElement(device);
  }
  
  /**
   * Remove a certain ErrorDisplayDevice.
   * @param device to be removed
   */
  public static void removeErrorDisplayDevice(ErrorDisplayDevice device)
  {
    if( device == null )
    {
      throw new IllegalArgumentException("ErrorManager.removeErrorDisplayDevice");
    }
    
    vecErrorDisplayDevice_m.removeElement(device);
  }

  /**
   * Remove all ErrorDisplayDevices.
   */
  public static void removeAllErrorDisplayDevices()
  {
    vecErrorDisplayDevice_m.removeAllElements();
  }
  
  /**
   * Retrieve all ErrorDisplayDevices.
   * <p>
   * All installed devices will be in the order like the have been added.
   * 
   * @return array with all display devices in order of their appearance. 
   */
  public static ErrorDisplayDevice[] getErrorDisplayDevices() {
    int i;
    ErrorDisplayDevice[] ed = new ErrorDisplayDevice[vecErrorDisplayDevice_m.size()];
    
    for(i=0;i<ed.length;i++) {
      ed[i] = (ErrorDisplayDevice)vecErrorDisplayDevice_m.elementAt(i);
    }
    return ed;
  }
  
  /**
   * Get a string buffer containing the stacktrace. This avoids to use
   * any platform dependend line terminators and stacktrace contents.
   * <p>
   * Uses CaptureTargetString as internal output stream.
   */
  public static String getStackTrace(Throwable e) {
    CaptureTargetString cts = new CaptureTargetString();
    // Autoflush is on, so each line printed by printStackTrace reaches the capture target before
    // toString reads it.
    PrintWriter pw = new PrintWriter(cts,true);
    e.printStackTrace(pw);
    return cts.toString();
  }

	public static void setWrapMargin(int pos) {
		wrapMargin_m = pos;
	}
	
	public static int getWrapMargin() {
		return wrapMargin_m;
	}

	protected static void showError_m(String msg, int typ, Throwable exception) {
		String message = msg;
		String title = null;
		String text  = null;
		String stackTrace = null;
		
		int errorTyp = typ;
		
		if(message == null)
		{
			message = "";
		}
			
		if(exception != null)
		{
			stackTrace = getStackTrace(exception);
		}
		else
		{
			// With no exception given, one is thrown and caught only to capture the current call
			// stack, so the trace shows where showError was called from.
			try
			{
				throw new Exception();
			}
			catch(Exception e)
			{
				stackTrace = getStackTrace(e);
			}
		}
			
			// Append the exception string, which may contain 
			// platform specific inforamtion.
			
		if(exception instanceof Error)
		{
			// Errors get their toString appended; a PDFIOException adds the text of its wrapped
			// IOException instead, if there is one.
			message += " (" + exception.toString() + ')';
		}
		else
		if(exception instanceof PDFIOException)
		{
			IOException ioe = ((PDFIOException)exception).getIOException();
			if(ioe != null)
			{
				message += " (" + ioe.toString() + ')';
			}
		}
		
		// Plain warnings without an exception drop the trace, so dialogs show no trace button;
		// ignorable warnings keep the captured trace.
		if( errorTyp == WARNING && exception == null )
		{
			stackTrace = "";
		}

			// Set a default title, in case there is no (NLS) string
		
		if(errorTyp == WARNING)
		{
			title = getText( "TitleWarning", WARNING_TITLE );
		}
		else if( errorTyp == FATAL_EXIT || errorTyp == FATAL_NOEXIT )
		{
			text  = getText( "TextFatalError", FATAL_TEXT );
			// Fatal layout: banner, separator, message, separator, and for FATAL_EXIT the
			// termination line.
			message = text + LSEP + message + LSEP;
			if( errorTyp == FATAL_EXIT ) {
				text = getText( "TextFatalErrorAbort", TERMINATE_TEXT );
				message += text;
			}
			title = getText( "TitleFatalError", FATAL_TITLE );
		} else {
			title = getText( "TitleError", ERROR_TITLE );
		}
  
		// Perform line wrapping if wrap margin has been set
		if ( wrapMargin_m > 0 ) {
			message = formatLines( message, wrapMargin_m, ArtCom.getLocale() );
		}

		// Show the error components
		
		if ( title == null )
		{
			showMessage( FATAL_TITLE, "ErrorManager: title is null"  , stackTrace );
		}
		else if( message == null )
		{
			showMessage( FATAL_TITLE, "ErrorManager: message is null", stackTrace );
		}
		else 
		{
			// Dispatch the error with all ErrorDisplayDevice objects
			
			display(title,message,errorTyp,stackTrace);
			
			// If no display device is registered, fall back to stderr.
			if ( vecErrorDisplayDevice_m.size() == 0 ) {
				showMessage( title, message, stackTrace );
			}
		}	
		
		// FATAL_EXIT always ends the process; ERROR and FATAL_NOEXIT do only when exitOnError is
		// set; warnings never do. The exit code is 1 unless one was set earlier.
		if ( errorTyp == FATAL_EXIT 
			|| (
				isExitOnError() 
				&&( errorTyp == ERROR || errorTyp == FATAL_NOEXIT ) 
			)
		) {
			// inside the test suite the process must not exit
			if (testSuite) {
				// The devices have already been called at this point, so tests still see the
				// output before the exception.
				throw new RuntimeException("Exit from ErrorManager avoided in Testsuite");
			} else {
				setExitCodeAndExit(1);
			}
		}
	}

	/**
	 * If the catalogue throws, the failure goes to stderr and to every device, and the process
	 * exits even inside the test suite.
	 */
	private static String getText( String key, String defMsg ) {
		String msg = defMsg;
		
		try {
			msg = msgCat_m.getMessage( key, defMsg );
		} catch ( RuntimeException re ) {
			final String t = "********** Fatal Error **********";
			final String m = "Cannot load the message catalogue of the error manager.";
			String st = getStackTrace( re );
			showMessage( t, m, st );
			display( t, m, FATAL_EXIT, st );
			setExitCodeAndExit(1);
		}
		
		return msg;
	}
	
	/**
	 * Create a new String where line terminators are inserted after maxLength.
	 * The Break Iterator will not split words and cause inproper line wrapping.
	 * Once a line terminator has been found on input stream, the line is 
	 * considered to end there - the counter is reset.
	 */
	protected static String formatLines( String text, int maxLength, Locale locale ) {
		// Example, maxLength 10, "aaaa bbbb cccc": "aaaa " sums to 5; "bbbb " reaches 10, so a
		// separator goes before it and the count restarts at 5; "cccc" makes 9. Result: "aaaa ",
		// separator, "bbbb cccc". A single word is never split, even when it is longer than
		// maxLength.
		BreakIterator boundary = BreakIterator.getLineInstance( locale );
		boundary.setText( text );
		int start = boundary.first();
		int end   = boundary.next();
		int lineLength = 0;
		String newStr = "";
		while ( end != BreakIterator.DONE ) {
 			String word = text.substring( start, end );
			lineLength += word.length();
			if ( lineLength >= maxLength ) {
				newStr += LSEP;
				lineLength = word.length();
			} else 
			if ( word.endsWith( LSEP ) ) {
				lineLength = 0;
			}
			newStr += word;
			start = end;
			end   = boundary.next();
		}
		return newStr;
	}
	
	/**
	 * An exception thrown by a device is not caught here, so devices after it are skipped.
	 */
	protected static void display( final String title, 
	                               final String message, 
	                               final int errorTyp, 
	                               final String stackTrace
  ) {
    int i = 0;
    
		for (i=0 ; i<vecErrorDisplayDevice_m.size(); i++)
		{
      ErrorDisplayDevice dev = (ErrorDisplayDevice)vecErrorDisplayDevice_m.elementAt(i);
      
  		if(dev == null)
  		{
        // report a missing device on stderr instead of failing
        showMessage( FATAL_TITLE, "ErrorDisplayDevice(" + i + ") is null", stackTrace );
  		}
  		else
  		{
			if(errorTyp == WARNING)
			{
	    		dev.showWarning(title,message,stackTrace);
			}
			else if(errorTyp == IGNORABLEWARNING)
			{
	    		dev.showIgnorableWarning(title,message,stackTrace);
			}
			else if(errorTyp == ERROR)
			{
	    		dev.showError(title,message,stackTrace);
			}
			else
			{
	    		// FATAL_EXIT, FATAL_NOEXIT and any unknown type all go to showFatal.
	    		dev.showFatal(title,message,stackTrace);
			}
  		}
		}
	}
	
	protected static void showMessage(String title, String message, String stackTrace)
	{
		// write to stderr
		System.err.println("");		
		System.err.println("---------- " + title + " ----------");		
		System.err.println(message);
		System.err.println("");		
		System.err.println(stackTrace);		
		System.err.flush();		
	}

	public static boolean isExitOnError() {
		return exitOnError;
	}

	public static void setExitOnError(boolean exitOnError) {
		ErrorManager.exitOnError = exitOnError;
	}
}
