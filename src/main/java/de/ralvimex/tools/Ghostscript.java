/*
 * Checks whether a "gs" command can be started and exits with status 0, caching the first answer
 * in a static flag so later calls skip the process; main reports the result on standard error.
 */
package de.ralvimex.tools;

public class Ghostscript {
   private Ghostscript() { }

   /**
    * -1 means not yet probed, 1 available, 0 not available; the command runs only while this is
    * -1.
    */
   private static int available = -1;

/**
 * isAvailable.
 *
 * Stellt fest, ob ghostscript zur Verfügung steht.
 */
   public static boolean isAvailable() {
      if (available == -1) {
         try {
            String cmd = "gs -sDEVICE=nullpage -q -dBATCH";
            Process gs = Runtime.getRuntime().exec(cmd);
            int exitCode = gs.waitFor();
            if (exitCode == 0) {
               available = 1;
            }
            else {
               available = 0;
            }
         }
         catch (Throwable t) {
            // Any failure, such as the command not being found, is cached as unavailable.
            available = 0;
         }
      }
      return available == 1;
   }

  

/**
 * main.
 *
 * Main-Routine. Wird zwecks Test aufgerufen.
 */
   public static void main(String[] args) {
      if (isAvailable()) {
         System.err.println("Ghostscript is available." + "\n");
      }
      else {
         System.err.println("Ghostscript is not available." + "\n");
      }
   }


} // end Ghostscript
