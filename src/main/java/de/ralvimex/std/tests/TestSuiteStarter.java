/*
 * Builds a Swing window for running and comparing test suites. Double-clicking a suite class in
 * the list starts it on a background thread, which creates it reflectively and passes along the
 * protocol file currently selected in the file chooser as its last protocol. The same chooser
 * selection feeds the showProtocol viewer and, through the two arrow buttons, the New and Old
 * fields, whose files the compare button loads and checks with TestSuiteProtocol.compare. Closing
 * the window or pressing Quit ends the JVM.
 */
package de.ralvimex.std.tests;

import de.ralvimex.artripx.ARXTestSuite;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.ACSwingUtilities;
import de.ralvimex.std.gui.filechooser.ACFileChooser;
import de.ralvimex.std.pdf.tests.BlackToOverprintTestSuite;
import de.ralvimex.std.pdf.tests.CLPTestSuite;
import de.ralvimex.std.pdf.tests.GObjectTestSuite;
import de.ralvimex.std.pdf.tests.PDFContentSequenceTestSuite;
import de.ralvimex.std.pdf.tests.PDFImproveTestSuite;
import de.ralvimex.std.pdf.tests.PDFOpenCopyTestSuite;
import de.ralvimex.std.pdf.tests.TestSuite;
import de.ralvimex.std.util.XMLUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

/**
 * Extends WindowAdapter only to receive windowClosing from the frame that doIt builds.
 */
public class TestSuiteStarter extends WindowAdapter
{
   //---Class-members--------------------------------------------------------------------------
   private static final Class testSuites[]
      = new Class[] {
   TestSuite.class
   , CLPTestSuite.class
   , GObjectTestSuite.class
   , ARXTestSuite.class
   , PDFOpenCopyTestSuite.class
   , PDFContentSequenceTestSuite.class
   , BlackToOverprintTestSuite.class
   , PDFImproveTestSuite.class
   };

   //--------------------------------------------------------------------------------------------
   private JList testSuitesList;
   /**
    * The chooser is embedded in the window rather than shown as a dialog, and its current
    * selection is read each time a suite starts or a button needs a protocol file.
    */
   private ACFileChooser oldTestSuites;
   private JTextField newProtocolField;
   private JTextField oldProtocolField; 
   //--------------------------------------------------------------------------------------------
   //---Methods----------------------------------------------------------------------------------
   public void doIt()
   {
      // Runs first so the error manager is in test-suite mode before any suite can be started from
      // the window.
      initErrorManager();
      ACSwingUtilities.useArtComLookAndFeel();
      final JFrame frame = new JFrame();
      frame.addWindowListener(this);
      frame.setTitle("TestSuite Starter");
      
      // liste der testsuites
      this.testSuitesList = new JList(testSuites);
      
      // doubleclick => testsuite starten
      MouseListener mouseListener = new MouseAdapter()
      {
         public void mouseClicked(MouseEvent e)
         {
            // Only double clicks start a suite; locationToIndex gives -1 when the list has no
            // cell, and the thread then runs whatever entry is selected rather than the index
            // computed here.
            if (e.getClickCount() == 2)
            {
               int index = testSuitesList.locationToIndex(e.getPoint());
               if (index != -1)
                  TestSuiteStarter.this.startTestSuite();
            }
         }
      };
      this.testSuitesList.addMouseListener(mouseListener);
      
     /////////////////////////////////
      ////////////////////////////////
      //choose protocol
      this.oldTestSuites = new ACFileChooser(); 
      // The chooser opens in the ArtCom temp directory and offers only the XML filter for suite
      // protocols, since the accept-all filter is removed.
      oldTestSuites.setCurrentDirectory(new File(ArtCom.getTempDirPath()));
      oldTestSuites.removeChoosableFileFilter(oldTestSuites.getAcceptAllFileFilter());
      oldTestSuites.addChoosableFileFilter(XMLUtils.getXMLFilter("xml","An ArtCom TextSuiteProtocol","testSuite"));   
      oldTestSuites.setApproximatedPreferedSize(new Dimension(600,400));
     /////////////////////////////////////
      //////////////////////////////////////
      JButton showProtocol = new JButton("showProtocol");
      showProtocol.addActionListener
              (
                 new ActionListener()
                 {
                    public void actionPerformed(ActionEvent event)
                    {
                       // Nothing happens unless a protocol file is selected; the viewer opens in
                       // its own frame and, not being standalone, leaves the JVM running when
                       // closed.
                       if (TestSuiteStarter.this.getOldTestSuite() != null)
                       {
                          TestSuiteViewer viewer = new TestSuiteViewer();
                          viewer.setTestSuiteFileName(TestSuiteStarter.this.getOldTestSuite());
                          viewer.doIt();
                       }
                    }
                 }
              );     
      //////////////////////////////////////
      //////////////////////////////////////
      // Quit
      JButton quit = new JButton("Quit");
      quit.addActionListener
      (
         new ActionListener()
         {
            public void actionPerformed(ActionEvent event) { System.exit(0); }
         }
      );
      //////////////////////////////////////
      //////////////////////////////////////      
      // Compare TestProtocols
      JToolBar toolBar = new JToolBar();
      toolBar.add(quit);
      toolBar.add(showProtocol);
     
      toolBar.add(new JLabel("New"));
      // tsp1.compare(tsp2) treats the new protocol as the receiver, as TestSuiteProtocol.main does.
      toolBar.add (this.newProtocolField = new JTextField());
      JButton compare1 = new JButton("<-");
      compare1.addActionListener
      (
         new ActionListener()
         {
            public void actionPerformed(ActionEvent event)
            {
               // Each arrow button copies the chooser's current selection into the field beside it
               // and leaves the field unchanged when nothing is selected.
               String ts = TestSuiteStarter.this.getOldTestSuite();
               if (ts != null)
                  TestSuiteStarter.this.newProtocolField.setText(ts);
               
            }
         }
      );
      toolBar.add(compare1);
      
      toolBar.add(new JLabel("Old"));
      toolBar.add (this.oldProtocolField = new JTextField());
      JButton compare2 = new JButton("<-");
      compare2.addActionListener
      (
         new ActionListener()
         {
            public void actionPerformed(ActionEvent event)
            {
               String ts = TestSuiteStarter.this.getOldTestSuite();
               if (ts != null)
                  TestSuiteStarter.this.oldProtocolField.setText(ts);
               
            }
         }
      );
      toolBar.add(compare2);
      
      JButton doCompare = new JButton("compare");
      toolBar.add(doCompare);
      doCompare.addActionListener(
              new ActionListener()
              {
                 public void actionPerformed(ActionEvent event)
                 {
                    // Both files are loaded and compared on the event dispatch thread, so the
                    // window does not respond until the comparison is done; each change goes to
                    // standard error and only the summary goes to the dialog.
                    String ts1 = newProtocolField.getText();
                    String ts2 = oldProtocolField.getText();
                     if (ts1 != null && ts2 != null)
                     {
                        TestSuiteProtocol tsp1 = new TestSuiteProtocol(ts1);
                        TestSuiteProtocol tsp2 = new TestSuiteProtocol(ts2);
                        if (tsp1.compare(tsp2)) 
                           JOptionPane.showMessageDialog(frame, "no new Problems detected");
                        else
                           JOptionPane.showMessageDialog(frame,"Problems detected, check console output");
                     }
                 }
              });
     
      // layout
      JPanel panel = new JPanel(new BorderLayout());
      JScrollPane listPane = new JScrollPane(this.testSuitesList);
      listPane.setBorder(new TitledBorder("DoubleClick to start TestSuite"));
      oldTestSuites.setBorder(new TitledBorder("Select TestSuite Protocol here"));
      // The suite list takes the centre, the chooser the right side and the toolbar the top.
      panel.add(listPane,"Center");
      panel.add(oldTestSuites,"East");
      panel.add(toolBar,"North");
      
      //add
      frame.getContentPane().add(panel);
      frame.pack();
      frame.setVisible(true);
      ACSwingUtilities.center(frame);
   }
   //----------------------------------------------------------------------------------------------
   private String getOldTestSuite ()
   {
      // Returns the chooser's selected path, or null when nothing is selected.
      File f = this.oldTestSuites.getSelectedFile();
      if (f == null)
         return null;
      return f.getPath();
   }
//----------------------------------------------------------------------------------------------
   public class TestSuiteThread extends Thread
   {
      /**
       * The selection is read when the thread runs, not when it was created; the class must have
       * an accessible no-argument constructor and be an ACTestSuite, and reflection failures are
       * reported as fatal through the error manager.
       */
      public void run ()
      {
         Class testSuiteClass = (Class)TestSuiteStarter.this.testSuitesList.getSelectedValue();
         try
         {
            ACTestSuite testSuite = (ACTestSuite)testSuiteClass.newInstance();
            if (TestSuiteStarter.this.getOldTestSuite() != null)
               testSuite.setLastProtocolName(TestSuiteStarter.this.getOldTestSuite());
            testSuite.doIt();
            // The completion message is shown from this worker thread once doIt has returned.
            JOptionPane.showMessageDialog(null,"Testsuite finished" + testSuiteClass.getName());
         }
         catch (InstantiationException e) { ErrorManager.showError("InstantiationException unexpected",ErrorManager.FATAL_EXIT,e); }
         catch (IllegalAccessException e) { ErrorManager.showError("IllegalAccessException unexpected",ErrorManager.FATAL_EXIT,e); }
      
      }
   }
//----------------------------------------------------------------------------------------------
   private void startTestSuite()
   {
       new TestSuiteThread().start();
       // The thread starts before the modal message, so the suite is already running while the
       // dialog waits to be closed.
       JOptionPane.showMessageDialog(null,"TestSuite started in Backgroud...");
   }
   //----------------------------------------------------------------------------------------------
   public static void initErrorManager()
   {
      // test suite mode, no error display devices
      ErrorManager.setTestSuite(true);
      ErrorManager.removeAllErrorDisplayDevices();
   }
   //----------------------------------------------------------------------------------------------
   // Main -----------------------------------------------------------------------------------------
   public static void main(String[] args)
   {
      // main returns right after the window is shown; the program keeps running on the Swing event
      // thread until Quit or closing the window calls System.exit.
      TestSuiteStarter instance = new TestSuiteStarter();
      instance.doIt();
   }
   //----------------------------------------------------------------------------------------------
   public void windowClosing(WindowEvent arg0)
   {
      // Exits with status 0, as Quit does, which also ends any suite thread still running.
      System.exit(0);
   }
}
