package de.ralvimex.std.error;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.io.ACFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Date;

/**
 * Writes errors to a log file.
 */

public class LogFileDisplayDevice implements ErrorDisplayDevice
{

 private static final String rcsID = "$Id: LogFileDisplayDevice.java,v 1.15 2008-12-18 15:54:32 usr3 Exp $";

 
 /* static variables */
   private static final String LINE = "------------------------------------------------------------";
   /**
    * 1,024,000 bytes.
    */
   private static final long MAXFILELNG = 1000*1024;    // default maximum file length
   
 /* instance variables */
   protected long maxLength;                            // maximum file length
   protected String fileName;                           // filename for logging
   /**
    * Held open between writes and closed while show appends. If opening fails in the constructor
    * it stays null, and each show then writes nothing and reports to stderr.
    */
   protected RandomAccessFile fileDescriptorPlaceholder;

/* constructors */
  /**
   * @param filename name (and path) of the log file
   */
  public LogFileDisplayDevice(String filename)
  {
    fileName = filename;
    maxLength = MAXFILELNG;
    
    try {
      // Mode "rw" creates the file if it is missing, so chmod has a file to act on.
      fileDescriptorPlaceholder = new RandomAccessFile(fileName,"rw");

      // make the log file readable and writable for everyone
      ACFile.chmod(fileName,"666",true);
    }
    catch (Exception e)
    {
      System.err.println ("Configuration Error: Can not log to " + fileName + ": " + e.getMessage());
    }
  }

/* public methods */

  /**
   * Sets the maximum length of the log file in bytes.
   */
  public void setMaxLength(long length)
  {
    maxLength = length;
  }

  /**
   * Returns the maximum file Size in Bytes.
   */
  public long getMaxLength()
  {
    return maxLength;
  }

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
   * Logs an ignorable warning like a normal warning.
   * This method has to be thread save!
   * @param header the not localized header string of the message
   * @param message the not localized message to be displayed
   * @param stackTrace the platform independend stack trace to the exception.
   */
  @Override
  public void showIgnorableWarning(String header, String message, String stackTrace)
  {
    showWarning(header,message,stackTrace);
	}

/* protected methods */

  /**
   * Appends the message with a timestamp, the stack trace and build
   * information to the log file, shrinking the file first if it is too big.
   */
  protected synchronized void show(String header, // the not localized title
                      String message, // the not localized message to be displayed
                      String stackTrace
  ) {
      // The size is checked before appending, so the file can grow past the limit by one entry.
      if( isFileTooBig() )
        resizeFile();

      try {
        // release the placeholder handle while appending
        fileDescriptorPlaceholder.close();
  	    // Opened in append mode, so earlier entries are kept.
  	    PrintWriter out = new PrintWriter(new FileOutputStream(fileName,true));

        out.println(LINE);
        out.println("### " + getTimeStamp() + "");
        out.println("* " + header + " *");
        out.println(message);
        out.println(stackTrace);
        if( parameterInfo != null ) {
					out.println( "ParameterInfo:" );
					out.println( parameterInfo );
				}
        out.println( "BuildVersion: " + ArtCom.getPackageVersion() );
        out.println( "BuildDate: " + ArtCom.getBuildDate() );
        out.flush();
        out.close();

        fileDescriptorPlaceholder = new RandomAccessFile(fileName,"rw");
      }
      catch (Exception x) {
        System.err.println ("Configuration Error: Can not log to " + fileName + ": " + x.getMessage());
      }
  }

  /**
   * Returns the current time and date as given by Date.toString().
   */
  protected String getTimeStamp()
  {
    return new Date().toString();
  }


  /**
   * Returnes true if the filesize is bigger then maximum length.
   */
  protected boolean isFileTooBig()
  {
    File file = new File(fileName);
    // A missing file has length 0 and is never too big; a limit of 0 or less makes every call
    // shrink the file.
    return ( file.length() >= maxLength);
  }


  /**
   * Shrink the file by keeping only its second half.
   */
  protected void resizeFile()
  {
    try {

      final int MAXLNG = 4096;
  	  byte [] buffer = new byte [MAXLNG];
  	  int count = 0;

      File logFile    = new File(fileName);
      File tempFile   = new File(fileName+".tmp");

      RandomAccessFile fin  = new RandomAccessFile(logFile, "r");
      FileOutputStream fout = new FileOutputStream(tempFile);

      // Keeps the second half by byte count, so the first kept entry usually starts mid-line.
      // Example: a 1,024,000 byte file keeps its last 512,000 bytes.
      fin.seek(logFile.length()/2);

      while ((count = fin.read(buffer)) != -1)
        fout.write(buffer,0,count);

      fout.flush();
      fout.close();
      fin.close();

      // The old file is deleted first, because File.renameTo may fail on some platforms when the
      // target exists.
      logFile.delete();

      boolean rename = tempFile.renameTo(logFile);

      // fall back if the plain rename failed
      if( !rename )
        ACFile.renameTo(tempFile, logFile);

    }
    catch (Exception x) {
      System.err.println ("Configuration Error: Can not log to " + fileName + ": " + x.getMessage());
    }
  }

   private String parameterInfo = null;

  public void setParameterInfo( String parameterInfo ) {
      this.parameterInfo = parameterInfo;
  }

  public String getParameterInfo() {
      return this.parameterInfo;
  }

  /**
   * Closes the placeholder file.
   */
  @Override
  protected void finalize() throws IOException {
      fileDescriptorPlaceholder.close();
  }
  /**
   * Logs a warning and then a fatal error after exhausting file handles.
   */
  public static void main( String[] args )
  {
  	ErrorManager.removeAllErrorDisplayDevices();
  	ErrorManager.addErrorDisplayDevice( new LogFileDisplayDevice("/nixda/LogFileDisplayDevice.log") );
  	ErrorManager.showError( "nixda", ErrorManager.WARNING );
  	
  	ErrorManager.addErrorDisplayDevice( new LogFileDisplayDevice("/projects/tmp/LogFileDisplayDevice.log") );
  	int i = 0;
  	try {
	  	// Opens files until it fails; Throwable also catches Errors, and FATAL_EXIT then ends the
	  	// process.
	  	while(true) {
	  		i++;
	  		new RandomAccessFile( "file"+i+".txt", "rw" );
	  		System.err.println( "file"+i+".txt" );
	  	}
  	}
  	catch( Throwable t ) {
  		ErrorManager.showError( "Peng", ErrorManager.FATAL_EXIT, t );
  	}
  }


}
