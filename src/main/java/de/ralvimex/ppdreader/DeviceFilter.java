package de.ralvimex.ppdreader;

import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.io.DirectoryFilenameFilter;

import java.io.File;
import java.io.IOException;

/**
 * Directory filter for device entries. It also hides the PPD directory and, on request, the
 * standard device.
 */
class DeviceFilter extends DirectoryFilenameFilter {

   // ==========================================================================
   // STATIC variables
   // ==========================================================================

   private static String rcsID = "$Id: DeviceFilter.java,v 1.6 2007-02-26 18:30:57 af Exp $";

   // ==========================================================================
   // INSTANCE variables
   // ==========================================================================

   private final boolean showStandardDevice;
   private final String standardDevice;

   // ==========================================================================
   // CONSTRUCTORS
   // ==========================================================================

   public DeviceFilter () {
      this.standardDevice   = "";
      this.showStandardDevice = true;
   }

   public DeviceFilter (String standardDevice, boolean showStandardDevice) {
      this.standardDevice   = standardDevice;
      this.showStandardDevice = showStandardDevice;
   }

   // ==========================================================================
   // PUBLIC service methods
   // ==========================================================================

   /**
    * Accept the filename if the directory filter accepts it, it is not
    * the PPD directory and, unless the standard device is to be shown,
    * it is not the standard device.
    *
    * @param dir  the directory in which the file was found.
    * @param name the name of the file.
    * @return true if and only if the name should be
    * included in the file list; false otherwise.
    */
   public boolean accept(File dir, String name) {
      boolean result  = false;

      File f          = new File(dir, name);

      try {
         result = super.accept(dir, name);

         // With the default constructor showStandardDevice is true, so the standard device name is
         // not checked at all.
         if (!showStandardDevice)
            result &= !name.equals(standardDevice);

         // Comparing canonical paths hides the PPD directory even when it is reached through a
         // link or a differently spelled relative path.
         result &= !f.getCanonicalPath().equals(
            new File(PPD_ReaderConstants.DIR_PPD).getCanonicalPath());

      }
      catch (IOException ex) {
         Trace.traceln(true, "exception", ex);
         ex.printStackTrace();
         ErrorManager.showError(ex.getMessage() ,ErrorManager.FATAL_EXIT);
      }
      return result;
   }
}
