/*
 * Starts the RIP from the command line: the static block sets the usage text, and main sends
 * errors to stderr, parses the options, answers version requests and runs APPE on the parameter
 * dictionary. The option parser returns the dictionary and sets inherited static fields such as
 * debug, jobQueue and the version flags, which main reads afterwards. Each failure is reported as
 * a message through showErrorAndExit, and the process exits with the RIP's own code.
 */
package de.ralvimex.rip;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.error.PrintStreamDisplayDevice;

import java.text.ParseException;

/***************************************************************************************************
 * The RIP front end behind the RipWrapper command: evaluates the command line options of RipBase
 * and rips the file of the parameter dictionary with APPE.
 **************************************************************************************************/
public class RipWrapper extends RipBase {

   static {
      // This runs when the class loads, so the inherited usage text is replaced before main parses
      // any option.
      usageText = new String[] {
         "Usage: RipWrapper [options] -ps <parameter dictionary>",
         "  -jq             Use the job queue.",
         "  -debug <level>  Set the debug level (a natural number).",
         "  -proof          Write the RIP protocol (progress, info dictionary, preview) to stdout.",
         "  -silent         Hide all warnings written to the console.",
         "  -tmp <dir>      Use <dir> as temporary directory.",
         "  -cmd <binary>   Ignored.",
         "  -appe38         Use the setup of APPE 3.8.",
         "  -v, -V          Show the version (long, short).",
         "  -?              Show this usage.",
         "  -ps <dict>      The RIP parameter dictionary; all following arguments belong to it."
      };
   }


   /**
    * @return TRUE if the files are ripped with APPE. This is the only RIP the wrapper drives.
    */
   public static boolean useAPPE() {
      return runAPPE;
   }

   public static void main(String[] args) {
      // Without a window errors go to stderr.
      ErrorManager.removeAllErrorDisplayDevices();
      // The removal must come first, so that stderr ends up as the only display device.
      ErrorManager.addErrorDisplayDevice(new PrintStreamDisplayDevice(System.err));
      // This call must come before the flag checks below, because it is what sets debug, jobQueue
      // and the version flags.
      String parameterDict = evalCommandLineOptions(args);

      // The long form is tested first, so it is the one handled when both -v and -V are given.
      if (versionQuestionedLong) {
         System.out.println("RipWrapper " + ArtCom.getPackageVersion() + " (" + APPEConfig.APPE + ")");
         exit(0);
      }
      if (versionQuestionedShort) {
         System.out.println(ArtCom.getPackageVersion());
         exit(0);
      }

      int exitCode;
      try {
         APPE appe = new APPE(parameterDict, debug);
         exitCode = appe.run(jobQueue);
      } catch (ParseException e) {
         showErrorAndExit("Error in the parameter dictionary: " + e.getMessage(), false, e);
         // Each catch ends in a return, so exitCode is always assigned on the path that reaches
         // the code after the try.
         return;
      } catch (APPEException e) {
         showErrorAndExit("Error while ripping the input file: " + e.getMessage(), false, e);
         return;
      } catch (Exception e) {
         // This uses e itself rather than its message, so the exception class still appears when
         // the message is null.
         showErrorAndExit("Error while processing the input file: " + e, false, e);
         return;
      }
      // A nonzero code is echoed only when no exit code has been recorded by the ErrorManager.
      if (exitCode != 0 && ErrorManager.exitCodeNotSet()) {
         System.err.println("RipWrapper: the RIP ended with exit code " + exitCode);
      }
      exit(exitCode);
   }
}
