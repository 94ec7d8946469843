package de.ralvimex.rip;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.image.PPMFile;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/***************************************************************************************************
 * This is a base class for all the other rip classes.
 **************************************************************************************************/
public abstract class RipBase {

   static String[] usageText = { "No usage defined!" };

   static int   debug  = 0;
   public static boolean silent = false;

   static boolean jobQueue = false;

   static boolean proofMode = false;
   private static OutputStream proofStream = null;
   static PrintStream   proofPrintStream = null;

   static boolean runAPPE = true;

   private static Thread proofShutdownHook = null;

   protected static String myTmpDir = null;
   
   protected static boolean versionQuestionedLong  = false;
   protected static boolean versionQuestionedShort = false;

   /************************************************************************************************
    * Initialize the proofPrintStream variable.
    ***********************************************************************************************/
   RipBase() {
      // The fields are static but set by each constructor, so the last instance constructed
      // decides the stream. ProofStream is an inner class and needs an instance, which is why it
      // is created here. Only with both proof mode and runAPPE on is each line of proofPrintStream
      // prefixed with 'T'; otherwise it is plain System.out.
      if (proofMode && runAPPE) {
         // In proof mode the output needs to be written using the proof stream.
         proofStream      = new ProofStream();
         proofPrintStream = new PrintStream(proofStream);

         // Add a shutdown hook to make sure that we finish our proof stream properly.
         proofShutdownHook = new ProofShutdownThread();
         // The hook writes the closing E line on any orderly JVM shutdown, including System.exit.
         Runtime.getRuntime().addShutdownHook(proofShutdownHook);
      } else {
         proofStream      = null;
         proofPrintStream = System.out;
      }
   }

   /**
    * Writes "E<exit code>", the protocol's end line, e.g. "E0". -2 marks an exit whose code was
    * never set through ErrorManager.
    */
   static class ProofShutdownThread extends Thread {
      public void run() {
         // A shutdown hook to make sure that we end our proof stream properly.
         int exitCode;
         if (ErrorManager.exitCodeNotSet()) {
            // If the exit code has not been set then we exited abnormally.
            exitCode = -2;
         } else {
            // But if the exit code has been set then we exit normally.
            exitCode = ErrorManager.getExitCode();
         }
         // PrintStream locks itself while writing, so holding its lock keeps the E line and its
         // flush together.
         synchronized (System.out) {
            System.out.println("E"+exitCode);
            System.out.flush();
         }
      }
   }

   /***********************************************************************************************
    * Show a usage message.
    **********************************************************************************************/
   protected static void usage() {
      for (int i = 0 ; i < usageText.length ; i++) {
         System.err.println(usageText[i]);
      }
   }

   /***********************************************************************************************
    * Show an error message and exit.
    * @param text      The error message.
    * @param showUsage If TRUE then show the usage.
    **********************************************************************************************/
   protected static void showErrorAndExit(String text,boolean showUsage) {
      showErrorAndExit(text, showUsage, null);
   }

   /***********************************************************************************************
    * Show an error message and exit.
    * @param text      The error message.
    * @param showUsage If TRUE then show the usage.
    **********************************************************************************************/
   protected static void showErrorAndExit(String text,boolean showUsage, Throwable exception) {
      // Show the usage if requested.
      if (showUsage) usage();

      // In proof mode the output needs to be written using the proof stream.
      if (proofMode) {
         // In proof mode the message also goes out as T lines before ErrorManager handles it.
         proofText(text);
      }

      // Show the error message and exit.
      ErrorManager.showError(text,ErrorManager.FATAL_EXIT, exception);
   }

   /***********************************************************************************************
    * Exit with the given exit code.
    * @param exitcode The exit code.
    **********************************************************************************************/
   public static void exit(int exitcode) {
      ErrorManager.setExitCodeAndExit(exitcode);
   }

   /***********************************************************************************************
    * Evaluate command line options.
    * @param args      Command line options.
    * @return The parameter dictionary.
    **********************************************************************************************/
   protected static String evalCommandLineOptions(String args[]) {

      String parameterDict = null;
      // Set before parsing so that each showErrorAndExit below ends the process. The args[++i]
      // reads after the missing-argument checks rely on that in place of an else branch.
      ErrorManager.setExitOnError(true);

      // Check for the correct number of parameters.
      if (args.length == 0) {
         // With no arguments the usage is shown and the exit code is 0.
         usage();
         System.exit(0);
      }

      // Evaluate all command line options.
      for (int i = 0 ; i < args.length ; i++) {

         String option = args[i];

         // Option '-jq'
         // Enable job queueing.
         if (option.equals("-jq")) {
            jobQueue = true;
         }

         // Option '-debug'
         // Define the debug level.
         else if (option.equals("-debug")) {
            if (i+1 >= args.length)
               showErrorAndExit("Error: Missing debug level after -debug.",true);
            try {
               debug = Integer.parseInt(args[++i]);
               // A negative level is rejected through the same handler as a non-number.
               if (debug < 0) throw new NumberFormatException();
            } catch (NumberFormatException e) {
               showErrorAndExit("Error: The debug level must be a natural number.",true);
            }
         }

         // Option '-proof'
         // Output progress, resolution, etc. info to stdout.
         else if (option.equals("-proof")) {
            proofMode = true;
         }

         // Option '-ps'
         // Post script parameters follow.
         else if (option.equals("-ps")) {
            // -ps consumes all remaining arguments, so options after it are never parsed. They are
            // joined by single spaces into one string, e.g. -ps << /A 1 >> gives "<< /A 1 >>".
            for (int j = i+1 ; j < args.length ; j++) {
               if (parameterDict == null) parameterDict = args[j];
               else parameterDict += ' '+args[j];
            }
            break;
         }

         // Option '-silent'
         // Hide all warning messages written to the console.
         else if (option.equals("-silent")) {
            silent = true;
         }

         // Option '-tmp.  This is used to define a temporary directory.
         else if (option.equals("-tmp")) {
            if (i+1 >= args.length) showErrorAndExit("Error: Missing temporary directory after -tmp.",true);
            myTmpDir = args[++i];
            // The trailing slash lets callers append file names directly.
            if (!myTmpDir.endsWith("/")) myTmpDir += "/";
         }

         // Option '-cmd'
         // The binary pathname that follows is skipped and not used.
         else if (option.equals("-cmd")) {
            if (i+1 >= args.length) showErrorAndExit("Error: Missing binary pathname after -cmd.",true);
            i++;
         }

         else if (option.equals("-v")) {
            versionQuestionedLong = true;
         }

         else if (option.equals("-V")) {
            versionQuestionedShort = true;
         }

         else if (option.equals("-appe38")) {
            APPE.appe38FromCommandLine = true;
         }

         // Option '-?'
         // Print the usage and exit.
         else if (option.equals("-?")) {
            usage();
            System.exit(0);
         }

         // Show an error message and exit on unknown option.
         else
            showErrorAndExit("Error: Unknown option '"+option+"'",true);
      }

      // A parameter dictionary is not required if -v or -V is specified.
      if (    ((parameterDict == null) || (parameterDict.length() < 4))
           && !versionQuestionedLong
           && !versionQuestionedShort) {
         // A dictionary shorter than 4 characters counts as none.
         showErrorAndExit("Error: You didn't specify a parameter dictionary.",true);
      }

      // We don't have a window, so tell all classes that there is no GUI.
      ArtCom.setHasGUI(false);

      return parameterDict;
   }

   /***********************************************************************************************
    * This method generates formatted messages which may be send to the standard out proof stream.
    *
    * We use the RIP protocol to send information from the program in progress mode to the ripserver.
    * This RIP protocol consists of one of the characters 'T', 'I' and 'S' as a "message type
    * specifier", a string for the message itself according to the message as well as an 'E'-Sequence
    * for signalling the end of the RIP.
    *
    * This method writes each line of the message prefixed with the "message type specifier".
    *
    * @param type     Character specifying the type of message.
    * @param message  The message for proofing purposes.
    **********************************************************************************************/
    public static void proofMessage(char type , String message) {

       // Split the message into line.
       String lines[] = message.split("\n");

       if (lines == null) return;
       for (int i = 0 ; i < lines.length ; i++) {
          String line = lines[i];
          // String.split drops trailing empty strings, so a final empty element only occurs for an
          // empty message, which writes nothing. Example: "a\nb\n" gives the lines "Ta" and "Tb".
          if ((i == lines.length-1) && (line.length() == 0)) break;
          System.out.print(type);     // First write the type of the message.
          System.out.println(line);   // then the message.
       }
       System.out.flush();
    }

   /***********************************************************************************************
    * This method generates formatted messages which may be sent to the standard out proof stream.
    * The messages will contain information about the current progress status of a page.
    * @param message The message for proof mode.
    **********************************************************************************************/
    public static void proofStatus(String message) {
       proofMessage('S',message);
    }

   /***********************************************************************************************
    * This method generates formatted messages which may be sent to the standard out proof stream.
    * The messages will be arbitrary texts.
    * @param message The message for proofing purposes.
    **********************************************************************************************/
    public static void proofText(String message) {
       proofMessage('T',message);
    }

   /***********************************************************************************************
    * This method generates formatted messages which may be sent to the standard out proof stream.
    * The messages will be a PostScript dictionary describing the current page.
    *
    * @param infoDict Dictionary to print.
    **********************************************************************************************/
    public static void proofInfoDict(PSDict infoDict) {
       String infoDictString = infoDict.toString();
       // The length also counts the one newline character println adds after the dictionary, e.g.
       // a 10-character dictionary gives "I11".
       System.out.println("I"+(infoDictString.length()+1));
       System.out.println(infoDictString);
       System.out.flush();
    }

   /***********************************************************************************************
    * This method generates formatted messages which may be send to the standard out proof stream.
    * The data of the image in the given PPM file will get transfered to the standard output device.
    * @param filename Name of the PPM file to print.
    * @throws IOException
    **********************************************************************************************/
    public static void proofImage(String filename) throws IOException {

      // Do nothing if there is no filename specified.
      if (filename == null) return;

      // Open the given PPM file.
      PPMFile ppmFile = new PPMFile(filename);

	   // Get the number of channels.
	   // Only 1 ==> B/W 8 Bit or 4 ==> CMYK are supported.
      final int width = ppmFile.getWidth(); // Reads the width from  the appe result to understand the image sie, e.g. 1536              
      final int height = ppmFile.getHeight(); // Reads the heigth from the appe result to understand the image sie, e.g. 1536
       
      final int inChannels = ppmFile.getChannels(); // 4 for CMYK, 1 for gray
	   final int outChannels;
	   if (inChannels == 4) {
         outChannels = 3; // send back "rgb"-color depth  after modification with BLACK-Ink to make the result of preview proof closer to the real printing result
	   } else if (inChannels == 1){
         outChannels = 1;  // Gray
	   } else {
	    // Unsupported formats fail before any output, so no header is written for them.
	    throw new IOException("Internal error: The proof image must be either Gray or CMYK!");
       }
	   
      if (ppmFile.getBitsPerPixel() != 8) throw new IOException("Internal error: The proof image must use 8 bit samples!");

      // Write out the PPM format decriptor.
      System.out.println("P"+width+" "+height+" "+(width*height*outChannels));

      // Get an input stream for the PPM file.
      InputStream is = ppmFile.getPixelData();

      // Do the job.
      int count = 0;
      int inputBytes = width*height*inChannels;
      byte[] buffer  = StreamUtils.getBuffer();
      int position  = 0; // Current position within the buffer.
      byte[] rgbBuffer = null; // Array that hold for CMYK to RGB converted image data.
      // Room for one RGB triple per whole CMYK pixel in the buffer, e.g. 8192 bytes give 6144.
      if (inChannels == 4) rgbBuffer = new byte[((buffer.length+3)/4)*3]; // one intermidiate buffer for channel conversion
	   do {
         // Fill the buffer. Return if the end of the stream is reached..
         int len = is.read(buffer,position,buffer.length-position);
         if (len < 0) break;
         
         if (inChannels == 1) { // 1 channel only "gray"
			// Make sure we never loop more than the number of channels.
			len += position;
			count += len;
			// Data past the image end is dropped; later reads then write nothing.
			if (count > inputBytes) {
			   len   -= count-inputBytes;
			   count = inputBytes;
			}

			// Invert the grey color
			for (int k = 0; k < len ; k++) {
				// Each sample becomes 255 minus itself, e.g. 200 becomes 55.
				buffer[k] = (byte) (255 - (0xff & (int) buffer[k]));
			}

			// Write the buffer out.
			System.out.write(buffer,0,len);

         } else {
			// Only write out a multiple of 4 bytes.
			int pixels = (len+position)/4;
			count += pixels*4;
			if (count > inputBytes) {
			   // count and inputBytes are both multiples of 4 here, so this removes whole pixels.
			   pixels -= (count-inputBytes)/4;
			   count = inputBytes;
			}

			// Invert the C,M,Y,K color, calculate the R,G,B color equivalent
			for (int k = 0; k < pixels ; k++) {
			   int j = 4*k;

			   // After the inversion c, m, y and u are ink amounts. Black is added to each colour
			   // and clipped at 255. Example: bytes 155, 255, 255, 205 give c = 100, m = y = 0, u
			   // = 50 and RGB 105, 205, 205.
			   int c = 255 - (0xff & (int) buffer[j]);
			   int m = 255 - (0xff & (int) buffer[j+1]);
			   int y = 255 - (0xff & (int) buffer[j+2]);
			   int u = 255 - (0xff & (int) buffer[j+3]);

			   j = k*3;
			   rgbBuffer[j  ] = (byte) (255 - Math.min(255,c+u));
			   rgbBuffer[j+1] = (byte) (255 - Math.min(255,m+u));
			   rgbBuffer[j+2] = (byte) (255 - Math.min(255,y+u));
			}

			// Write the buffer out.
			System.out.write(rgbBuffer,0,pixels*3);

			// Keep the unused rest of the buffer for the next iteration.
			position = (len+position)%4;
			// The 1 to 3 bytes of an incomplete pixel move to the buffer start, and the next read
			// appends after them.
			if (position != 0) System.arraycopy(buffer, pixels*4, buffer, 0, position);
         }
      } while (true);

      // Make sure we free the buffer again.
      StreamUtils.freeBuffer(buffer);

      // Check for too few bytes at the end of the input.
      if (count < inputBytes) {
         // Fewer bytes than width*height*inChannels means the header already promised more data
         // than was sent.
         throw new IOException("The proof image ended after "+count+" bytes of image data. Expected "+inputBytes+" bytes.");
      }

      // Flush the output.
      System.out.flush();
    }

   /***********************************************************************************************
    * A class to print a RIP protocol to stdout. All printing will be done to "System.out".
    **********************************************************************************************/
    public class ProofStream extends OutputStream {
       /**
        * Starts true so that the very first byte is preceded by a 'T'.
        */
       boolean newLine = true;
       private void checkNewLine() {
          if (newLine) {
             System.out.print('T');
             newLine = false;
          }
       }
       /**
        * Each line written through this stream starts with 'T', which turns plain output into text
        * messages of the protocol. The 'T' is emitted just before a line's first byte, so a
        * trailing newline leaves no dangling 'T'.
        */
       public void write(int b) throws IOException {
          checkNewLine();
          System.out.write(b);
          if (b == '\n') newLine = true;
       }
       public void flush() throws IOException {
          System.out.flush();
       }
       public void close() throws IOException {
          // Closing this stream closes System.out itself.
          System.out.close();
       }
    }
}
