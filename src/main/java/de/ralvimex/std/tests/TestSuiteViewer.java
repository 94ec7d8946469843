/*
 * Shows one test suite protocol file in a split window: the left list holds every test in file
 * order, coloured by success, and selecting one fills the right text area with its errors,
 * warnings and output. The file name must be set, by setTestSuiteFileName or by the command-line
 * options main parses, before doIt loads it.
 */
package de.ralvimex.std.tests;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.ACSwingUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TestSuiteViewer implements ListSelectionListener
{
   //---Members-----------------------------------------------------------------------
   private String testSuiteFileName = null;
   private TestSuiteProtocol testSuite;
   private JList testList;
   private JTextArea textArea;
   /**
    * Set only by main; while false, closing the window leaves the JVM running, so an embedding
    * program such as TestSuiteStarter continues.
    */
   private boolean standalone = false;
   //--------------------------------------------------------------------------------
   //---Methods-----------------------------------------------------------------------
   public void doIt()
   {
      testSuite = new TestSuiteProtocol(testSuiteFileName);
      JFrame frame = new JFrame();
      frame.setTitle("TestSuiteViewer");
      JSplitPane root = new JSplitPane();
      this.testList = new JList(testSuite.getTestList());
      // The listener is registered before index 0 is selected, so the first test's details appear
      // as soon as the window opens.
      this.testList.addListSelectionListener(this);
      root.setLeftComponent(new JScrollPane(this.testList));
      root.setRightComponent(new JScrollPane(this.textArea = new JTextArea()));
      this.testList.setSelectedIndex(0);
      this.testList.setCellRenderer(new MyCellRenderer());
      frame.getContentPane().add(root);
      frame.addWindowListener(
            new WindowAdapter()
            {
               public void windowClosing(WindowEvent e)
               {
                  if (TestSuiteViewer.this.standalone)
                     System.exit(0);
               }
            }
         );
      frame.pack();
      // The fixed size set after pack replaces the packed size.
      frame.setSize(900,526);
      ACSwingUtilities.center(frame);
      frame.setVisible(true);   
   }
   //--------------------------------------------------------------------------------
   public void setTestSuiteFileName(String testSuiteFileName)
   {
      this.testSuiteFileName = testSuiteFileName;   
   }
   //--------------------------------------------------------------------------------
   public String getTestSuiteFileName()
   {
      return testSuiteFileName;
   } 
   //--------------------------------------------------------------------------------
   public void valueChanged(ListSelectionEvent e) 
   {
      TestProtocol test = (TestProtocol)testList.getSelectedValue();
      if (test != null)
      {
         // Sections appear as errors, a separator line, warnings, another separator, then output,
         // and empty sections still leave their separator.
         textArea.setText(test.getError() + "------------\n"
                          + test.getWarning() + "------------\n"
                          + test.getOutput());
         // Moving the caret to the start scrolls the text area back to the top for each newly
         // selected test.
         textArea.setCaretPosition(0);
      }
   } 
   //--------------------------------------------------------------------------------
   //---CellRenderer------------------------------------------------------------------
   class MyCellRenderer extends JLabel implements ListCellRenderer 
   {
      public MyCellRenderer()
      {
         setOpaque(true);
      }
      public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
      {
         TestProtocol test = (TestProtocol)value;
         // The label text comes from TestProtocol.toString, which is the test name.
         setText(value.toString());
         // Selected cells get a red background; passed tests show black text, or white when
         // selected, and failed tests red text, or green when selected.
         setBackground(isSelected ? Color.red : Color.white);
         if (test.getSuccess())
            setForeground(isSelected ? Color.white : Color.black);
         else  
            setForeground(isSelected ? Color.green    : Color.red);   
         return this;
      }
   }   
   //--------------------------------------------------------------------------------
   //---Main---------------------------------------------------------------------------
   public static void main(String[] args)
   {
      TestSuiteViewer instance = new TestSuiteViewer();
      // Marked standalone before doIt so that closing the window ends the program.
      instance.standalone = true;
      BeanCLParser.parseOptions(instance,args);
      try
      {
         instance.doIt();
      }
      catch (Throwable t)
      {
         // Any Throwable from building the window is reported as fatal, and the program then exits
         // with status 1.
         ErrorManager.showError("TestSuiteViewer failed:" + t.getMessage(),ErrorManager.FATAL_EXIT,t);
         System.exit(1);
      }
   }
   //--------------------------------------------------------------------------------
}
