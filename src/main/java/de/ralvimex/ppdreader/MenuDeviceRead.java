/*
 * Menu action that loads a stored device. It shows a FileSelectDialog over the device directory,
 * using a DeviceFilter that hides no device by name. On OK with a selection it stores the device
 * name, reads the device with MenuStatic.readDevice, then reads the "Standard" setting and
 * replaces the setting name with its real name. After that, the code branches on
 * mediator.getStateProgram(). When it equals 2, the installable options panel is disabled and a
 * tab is selected. Otherwise the GUI is moved to state 2 and the device save, save-as, setting
 * menu and setting read items are enabled. A wait cursor covers the whole load.
 */
package de.ralvimex.ppdreader;

import de.ralvimex.std.debug.Trace;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class MenuDeviceRead implements ActionListener, PPD_ReaderConstants {

   // ==========================================================================
   // STATIC variables
   // ==========================================================================

   private static String rcsID = "$Id: MenuDeviceRead.java,v 1.17 2017-02-21 13:25:46 hz Exp $";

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
    * Merkt sich den Mediator für das Einlesen eines Geräts.
    */
   MenuDeviceRead (PPD_ReaderMediator mediator) {
      this.mediator = mediator;
   }

   // ==========================================================================
   // PUBLIC service methods
   // ==========================================================================

   /**
    * ActionListener-Schnittstelle für das Menu "Read"
    * @param e Das auslösende Event; wird nicht ausgewertet.
    */
   public void actionPerformed (ActionEvent e) {
      final boolean methodTrace     = classTrace;
      PPD_Parameter parameter       = mediator.getPPD_Parameter();

      Trace.methodIn(methodTrace, "de.ralvimex.ppdreader.MenuDeviceRead.actionPerformed");

      // With the default DeviceFilter the standard device stays in the list. FileSelectDialog
      // drops the "Standard" entry itself, shows the device it resolves to in italics and
      // preselects that device.
      FileSelectDialog dialog       = new FileSelectDialog (
         mediator.getFrame(),
         DIR_DEVICE,
         "Standard",
         parameter.getMessageText("DialogDeviceRead.title"),
         parameter.getMessageText("DialogDeviceRead.header"),
         new DeviceFilter ());

      dialog.show ();

      Trace.traceln(methodTrace, "dialog.getValue()", dialog.getValue());
      Trace.traceln(methodTrace, "dialog.getSelectedFile ()", dialog.getSelectedFile());

      // Nothing is loaded when the dialog was closed without a button, when a button other than OK
      // was used, or when no row is selected.
      if (dialog.getValue() != null &&
          dialog.getValue().equals(new Integer(JOptionPane.OK_OPTION)) &&
          dialog.getSelectedFile() != null)
      {

         // The cursor is saved and changed only on this branch. It is restored at 1021 after every
         // outcome of the reads.
         Cursor oldCursor   = mediator.getFrame().getCursor();

         mediator.getFrame().setCursor (
            Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

         mediator.setDeviceName(dialog.getSelectedFile());

         // The header is refreshed right after the name is set, before reading, so it already
         // shows the new device even when readDevice fails.
         MenuStatic.updateHeader (mediator);

         // The setting is read only when the device was read successfully. On false the method
         // skips straight to restoring the cursor.
         if(MenuStatic.readDevice(
               mediator,
               mediator.getDeviceName(),
               2)) {

            // "Standard" is the setting looked up first. After it is read and the header
            // refreshed, the name is replaced by the real name from getStandardSettingRealname.
            mediator.setSettingName ("Standard");

            if(MenuStatic.readSetting(
                  mediator,
                  mediator.getDeviceName(),
                  mediator.getSettingName())) {

               MenuStatic.updateHeader (mediator);
               mediator.setSettingName (MenuStatic.getStandardSettingRealname(mediator));

               if(mediator.getStateProgram() ==
                  2) {

                  // Installierbare Optionen sperren und einen passenden
                  // Reiter auswählen

                  PanelTabs panels     = mediator.getPanels();
                  // Both panels can be null, so each is checked before use. No tab is selected
                  // when panelMisc is null.
                  if (panels.panelInstallableOptions != null)
                     panels.panelInstallableOptions.setEnabled(false);
                  if (panels.panelMisc != null) {
                     // With more than two tabs the third tab (index 2) is selected. With two or
                     // fewer tabs the second tab (index 1) is selected, so a two-tab panel gets
                     // index 1.
                     if (panels.getTabCount() > 2)
                        panels.setSelectedIndex (2);
                     else
                        panels.setSelectedIndex (1);
                  }
               }
               else {
                  // This branch moves the GUI to state 2 and switches on saving and setting
                  // selection for the loaded device.
                  MenuStatic.setStateGUI(
                      mediator,
                      2);

                  PPD_MenuBar menuBar     = mediator.getMenuBar();

                  menuBar.deviceSaveMenuItem.setEnabled(true);
                  menuBar.deviceSaveAsMenuItem.setEnabled(true);

                  menuBar.settingMenu.setEnabled(true);
                  menuBar.settingReadMenuItem.setEnabled(true);
               }
            }
         }
         // Reached whether or not readDevice or readSetting succeeded, so the wait cursor never
         // stays on.
         mediator.getFrame().setCursor (oldCursor);
         Trace.methodOut(methodTrace, "de.ralvimex.ppdreader.MenuDeviceRead.actionPerformed");
      }
      else
         Trace.methodOut(methodTrace, "de.ralvimex.ppdreader.MenuDeviceRead.actionPerformed");
   }
}
