/*
 * Checks whether a "Jaws -checkonly" command starts and exits with status 0, caching the first
 * result in a static flag; main prints the result on standard error.
 */
package de.ralvimex.tools;

public class Jaws {
   private Jaws() { }

   /**
    * -1 means unknown, 1 available, 0 not available; once set, later calls return it without
    * running the command.
    */
   private static int available = -1;

/**
 * isAvailable.
 *
 * Stellt fest, ob Jaws zur Verfügung steht.
 */
   public static boolean isAvailable() {
      if (available == -1) {
         try {
            String cmd = "Jaws -checkonly";
            Process jaws = Runtime.getRuntime().exec(cmd);
            int exitCode = jaws.waitFor();
            if (exitCode == 0) {
               available = 1;
            }
            else {
               available = 0;
            }
         }
         catch (Throwable t) {
            // Exceptions, including a missing executable, are cached as unavailable.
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
         System.err.println("Jaws is available." + "\n");
      }
      else {
         System.err.println("Jaws is not available." + "\n");
      }
   }


} // end Jaws
