/*
 * Shows a Swing frame with a tree of devices and their settings, lets the user pick one pair and
 * returns it as a two-element array, or null when nothing is confirmed. EntryPoint parses the
 * arguments, sets up tracing and look and feel, builds the frame and preselects the requested
 * device and setting, falling back to "Standard" when either is not found. It then blocks in a
 * polling loop until closePPDSelect clears the frame reference held by the shared mediator. The
 * edit action hides the frame, runs PPDReader on the current selection, then reloads the tree and
 * selects the pair that PPDReader returned.
 */
package de.ralvimex.ppdreader;

import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.debug.TraceSwing;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.ACButtonCancel;
import de.ralvimex.std.gui.ACButtonOkay;
import de.ralvimex.std.gui.ACFrame;
import de.ralvimex.std.gui.ACPanel;
import de.ralvimex.std.gui.SwingWorker;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/** PPD Reader Utility - Select Device and Settings
 *  <p>
 *  Call Example: <code>
 *   java de.ralvimex.ppdreader.PPDSelect --device="Standard" --settings="Standard"
 *  </code>
 */
public class PPDSelect extends ACPanel implements PPD_SelectConstants
  {
    private static final String rcsID   = "$Id: PPDSelect.java,v 1.6 2007-02-26 18:30:57 dev Exp $";
    private static final boolean programTrace = true;
    private static final boolean classTrace   = true;
    /**
     * Shared by the panel, the edit action and the button listeners; a non-null frame in it means
     * the selection window is open, and the wait loop in EntryPoint watches exactly that
     * reference.
     */
    private PPD_SelectMediator   mediator = new PPD_SelectMediator();
    /**
     * Reset at the start of every EntryPoint call and set true only by the OK button, so closing
     * the window, Cancel or an error all lead EntryPoint to return null.
     */
    private boolean              resultOk = false;
    /**
     * Taken from the parsed parameters; main reads it to decide whether to call System.exit after
     * EntryPoint returns.
     */
    private boolean              isRPC    = false;
    /**
     * Replaced by a fresh tree on every EntryPoint call; the inner action reaches it through the
     * outer instance, so the action works only after EntryPoint has built the tree.
     */
    private PPD_SelectTree       tree     = null;
    
    
    /** Long running task 
     *  - starts PPD Reader in another frame
     */
    private class CallPPDReaderAction extends AbstractAction
    {
        /**
         * The constructor is always given the outer mediator, so this field and the outer one
         * refer to the same object.
         */
        private PPD_SelectMediator mediator;
        
       /** Constructor 
        * @param m    mediator
        */
        CallPPDReaderAction(PPD_SelectMediator m)
        {
            // The button label is looked up through the mediator's parameters, so they must
            // already be set; EntryPoint sets them before it creates this action.
            super(m.getPPD_SelectParameter().getMessageText(
                                                      "PPD_Select.EditButton"));
            mediator = m;
        }
        
       /**    
        * Hides the selection frame, runs the PPD Reader for the selected
        * device and setting and reloads the tree afterwards.
        * @param e   the action event
        */
        public void actionPerformed(ActionEvent e)
        {
            // construct does the call into PPDReader and keeps its answer in result; finished runs
            // afterwards to rebuild the tree and show the frame again.
            SwingWorker worker = new SwingWorker()
              {
                String[] result;
                
                public Object construct()
                {
                    PPDReader ppdReader = new PPDReader();
                    
                    if (mediator.getFrame() != null) mediator.getFrame().setVisible(false);
                    
                    // Storing the current selection first means that if PPDReader returns null,
                    // finished reselects the pair that was selected before.
                    mediator.setDeviceName   (tree.getDeviceSelected());
                    mediator.setSettingName  (tree.getSettingSelected());
                    
                    // For example, device "Standard" and setting "Standard" give the arguments
                    // "--device=Standard", "--setting=Standard" and "--rpc=false".
                    result = ppdReader.EntryPoint(new String[] {
                                               "--device="+tree.getDeviceSelected(),
                                               "--setting="+tree.getSettingSelected(),
                                               "--rpc=false"
                                             });
                    // On null the names stored above stay in place; otherwise element 0 is the
                    // device and element 1 the setting.
                    if (result != null)
                      {
                        mediator.setDeviceName   (result[0]);
                        mediator.setSettingName  (result[1]);
                      }
                    return result;
                }

                public void finished()
                {
                    // The tree is reloaded before the selection is set so that a device or setting
                    // added by the reader can be found; the names are converted through MenuStatic
                    // into the form the tree selects by.
                    tree.reload();
                    tree.setDeviceSelected(MenuStatic.getDeviceExpanded(mediator.getDeviceName()));
                    tree.setSettingSelected(MenuStatic.getSettingExpanded(mediator.getDeviceName(),
                                                                          mediator.getSettingName()));
                    // The frame is shown again only if it has not been closed and cleared in the
                    // meantime.
                    if (mediator.getFrame() != null) mediator.getFrame().setVisible(true);
                }
              };
            worker.start();
        }
    }
    
   /** PPD Reader
    *  @param argv       PPDSelect command argv
    *
    *  @return String[]  null if the selection was cancelled, otherwise:
    *                    String[0] = selected Device
    *                    String[1] = selected Setting
    */
    public String[] EntryPoint(String[] argv)
    {
        final boolean methodTrace = true;
        PPD_SelectParameter   param;

        // The panel may be used for several calls, so the flags from the previous call are cleared
        // before anything else.
        isRPC                 = false;
        resultOk              = false;
        mediator.setPPD_SelectParameter(new PPD_SelectParameter());
        param                 = mediator.getPPD_SelectParameter();

        // A parse failure returns before any frame exists, so the wait loop is never reached.
        if (param.parseArguments(argv) == false) return null;

        Trace.setTraceLevel(param.getTraceLevel());
        
        // The trace target is chosen by name: "-" writes to standard output, the TraceSwing class
        // name routes to TraceSwing.trace, and any other value is opened as a file; if opening
        // fails a warning is printed and Trace.out is left as it was.
        if (param.getTraceFile() != null)
          {
            if (param.getTraceFile().equals("-"))
                Trace.out = new PrintWriter(System.out);
            else if (param.getTraceFile().equals("de.ralvimex.std.debug.TraceSwing"))
                Trace.out = TraceSwing.trace;
            else
              {
                try 
                  { 
                    Trace.out = new PrintWriter(new FileOutputStream(param.getTraceFile()));
                  }
                catch (IOException ioe)
                  {
                    System.err.println("warning: can't set Tracefile:"+param.getTraceFile());
                  }
              }
          }

        isRPC = mediator.getPPD_SelectParameter().getRPC();

        // A look and feel that cannot be set only produces a warning, and the frame is built with
        // the current one.
        if (param.getLAFM() != null)
          {
            try
              {
                UIManager.setLookAndFeel(param.getLAFM());
              }
            catch (Exception ex)
              {
                ErrorManager.showError(param.getMessageText("PPDReader.Error.CantSetPLAF",
                                                            new Object[] {param.getLAFM()}
                                                           ),
                                       ErrorManager.WARNING);
              }
          }

        tree = new PPD_SelectTree();

        try
          {
            /*----------------------------------------------------------------------------*/
            /* Create Frame                                                               */
            /*----------------------------------------------------------------------------*/
            ACFrame frame = new ACFrame(param.getMessageText("PPD_Select.Title")+" "+
                                                             "v1.02.1");
            // Closing by the window button goes through closePPDSelect, which also clears the
            // frame reference that the wait loop polls.
            frame.addWindowListener(new WindowAdapter()
              {
                public void windowClosing(WindowEvent e)
                {
                    closePPDSelect();
                }
              } );
            
            // The frame is registered before anything can call closePPDSelect, because both the
            // wait loop and closePPDSelect rely on this reference.
            mediator.setFrame(frame);

            /*----------------------------------------------------------------------------*/
            /* Set parameter for panel                                                    */
            /*----------------------------------------------------------------------------*/
            setBackground(frame.getContentPane().getBackground());
            setBorder(BorderFactory.createEmptyBorder(5,5,15,5));
            setLayout(new BorderLayout(0,15));
            frame.getContentPane().add(this, BorderLayout.CENTER);

            /*----------------------------------------------------------------------------*/
            /* Create panel with OK/Cancel Buttons                                        */
            /*----------------------------------------------------------------------------*/
            ACPanel              okcancel = new ACPanel();
            ACButtonCancel cButton = new ACButtonCancel();
            ACButtonOkay   okButton = new ACButtonOkay();
            okcancel.add(okButton);
            okcancel.add(cButton);
            
            // OK copies the tree selection into the mediator before closing, so EntryPoint returns
            // the confirmed pair.
            okButton.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) 
                 {
                   resultOk = true;
                   mediator.setDeviceName   (tree.getDeviceSelected());
                   mediator.setSettingName  (tree.getSettingSelected());
                   closePPDSelect();
                 }
            });
            
            // Cancel leaves resultOk false, so EntryPoint returns null.
            cButton.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) 
                 {
                   closePPDSelect();
                 }
            });

            frame.getContentPane().add(okcancel, BorderLayout.SOUTH);
            // Pressing Enter in the frame triggers the OK button.
            frame.getRootPane().setDefaultButton(okButton);
                       
            /*----------------------------------------------------------------------------*/
            /* Pack Frame                                                                 */
            /*----------------------------------------------------------------------------*/
            frame.pack();
            // With the default close behaviour the window could vanish while its reference stays
            // set, and the wait loop would never end; here only the listener above closes it.
            frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

            /*----------------------------------------------------------------------------*/
            /* add Tree to Screen                                                         */
            /*----------------------------------------------------------------------------*/
            if (MenuStatic.assureCustomerPS_Device() == false)
              {
                // Without the required directories the frame is closed and null returned, so the
                // caller gets no selection.
                ErrorManager.showError(param.getMessageText("PPDReader.Error.DirectoriesNotFound"
                                                           ),
                                       ErrorManager.FATAL_EXIT);
                closePPDSelect();
                return null;
              }                
            
            // The defaults are overridden field by field: for example, --device="X" alone selects
            // device X with setting "Standard".
            mediator.setDeviceName   ("Standard");
            mediator.setSettingName  ("Standard");
            
            if (param.getDeviceName() != null || param.getSettingName() != null)
              {
                if (param.getDeviceName() != null)
                    mediator.setDeviceName   (param.getDeviceName());
                
                if (param.getSettingName() != null)
                    mediator.setSettingName  (param.getSettingName());
              }
            
            // a panel used again (over RPC) drops the tree and button of the last call
            removeAll();
            add(tree, BorderLayout.CENTER);
            
            // An unknown device is reported and replaced by "Standard"; the setting is then looked
            // up under the resulting device, so device "Foo" with setting "Bar" becomes setting
            // "Bar" under "Standard".
            if (tree.setDeviceSelected(MenuStatic.getDeviceExpanded(mediator.getDeviceName())) == false)
              {
                String errorMessage = param.getMessageText("PPDSelect.EntryPoint.DeviceNotFound",
                                                           new Object[] {mediator.getDeviceName()}
                                                          );
                JOptionPane.showMessageDialog(mediator.getFrame(), 
                                              errorMessage,
                                              param.getMessageText("PPDSelect.EntryPoint.DeviceNotFound.title"
                                                                  ),                               
                                              JOptionPane.WARNING_MESSAGE);
                mediator.setDeviceName   ("Standard");
                tree.setDeviceSelected(MenuStatic.getDeviceExpanded(mediator.getDeviceName()));
              }
            
            if (tree.setSettingSelected(MenuStatic.getSettingExpanded(mediator.getDeviceName(),
                                                                      mediator.getSettingName())) == false)
              {
                String errorMessage = param.getMessageText("PPDSelect.EntryPoint.SettingNotFound",
                                                           new Object[] {mediator.getDeviceName(),
                                                                         mediator.getSettingName()}
                                                          );
                JOptionPane.showMessageDialog(mediator.getFrame(), 
                                              errorMessage,
                                              param.getMessageText("PPDSelect.EntryPoint.SettingNotFound.title"
                                                                  ),                               
                                              JOptionPane.WARNING_MESSAGE);
                // If the setting is also missing under that device, "Standard" is selected as the
                // setting.
                mediator.setSettingName  ("Standard");
                tree.setSettingSelected(MenuStatic.getSettingExpanded(mediator.getDeviceName(),
                                                                      mediator.getSettingName()));
              }
            
            
            // One action instance serves both the popup menu and the button below, so both start
            // the same worker.
            CallPPDReaderAction call = new CallPPDReaderAction(mediator);
            final JPopupMenu popUp = new JPopupMenu();
            popUp.add(call);
            tree.tree.addMouseListener(new MouseAdapter() 
              {
                public void mousePressed(MouseEvent e) 
                {
                    maybeShowPopup(e);
                }

                public void mouseReleased(MouseEvent e) 
                {
                    maybeShowPopup(e);
                }
                
                private void maybeShowPopup(MouseEvent e) 
                {
                    // The check runs on both press and release because Swing platforms differ in
                    // which of the two events is the popup trigger.
                    if (e.isPopupTrigger()) 
                      {
                        popUp.show(e.getComponent(),
                        e.getX(), e.getY());
                      } // end of if (e.isPopupTrigger())
                }
            } // end of MouseAdapter
            );             

            // The button uses the action's name as its label, so it shows the same text as the
            // popup entry.
            JButton button = new JButton((String)
                                         call.getValue(Action.NAME));
            button.addActionListener(call);
            add(button, BorderLayout.SOUTH);
                                         
            /*****************************************************************************/
            /* Display window                                                            */
            /*****************************************************************************/
            frame.pack();
            // Centering follows the second pack so that it uses the final frame size.
            frame.center();
            frame.setVisible(true);
          }
        catch (NullPointerException nullPtrExc)
          {
            // Both exception branches report the error and close the frame.
            Trace.traceln(classTrace,"e",nullPtrExc);
            nullPtrExc.printStackTrace();
            ErrorManager.showError("null pointer exception", ErrorManager.FATAL_EXIT, nullPtrExc);
            closePPDSelect();
          }
        catch (Exception e) 
          {
            Trace.traceln(classTrace,"e",e);
            e.printStackTrace();
            ErrorManager.showError(e.getMessage(), ErrorManager.FATAL_EXIT);
            closePPDSelect();
          }
          
       Trace.traceln(classTrace,"loop reached");
       // EntryPoint blocks its caller until closePPDSelect clears the frame reference. Joining the
       // current thread never completes, so each pass simply waits one second, and interrupts are
       // ignored. If an exception was caught, the frame was already closed there, so the wait
       // ends at once.
       while (mediator.getFrame() != null)
         {
            try { Thread.currentThread().join(1000); } catch (InterruptedException ie) {}
         }
       
       // resultOk is still false after Cancel, the window close button, missing directories or a
       // caught exception.
       if (resultOk == false) return null;
       
        // The result holds the mediator's names as they stand after OK: element 0 is the device
        // and element 1 the setting.
        String[]   result = new String[2];
        result[0]         = mediator.getDeviceName();
        result[1]         = mediator.getSettingName();

        Trace.tracing(classTrace);
        Trace.traceln(classTrace,"result",result);
        Trace.tracing(false);
        return result;
    }
    
    /**
     * Can be called more than once, because the null check makes later calls do nothing; setting
     * the frame to null releases EntryPoint's wait loop and stops the worker's finished from
     * showing the frame again.
     */
    void closePPDSelect()
    {
        if (mediator.getFrame() != null)
          {
            mediator.getFrame().setVisible(false);
            mediator.getFrame().dispose();
            mediator.getFrame().removeAll();
            mediator.setFrame(null);
          }
    }
    

  /** - call EntryPoint from command line and print the result
      - call System.exit if command line call (RPC ==false)
   * @param args   argv from command line
   */
    public static void main(String[] args)
    {
        // A new panel instance is created for the single command-line call.
        PPDSelect ppdSelect = new PPDSelect();

        String[] result = ppdSelect.EntryPoint(args);
        
        if (result != null)
          {
            // Each element goes on its own line: the device first, then the setting.
            for (int ii=0;ii<result.length;ii++)          
                System.out.println(result[ii]);
          }
          
        // In RPC mode the process is left running so the calling side can continue; otherwise the
        // JVM ends here, whatever EntryPoint returned.
        if (ppdSelect.isRPC == false) System.exit(0);
    }
  }
