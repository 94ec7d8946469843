/*
 * Coordinates the application's panels: each panel registers itself by its panel ID, and when one
 * reports a change, changeState looks up which dependent panels to refresh and calls their
 * updateState. The frame, config and profile are held here and handed to every panel, and
 * ProofThread runs proofs on the current profile and config. While the start window is open, each
 * registration advances its progress bar. cleanUp is passed on to every registered panel at the
 * end.
 */
package de.ralvimex.psfrontend;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.gui.ACProgressWindow;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
*  This class could switch between panels whenever input changes.
*/
class PSMediator {
   /**
    * These four are static, so each constructor call overwrites them and the last mediator built
    * decides what every instance returns.
    */
   protected static JFrame frame_m;
   protected static PSConfig config_m;
   protected static PSProfile profile_m;
   /**
    * Maps panel ID to panel; a second panel with the same ID replaces the first, and only the
    * later one then gets updates and cleanUp.
    */
   protected static Hashtable tab_m;
   protected ProofThread proofThread_m;
   private ACProgressWindow win_m;
   /**
    * Counts panels added while the start window is open; it is never reset, so reopening the
    * window continues from the old count.
    */
   private int countPanels_m = 0;
   private boolean openStartWindow_m;

   /**
    *  Constructor sets frame, config and profile.
    *
    *@param  frame    frame of the application
    *@param  config   configuration of the application
    *@param  profile  visible part of the application
    */
   public PSMediator(JFrame frame, 
                     PSConfig config, 
                     PSProfile profile) {
      frame_m = frame;
      config_m = config;
      profile_m = profile;
      tab_m = new Hashtable();
      proofThread_m = new ProofThread();
      
      JLabel labShark;
      Calendar today = Calendar.getInstance();
      // December 6 through 26 inclusive picks the other icon; December 5 or 27 gets the usual one.
      if (today.get(Calendar.MONTH) == Calendar.DECEMBER
          && today.get(Calendar.DAY_OF_MONTH) >= 6
          && today.get(Calendar.DAY_OF_MONTH) <= 26)
      {
         // Special shark for Christmas :-)
         labShark = new JLabel(ArtCom.getImageIcon("JawsSanta.gif"));
      }
      else {
         // Usual shark for the remaining year
         labShark = new JLabel(ArtCom.getImageIcon("Jaws.gif"));
      }

      // The progress bar runs from 0 to 26 and is advanced by addPSPanel.
      win_m = new ACProgressWindow(frame, 
                                   labShark,
                                   0,
                                   26);
      // Panels added before openStartWindow do not move the progress bar.
      openStartWindow_m = false;
   }


   /**
    *  Adds a new panel to the collection.
    *
    *@param  panel        panel to add
    */
   public void addPSPanel(PSPanel panel) {
      String name = panel.getPanelID();
      tab_m.put(name, panel);

      traceln("add panel " + name);
      // The counter only increases while the window is open, so the bar reflects the panels built
      // after opening it.
      if (openStartWindow_m) {
         win_m.setValue(++countPanels_m);
      }
   } 


   /**
    *  If a panel's look request for a change.
    *
    *@param  panel  calling panel.
    */
   public void changeState(PSPanel panel) {
      String name = panel.getPanelID();

      // Each edition has its own dependency table keyed by the ID of the panel that changed; a
      // name with no entry refreshes nothing in the second edition.
      if (getConfig().isSecondEdition()) {
         if (name.equals("SEPanelCTLW")) {
             updateState("PanelResolution");
             updateState("PanelResolutionAprion");
             updateState("SEPanelSpecialOptions");
             updateState("SEPanelIO");
             updateState("SEPanelAntia");
             updateState("SEPanelOptions");
             updateState("SEPanelInSep");
             updateState("PanelScreenSelect");
             updateState("PanelOutputCompressionCT");
         }
         else if (name.equals("PanelInput")) {
             updateState("PanelProof");
             updateState("PanelOutputCT");
             updateState("PanelOutputLW");
             updateState("SEPanelIO");
         }
         else if (name.equals("SEPanelOutputCT")) { 
             updateState("SEPanelIO");
         }
         else if (name.equals("PanelOutputCT")) { 
             updateState("PanelOutputLW");
             updateState("SEPanelIO");
         }
         else if (name.equals("PanelOutputFormatCT")) {
             updateState("SEPanelInSep");
             updateState("PanelOutputCT");
             updateState("PanelScreenSelect");
             updateState("PanelOutputCompressionCT");
         }
         else if (name.equals("PanelOutputLW")) {
             updateState("SEPanelIO");
         }
         else if (name.equals("SEPanelInSep")) {
             updateState("SEPanelExtraOptions");
         }
         else if (name.equals("SEPanelOutSep")) {
             updateState("PanelScreenSelect");
             updateState("PanelOutputCompressionCT");
             updateState("SEPanelInSep");
             updateState("SEPanelExtraOptions");
         }
         else if (name.equals("SEPanelAntia")) {
             updateState("PanelScreenSelect");
             updateState("PanelOutputCompressionCT");
         }
         else if (name.equals("PanelScreenSelect")) {
             updateState("PanelOutputCompressionCT");
         }
         else if (name.equals("SEPanelProfile")) {
             // A profile change can affect any panel, so every registered panel is refreshed.
             updateAllStates();
         }
         else if (name.equals("SEPanelExtraOptions")) {
             updateState("SEPanelInSep");
         }
       }
       else {
         if (name.equals("PanelCTLW")) {
            updateState("PanelResolution");
            updateState("PanelOutput");
            updateState("PanelExtraOptions");
            updateState("PanelAntia");
         }
         else if (name.equals("PanelInput")) { 
            updateState("PanelOutput");
            updateState("PanelProof");
         }      
         else if (name.equals("PanelInSep")) {
            updateState("PanelSepSeq");
         }      
         else if (name.equals("PanelProfile")) {
            updateAllStates();
         }
         // In the first edition the status panel is refreshed after every change, including names
         // with no entry above.
         updateState("PanelStatus");
      }
   }


   /**
    *  update panels state.
    */
   public void updateAllStates() {
      // Hashtable key order is unspecified, so panels must not depend on being updated in a
      // particular order.
      Enumeration keys = tab_m.keys();
      
      while(keys.hasMoreElements()) {
         updateState((String)keys.nextElement());
      }
   }

   
   /**
    *  update panel state.
    */
   protected void updateState(String name) {
      // Unknown names are ignored, which lets changeState name panels that exist in only one
      // edition.
      PSPanel p = ((PSPanel)tab_m.get(name));
      
      if (p != null) p.updateState();
   }


   /**
    *  Return frame
    *
    *@return    frame of the application
    */
   public JFrame getFrame() {
      return frame_m;
   }


   /**
    *  Returns config
    *
    *@return    config object
    */
   public PSConfig getConfig() {
      return config_m;
   }


   /**
    *  Returns profile
    *
    *@return    profile object
    */
   public PSProfile getProfile() {
      return profile_m;
   }


   /**
    *  Returns proofThread
    *
    *@return    proofThread object
    */
   public ProofThread getProofThread() {
      return proofThread_m;
   }


   /**
    *  Starts a new proof
    */
   public void startNewProof(double resolution) {
      // The proof always uses whatever profile and config the mediator holds at call time.
      proofThread_m.start(getProfile(), getConfig(), resolution);
   }
   
   
   /**
    *  Open Window
    */
   public void openStartWindow() {
      // Set before opening, so panels built from here on advance the progress bar.
      openStartWindow_m = true;
      win_m.open();
   }
   
   
   /**
    *  Close Window
    */
   public void closeStartWindow() {
      // Cleared so later registrations no longer touch the closed window.
      openStartWindow_m = false;
      win_m.close();
   }
   
   
   /**
    *  clean up function, is called at the end
    */
   public void cleanUp() {
      // Each registered panel gets its own cleanUp call, in the table's unspecified key order.
      Enumeration keys = tab_m.keys();
      
      while(keys.hasMoreElements()) {
         cleanUp((String)keys.nextElement());
      }
   }

   
   /**
    *  clean up a single panel.
    */
   private void cleanUp(String name) {
      PSPanel p = ((PSPanel)tab_m.get(name));
      
      if (p != null) p.cleanUp();
   }


   /**
    *  Print trace message
    */
   private  void traceln(String msg) {
      // Messages are prefixed with the class name, for example "[PSMediator] add panel
      // PanelAntia".
      String cname = ArtCom.getClassName(getClass());
      
      PSTrace.traceln("[" + cname + "] " + msg);
   }
}
