/*
 * Acts as both a JFileChooser and the "install device" menu action. actionPerformed opens the
 * chooser. On approval it copies a PPD file from outside DIR_PPD into DIR_PPD, asking before
 * overwriting, stores the resulting path as the mediator's PPD name and reads it with
 * MenuStatic.readPPD. When reading succeeds it clears the device name, sets the setting name to
 * "Default", disables plain save but keeps save-as, sets GUI state 0 and selects the second tab
 * when there is one. The inner FileChooserListener checks the approved file first and cancels the
 * selection when it is not a readable regular file. The same chooser instance serves every call,
 * so its current directory carries over.
 */
package de.ralvimex.ppdreader;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.ACJOptionPane;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.io.ACFileFilter;
import de.ralvimex.std.io.Filename;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

class MenuDeviceInstall
    extends JFileChooser
    implements
       ActionListener,
       PPD_ReaderConstants {

   // ==========================================================================
   // STATIC variables
   // ==========================================================================

   private static String rcsID = "$Id: MenuDeviceInstall.java,v 1.18 2000-07-17 10:21:38 ms Exp $";

   /**
    * Hiermit kann ein internes Tracing ein- bzw. ausgeschaltet werden.
    */
   protected static final boolean classTrace    = true;

   // ==========================================================================
   // INSTANCE variables
   // ==========================================================================

   private JFrame frame;
   /**
    * Source of the frame, the message texts, the menu bar, the panels and the device state that
    * this action reads and changes.
    */
   private PPD_ReaderMediator mediator;

   // ==========================================================================
   // CONSTRUCTORS
   // ==========================================================================

   /*
    * Konstruieren vom FileChooser; Bestimmung Filter & Extensions usw.
    */
   MenuDeviceInstall (PPD_ReaderMediator mediator) {
      super ();

      this.mediator  = mediator;
      // The frame is taken once here. It is the parent of every dialog and the target of the
      // cursor changes in actionPerformed.
      this.frame     = mediator.getFrame();

      // ----- Filechooser mit Locale füttern -----------------

      this.setLocale(ArtCom.getLocale());

      // Nur Dateien sind auswählbar
      this.setFileSelectionMode (JFileChooser.FILES_ONLY);

      // Registered on the chooser itself, so this listener sees the chooser's approve and cancel
      // events, not the menu events handled by actionPerformed.
      this.addActionListener (new FileChooserListener());

      // Dient zugleich dem Merken des letzten gewählten Directories
      this.setCurrentDirectory (new File (DIR_PPD));

      // Only the dialog title and the tooltip are set here. Later texts are fetched again from the
      // mediator when needed.
      PPD_Parameter parameter = mediator.getPPD_Parameter();

      this.setDialogTitle(
          parameter.getMessageText(
              "DialogDeviceInstall.title"));

      this.setApproveButtonToolTipText(
          parameter.getMessageText(
              "DialogDeviceInstall.ApproveButton.Tooltip"));

      // Filefilter
      javax.swing.filechooser.FileFilter ppdFileFilter  =
         new ACFileFilter (
                  new String[] {"ppd", "PPD"},
                  "PS Printer Defs");

      // The accept-all filter and the PPD filter are both offered, so files with other extensions
      // can still be chosen.
      javax.swing.filechooser.FileFilter allFileFilter     =
         this.getAcceptAllFileFilter ();

      // set up filters
      this.addChoosableFileFilter (allFileFilter);
      this.addChoosableFileFilter (ppdFileFilter);
   }

   // ==========================================================================
   // PUBLIC service methods
   // ==========================================================================

   /**
    * ActionListener Implementation, das für diesen Button die
    * Dateiauswahl-Dialog-Box öffnet.
    *
    * @param e Das ActionEvent tut hier NIX anderes, als signalisieren,
    *          daß der Button gedrückt wurde.
    *
    */
   public  void actionPerformed (ActionEvent e) {

      boolean methodTrace   = classTrace;

      Trace.methodIn(methodTrace, "de.ralvimex.ppdreader.MenuDeviceInstall.actionPerformed");

      // showOpenDialog blocks until the chooser closes. The cursor saved just after it is the one
      // restored at 771 and 821.
      int i             = this.showOpenDialog (frame);
      Cursor oldCursor  = frame.getCursor();

      if (i==JFileChooser.APPROVE_OPTION) {
         try {
            // The canonical path is used so that relative parts are resolved before the directory
            // is compared with DIR_PPD.
            String fileName   = this.getSelectedFile().getCanonicalPath();

            Trace.traceln(methodTrace, "fileName", fileName);
            String dirPPD     = Filename.cleanPath(DIR_PPD);
            Trace.traceln(methodTrace, "DIR_PPD", DIR_PPD);
            Trace.traceln(methodTrace, "dirPPD", dirPPD);

            Trace.traceln(methodTrace, "Filename.getPath (fileName)", Filename.getPath (fileName));

            // A file already inside DIR_PPD is read in place. A file from elsewhere is copied
            // there first. For example, choosing a.ppd in another folder gives destFileName as
            // dirPPD joined with "a.ppd".
            if (!Filename.getPath (fileName).equals(dirPPD)) {

               // Es wurde ein Driver ausserhalb von DIR_PPD gewählt.
               // Dieser wird vor dem Einlesen nach DIR_PPD kopiert.

               String destFileName  = Filename.combineDirFile(
                                                dirPPD,
                                                Filename.getName(fileName));

               Trace.traceln(methodTrace, "destFileName", destFileName);

               // A file of the same name already in DIR_PPD triggers a question. The YES_OPTION
               // passed last is the preselected answer.
               if (ACFile.exists(destFileName)) {
                  // Confirm Override
                  PPD_Parameter parameter = mediator.getPPD_Parameter();

                  int j = ACJOptionPane.showConfirmDialog(
                     frame,
                     parameter.getMessageText("Dialog.DeviceInstall.FileExists.Message",
                        new Object[] {Filename.getName(fileName), DIR_PPD}),
                     parameter.getMessageText("Dialog.DeviceInstall.FileExists.Title"),
                     ACJOptionPane.YES_NO_OPTION,
                     ACJOptionPane.QUESTION_MESSAGE,
                     ACJOptionPane.YES_OPTION);

                  // Any answer other than YES aborts before copying. The cursor is restored and
                  // the method traced out here, because this return skips the common exit at 821.
                  if (j != ACJOptionPane.YES_OPTION) {
                     frame.setCursor(oldCursor);
                     Trace.methodOut(methodTrace, "de.ralvimex.ppdreader.MenuDeviceInstall.actionPerformed");
                     return;
                  }
               }

               ACFile file = new ACFile (fileName);
               // After the copy, fixPerms runs on the new file and fileName switches to it. From
               // then on, the mediator and readPPD work only with the copy inside DIR_PPD.
               file.copyTo(new ACFile (destFileName));

               MenuStatic.fixPerms(destFileName);

               fileName = destFileName;
            }

            // The PPD name is stored on the mediator before reading, and readPPD receives it back
            // from there.
            mediator.setPPD_Name (fileName);

            // The wait cursor covers only the read and the GUI update. It is reset at 821 whether
            // or not reading succeeds.
            frame.setCursor (
                Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Only a true result updates names, menus and tabs. On false the cursor is reset and
            // nothing else changes here.
            if (MenuStatic.readPPD(
                    mediator,
                    mediator.getPPD_Name(),
                    1)) {

               // Nach dem Installieren gibt es noch keinen Gerätenamen
               mediator.setDeviceName ("");
               // The setting name becomes "Default", while the device name was just cleared to an
               // empty string.
               mediator.setSettingName ("Default");

               MenuStatic.updateHeader (mediator);
               // Plain save is disabled here, while save-as stays available.
               mediator.getMenuBar().deviceSaveMenuItem.setEnabled(false);

               // Aber 'Speichern als' bleibt aktiv
               mediator.getMenuBar().deviceSaveAsMenuItem.setEnabled(true);

               // GUI-Zustand setzen
               MenuStatic.setStateGUI(
                  mediator,
                  0);

               PanelTabs panels = mediator.getPanels();

               // The index is checked against the tab count so that setSelectedIndex(1) is only
               // called when a second tab exists.
               if (panels.getTabCount() > 1) panels.setSelectedIndex (1);
            }
         }
         catch (java.io.IOException ex) {
            // An IOException from resolving the path or from the steps in the try block is
            // reported through ErrorManager with FATAL_EXIT.
            Trace.traceln(methodTrace, "exception", ex);
            ex.printStackTrace();
            ErrorManager.showError(ex.getMessage() ,ErrorManager.FATAL_EXIT);
         }
      }
      // Shared exit for approval, cancel and the exception path. The early return at 771 handles
      // its own cursor.
      frame.setCursor (oldCursor);

      Trace.methodOut(methodTrace, "de.ralvimex.ppdreader.MenuDeviceInstall.actionPerformed");
   }

   // ==========================================================================
   // Custom FileChooserListener
   // ==========================================================================

   class FileChooserListener
      implements ActionListener {

      /**
       * Runs for every action the chooser fires. Only "ApproveSelection" is checked, so a cancel
       * passes straight through.
       */
      public void actionPerformed(ActionEvent e) {

         boolean methodTrace   = classTrace;

         Trace.methodIn(methodTrace, "de.ralvimex.ppdreader.MenuDeviceInstall.FileChooserListener.actionPerformed");

         Trace.traceln(methodTrace, "e", e);

         if (e.getActionCommand().equals("ApproveSelection")) {

            File theFile         =  MenuDeviceInstall.this.getSelectedFile();

            Trace.traceln(methodTrace, "theFile", theFile);

            // A null selection is let through unchecked. Otherwise the absolute path is cleaned
            // before checking, and a failed check leads to cancelSelection.
            if (theFile != null &&
                !checkInputFile (Filename.cleanPath (theFile.getAbsolutePath ()))) {

               // Calling cancelSelection here switches the chooser's result to cancel, so
               // actionPerformed does not install the file.
               MenuDeviceInstall.this.cancelSelection ();
            }
         }
         Trace.methodOut(methodTrace, "de.ralvimex.ppdreader.MenuDeviceInstall.FileChooserListener.actionPerformed");
      }

      /**
       * Hier wird geprüft, ob die übergebene Datei existiert und eine
       * lesbare Datei ist. Andernfalls wird eine Fehlermeldung angezeigt.
       * @param filename FilemameFile
       * @return Resultat gültige ausgewählte Datei
       */
      private boolean checkInputFile(String filename) {

         // Returns true only if the file exists, is a regular readable file and is not a
         // directory. In every other case it shows an error dialog naming the path, then returns
         // false.
         boolean methodTrace    = classTrace;
         Trace.methodIn(methodTrace, "de.ralvimex.ppdreader.MenuDeviceInstall.FileChooserListener.checkInputFile");
         Trace.traceln(methodTrace, "filename", filename);
         File file   = new File(filename);
         final boolean result;

         if (   file.exists () &&
                file.isFile () &&
                file.canRead () &&
                !file.isDirectory()) {
            result   = true;
         }
         else {
            // The texts come from the enclosing MenuDeviceInstall's mediator, because the listener
            // keeps no reference of its own.
            PPD_Parameter parameter = MenuDeviceInstall.this.mediator.getPPD_Parameter();
            String msg              = parameter.getMessageText(
                                          "DialogDeviceInstall.checkInputFile.msg",
                                          new Object[] {filename});
            String head             = parameter.getMessageText(
                                          "DialogDeviceInstall.checkInputFile.title");
            ACJOptionPane.showMessageDialog(null, msg, head, ACJOptionPane.ERROR_MESSAGE);
            result   = false;
         }

         Trace.traceln(methodTrace, "result", result);
         Trace.methodOut(methodTrace, "de.ralvimex.ppdreader.MenuDeviceInstall.FileChooserListener.checkInputFile");
         return result;
      }
   }
}
