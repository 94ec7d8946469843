package de.ralvimex.std.error;

import de.ralvimex.std.ArtCom;

import java.awt.Toolkit;
import java.io.PrintStream;

/**
 * Writes errors to a print stream.
 */
public class PrintStreamDisplayDevice implements ErrorDisplayDevice
{

 private static final String rcsID = "$Id: PrintStreamDisplayDevice.java,v 1.8 2008-09-09 14:10:49 usr3 Exp $";

/* instance variables */
  protected PrintStream out_m =null;

/* constructors */
  /**
   *  Construct Handler using System.err
   */
  public PrintStreamDisplayDevice()
  {
    out_m = System.err;
  }

  /**
   *  Construct Handler using given PrintStream.
   */
  public PrintStreamDisplayDevice(PrintStream out)
  {
    // this() sets System.err first, so a null stream falls back to it.
    this();
    if (out != null)
      out_m=out;
  }

/* public methods */
  ///////////////////////////////////////////////////////////
  //
  // ErrorDisplayDevice implementation
  //
  ///////////////////////////////////////////////////////////

  /**
   * Show a warning to the user.
   * This method has to be thread save!
   * @param header the not localized message, header string
   * @param message the not localized message to be displayed
   * @param stackTrace the platform independend stack trace to the exception.
   */
  @Override
  public void showWarning(String header, String message, String stackTrace)
  {
    show(header,message,stackTrace);
  }

  /**
   * Show an error to the user.
   * This method has to be thread save!
   * @param header the not localized header string of the message
   * @param message the not localized message to be displayed
   * @param stackTrace the platform independend stack trace to the exception.
   */
  @Override
  public void showError(String header, String message, String stackTrace)
  {
    show(header,message,stackTrace);
  }

  /**
   * Show a fatal exception to the user.
   * This method has to be thread save!
   * @param header the not localized header string of the message
   * @param message the not localized message to be displayed
   * @param stackTrace the platform independend stack trace to the exception.
   */
  @Override
  public void showFatal(String header, String message, String stackTrace)
  {
    show(header,message,stackTrace);
  }
  
  /**
   * Prints an ignorable warning like a normal warning.
   * This method has to be thread save!
   * @param header the not localized header string of the message
   * @param message the not localized message to be displayed
   * @param stackTrace the platform independend stack trace to the exception.
   */
  @Override
  public void showIgnorableWarning(String header, String message, String stackTrace)
  {
    // No ignore list here: ignorable warnings are printed every time.
    showWarning(header,message,stackTrace);
	}
	
/* protected methods */
  protected void show(String header, // the not localized title
                      String message, // the not localized message to be displayed
                      String stackTrace
  ) {
	  // write to the configured stream

	  out_m.println("---------- " + header + " ----------");
	  out_m.println(message);
	  out_m.println("");
	  // No flush here; when output appears depends on the stream given.
	  out_m.println(stackTrace);
	  
	  try {
	  	// Beeps only with a GUI; an AWT Error is swallowed because the message has already been
	  	// printed.
	  	if ( ArtCom.hasGUI() ) {
			  Toolkit.getDefaultToolkit().beep();
			}
	  }
	  catch( java.lang.Error e ) {
	  	// something is wrong with AWT, beep not possible
	  }
  }

}
