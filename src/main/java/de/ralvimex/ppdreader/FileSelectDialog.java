package de.ralvimex.ppdreader;

import java.util.Collections;
import java.util.Vector;

import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.ACSwingUtilities;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.lang.StringComparator;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Die Klasse FileSelectDialog stellt einen modalen Dialog zur Auswahl
 * eines Eintrags aus einem Verzeichnis bereit.
 *
 * @version $Revision: 1.14 $
 * @stereotype FileSelectDialog
 */
class FileSelectDialog {

   // ==========================================================================
   // STATIC variables
   // ==========================================================================

   private static String rcsID = "$Id: FileSelectDialog.java,v 1.14 2017-02-21 13:25:46 hz Exp $";

   /**
    * Hiermit kann ein internes Tracing ein- bzw. ausgeschaltet werden.
    */
   protected static final boolean classTrace    = true;

   // ==========================================================================
   // INSTANCE variables
   // ==========================================================================

   private final JOptionPane optionPane = new JOptionPane ();
   private JDialog dialog;
   private JList   fileList             = new JList ();

   // ==========================================================================
   // CONSTRUCTORS
   // ==========================================================================

   /**
    * Nicht öffentlich verwendbarer Standardkonstruktor.
    */
   private FileSelectDialog () {
   }

   /**
    * Dieser Konstruktor baut den Dateiauswahldialog für das angegebene
    * Verzeichnis auf.
    *
    * @param parent Eltern-Frame des Dialogs
    * @param dir Verzeichnis, dessen Einträge angeboten werden
    * @param standardFile Name des Standard-Eintrags
    * @param dialogTitle Titel des Dialogs
    * @param dialogHeader Überschrift über der Liste
    * @param filter Filter für die Verzeichniseinträge
    */
   FileSelectDialog (
      JFrame      parent,
      String      dir,
      String      standardFile,
      String      dialogTitle,
      String      dialogHeader,
      FilenameFilter filter) {

      boolean methodTrace           = classTrace;

      Trace.methodIn(methodTrace, "de.ralvimex.ppdreader.FileSelectDialog.FileSelectDialog");

      Trace.traceln(methodTrace, "dir",         dir);
      Trace.traceln(methodTrace, "standardFile",standardFile);
      Trace.traceln(methodTrace, "dialogTitle", dialogTitle);
      Trace.traceln(methodTrace, "dialogHeader",dialogHeader);

      // This stays empty when no listed entry equals standardFile. Then no row is preselected and
      // none is shown in italics.
      String canonicalStandardFile = "";

      File dirFile         = new File (dir);
      // list returns null when dir is not a readable directory.
      String[] fileNames   = dirFile.list (filter);

      Trace.traceln(methodTrace, "fileNames",fileNames);

      if (fileNames==null) ErrorManager.showError(
         this.getClass().getName() + ": String [] fileNames is null. Check permissions.",
         ErrorManager.FATAL_EXIT);

      File[] files         = new File [fileNames.length];

      for (int i=0; i < fileNames.length; i++)
         files [i]         = new File (dir, fileNames[i]);

      if (files==null) ErrorManager.showError(
         this.getClass().getName() + ": File [] files is null. Check permissions.",
         ErrorManager.FATAL_EXIT);

      Vector devices       = new Vector (files.length);

      try {
         for (int i=0; i < files.length; i++) {

            Trace.traceln(methodTrace, "files ["+i+"]", files[i].getName());
            Trace.traceln(methodTrace, "files ["+i+"]", files[i].getAbsolutePath());
            Trace.traceln(methodTrace, "files ["+i+"]", files[i].getCanonicalPath());

            // The standard entry is left out of the list. The name part of its canonical path is
            // used instead, so if "Standard" is a link to "MyPrinter", then "MyPrinter" is
            // preselected and shown in italics.
            if (files[i].getName().equals(standardFile))
               canonicalStandardFile = Filename.getName(files[i].getCanonicalPath());
            else
               devices.add(files[i].getName());
         }
      }
      catch (java.io.IOException ex) {
         Trace.traceln(methodTrace, "exception", ex);
         ex.printStackTrace();
         ErrorManager.showError(ex.getMessage() ,ErrorManager.FATAL_EXIT);
      }

      Trace.traceln(methodTrace, "canonicalStandardFile", canonicalStandardFile);
      Trace.traceln(methodTrace, "devices", devices);

      // ----- Vector der gefundenen Einträge sortieren ---

      Collections.sort (devices, new StringComparator ());

      // The sorted vector serves both as the list data and as the renderer's lookup table. Sorting
      // must happen before both, and the two must keep the same order.
      fileList.setListData (devices.toArray());

      // use the custom renderer to display the device names
      fileList.setCellRenderer(new FileListCellRenderer (
         devices, canonicalStandardFile));

      // Single selection matches getSelectedFile, which returns one name.
      fileList.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);

      // Mouseclick-Handling: Doppelklick bestätigt die Auswahl
      fileList.addMouseListener (
         new DoubleClickMouseListener (fileList, optionPane));

      // Max. Anzahl Plätze, die für dieses Dialog gebraucht werden
      fileList.setVisibleRowCount (
         Math.min (
            Math.max (
               devices.size (),
               fileList.getVisibleRowCount ()),
            40));

      // Die Liste in einer Scroll-Pane darstellen
      JScrollPane scrollPane = new JScrollPane (fileList);

      // Parameter setzen
      optionPane.setMessage (new Object[] { dialogHeader, scrollPane });
      optionPane.setMessageType (JOptionPane.QUESTION_MESSAGE);
      // With OK/Cancel, getValue yields OK_OPTION only for OK or a double click. Cancel or closing
      // the window gives another value or null.
      optionPane.setOptionType (JOptionPane.OK_CANCEL_OPTION);
      // The standard device's target is preselected and scrolled into view. If no row matches,
      // nothing is selected.
      fileList.setSelectedValue (canonicalStandardFile, true);

      // createDialog builds a modal dialog. It closes when an option button sets the pane value or
      // the double-click listener does.
      dialog               = optionPane.createDialog(parent, dialogTitle);

      ACSwingUtilities.center (dialog);

      Trace.methodOut(methodTrace, "de.ralvimex.ppdreader.FileSelectDialog.FileSelectDialog");
   }

   // ==========================================================================
   // PUBLIC service methods
   // ==========================================================================

   /**
    * Delegation von show ()
    */
   public void show() {
      // Blocks until the modal dialog is closed.
      dialog.show();
   }

   /**
    * Delegation von getValue ()
    */
   public Object  getValue() {
      // Callers compare this with OK_OPTION before using the selection.
      return optionPane.getValue();
   }

   /**
    * Delegation von getSelectedFile()
    */
   public String getSelectedFile() {
      // The selection is still returned after Cancel, so check getValue first. Null when no row is
      // selected.
      return (String)fileList.getSelectedValue ();
   }

   // ==========================================================================
   // INNER CLASSES
   // ==========================================================================

   /**
    * This handles double clicks in a JList.
    * When a double click is detected, the JOptionPane is given a
    * OK_OPTION value to simulate the OK button having been pressed.
    * We hit the MouseAdapter bit here instead of MouseListener
    * so that we are free to override just the methods we need.
    */
   class DoubleClickMouseListener extends MouseAdapter {
      /**
       * This is the list whose row index decides whether a double click counts.
       */
      final JList list;
      final JOptionPane pane;

      /**
       * Anzahl Klicks, die einen Doppelklick ausmachen.
       */
      private static final int clickCountMin        = 2; // Doppelklick

      private DoubleClickMouseListener () {
         this.list = null;
         this.pane = null;
      }

      DoubleClickMouseListener (JList list, JOptionPane pane) {
         this.list = list;
         this.pane = pane;
      }

      /**
       * locationToIndex yields the nearest row, so the check only rules out an empty list. A
       * double click below the last row still confirms.
       */
      public void mouseClicked (MouseEvent e) {
         if((e.getClickCount() == clickCountMin) &&
            (list.locationToIndex(e.getPoint()) >= 0)) {
            // Setting the pane value closes the dialog as if OK had been pressed, with the clicked
            // row selected.
            pane.setValue (new Integer(JOptionPane.OK_OPTION));
         }
      }
   }
}
