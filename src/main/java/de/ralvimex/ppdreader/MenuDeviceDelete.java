/*
 * Handles the menu action that deletes a stored device. It first finds which device the "Standard"
 * entry in the device directory resolves to, then shows a FileSelectDialog over that directory
 * that hides both the "Standard" entry and that device, so neither can be picked. After a
 * confirmation it removes the chosen device directory with its contents. If that device is the one
 * currently loaded, it disables the setting menu, clears the loaded setting and device properties
 * and drops every tab except the first. The mediator supplies the frame, the message texts and the
 * GUI objects.
 */
package de.ralvimex.ppdreader;

import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.ACJOptionPane;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.io.Filename;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JOptionPane;

class MenuDeviceDelete
    implements
       ActionListener,
       PPD_ReaderConstants {

   // ==========================================================================
   // STATIC variables
   // ==========================================================================

   private static String rcsID = "$Id: MenuDeviceDelete.java,v 1.11 2017-02-21 13:25:46 hz Exp $";

   /**
    * Hiermit kann ein internes Tracing ein- bzw. ausgeschaltet werden.
    */
   protected static final boolean classTrace    = true;

   // ==========================================================================
   // INSTANCE variables
   // ==========================================================================

   private final PPD_ReaderMediator mediator;

   // ==========================================================================
   // CONSTRUCTORS
   // ==========================================================================

   /**
    * Merkt sich den Mediator für das Löschen eines Geräts.
    */
   MenuDeviceDelete (PPD_ReaderMediator mediator) {
      this.mediator = mediator;
   }

   // ==========================================================================
   // PUBLIC service methods
   // ==========================================================================

   /**
    * ActionListener-Schnittstelle für das Menu "Gerät löschen"
    *
    * @param e Das auslösende Event; wird nicht ausgewertet.
    */
   public void actionPerformed (ActionEvent e) {
      final boolean methodTrace = classTrace;

      Trace.methodIn(methodTrace, "de.ralvimex.ppdreader.MenuDeviceDelete.actionPerformed");

      PPD_Parameter parameter  = mediator.getPPD_Parameter();
      String standardDeviceName= "";
      // Resolving the canonical path follows "Standard" to the entry it really names. The last
      // component of that path is the device name that DeviceFilter later keeps out of the list.
      File standardDeviceFile  = new File (DIR_DEVICE + "Standard");

      try {
         standardDeviceName = Filename.getName (standardDeviceFile.getCanonicalPath());
      }
      catch (java.io.IOException ex) {
         Trace.traceln(methodTrace, "exception", ex);
         ex.printStackTrace();
         ErrorManager.showError(ex.getMessage() ,ErrorManager.FATAL_EXIT);

         // Returning keeps the dialog from opening with an empty standard name if the error
         // display comes back instead of ending the program.
         return;
      }

      // Passing "Standard" makes FileSelectDialog drop that entry itself. The DeviceFilter built
      // with false also removes the device it resolves to.
      FileSelectDialog dialog = new FileSelectDialog (
         mediator.getFrame(),
         DIR_DEVICE,
         "Standard",
         parameter.getMessageText("DialogDeviceDelete.title"),
         parameter.getMessageText("DialogDeviceDelete.header"),
         new DeviceFilter (standardDeviceName, false));

      dialog.show ();

      Trace.traceln(methodTrace, "dialog.getValue()", dialog.getValue());
      Trace.traceln(methodTrace, "dialog.getSelectedFile ()", dialog.getSelectedFile());

      // The value is null when the dialog is closed without a button. A press of OK, or a double
      // click that sets OK_OPTION, still deletes nothing unless a row is selected.
      if (dialog.getValue() != null &&
          dialog.getValue().equals(new Integer(JOptionPane.OK_OPTION)) &&
          dialog.getSelectedFile() != null)
      {

         String deviceName = dialog.getSelectedFile();

         int j = ACJOptionPane.showConfirmDialog(
            mediator.getFrame(),
            parameter.getMessageText("DialogDeviceDeleteConfirm.header", new Object[]{deviceName}),
            parameter.getMessageText("DialogDeviceDeleteConfirm.title"),
            ACJOptionPane.YES_NO_OPTION,
            ACJOptionPane.WARNING_MESSAGE,
            ACJOptionPane.NO_OPTION);

         // Any answer other than YES, including closing the confirmation, leaves the device
         // untouched.
         if (j!=ACJOptionPane.YES_OPTION) {
            Trace.methodOut(methodTrace, "de.ralvimex.ppdreader.MenuDeviceDelete.actionPerformed");
            return;
         }

         // ----- Geräte-Dir & alle darin befindlichen löschen ---

         ACFile file   = new ACFile (DIR_DEVICE, deviceName);

         file.deleteRecursive ();

         // ----- Bereits geladenes Gerät ------------------------

         // Wenn das aktuell geladene Gerät gelöscht wurde, müssen wir das
         // GUI zurücksetzen.

         if(deviceName.equals(mediator.getDeviceName())) {
            // Only the currently loaded device needs this reset. Deleting any other device leaves
            // the GUI state as it is.
            mediator.getMenuBar().settingMenu.setEnabled(false);
            mediator.setSettingPropsLoaded(null);
            mediator.setDevicePropsLoaded(null);

            PanelTabs panels     = mediator.getPanels();
            // The loop counts down from the last tab so that each removal does not shift tabs that
            // are still to be removed. Index 0 is never removed. With 4 tabs it removes 3, then 2,
            // then 1.
            for (int i=panels.getTabCount()-1; i > 0; --i)
               panels.removeTabAt(i);
         }
         // Both the normal and the cancel branch end with methodOut, and so does the early return
         // at 590, so the trace stays balanced on every path.
         Trace.methodOut(methodTrace, "de.ralvimex.ppdreader.MenuDeviceDelete.actionPerformed");
      }
      else
         Trace.methodOut(methodTrace, "de.ralvimex.ppdreader.MenuDeviceDelete.actionPerformed");
   } // actionPerformed (ActionEvent e)

}
