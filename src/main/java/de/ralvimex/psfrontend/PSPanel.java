package de.ralvimex.psfrontend;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.gui.ACPanel;

import javax.swing.BorderFactory;
import javax.swing.JFrame;

/**
*  Base class for every panel.
*
*/
abstract class PSPanel extends ACPanel {
   private static final String rcsID
        = "$Id: PSPanel.java,v 1.16 2003-09-17 16:53:23 dev Exp $";
   
   protected JFrame frame_m;
   protected PSConfig config_m;
   protected PSProfile profile_m;
   protected PSMediator mediator_m;

   /**
   *  Saves the Panel ID.
   */
   protected transient String panelID_m;

   /**
   *  Creating a PSPanel.
   *
   *@param  mediator  mediator object
   */
   public PSPanel(PSMediator mediator) {
      // Registers before any field is set; this only works because getPanelID depends on the class
      // alone.
      mediator.addPSPanel(this);
      
      mediator_m = mediator;
      frame_m = mediator.getFrame();
      // Must be set before setBorder below, since getTitle() reads the config to pick
      // second-edition messages.
      config_m = mediator.getConfig();
      profile_m = mediator.getProfile();
      
      // getTitle() runs inside this constructor, before subclass fields are initialised, so an
      // override must not use them.
      setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(getTitle()),
                    BorderFactory.createEmptyBorder(3, 3, 3, 3)));
   }


   /**
   *  Return the frame of the Application.
   *
   *@return    PSFrontend
   */
   protected JFrame getFrame() {
      return frame_m;
   }


   /**
   *  Return the config of the Application.
   *
   *@return    PSConfig
   */
   protected PSConfig getConfig() {
      return config_m;
   }


   /**
   *  Return the profile of the Application.
   *
   *@return    PSProfile
   */
   protected PSProfile getProfile() {
      return profile_m;
   }


   /**
   *  Returns the mediator object reference.
   *
   *@return    mediator object reference
   */
   protected PSMediator getMediator() {
      return mediator_m;
   }


   /**
   *  If look or state of the panel is changed.
   */
   protected void changeState() {
      getMediator().changeState(this);
   }


   /**
   *  Return the PSClassName.
   *
   *@return    full class name for the panel (minus package name)
   */
   public String getPanelID() {
      // Computed once. Example: "de.ralvimex.psfrontend.PanelAntia" gives "PanelAntia"; a nested
      // class would give "Outer$Inner".
      if (panelID_m == null) { 
         String className = getClass().getName();
         int i = className.lastIndexOf('.');
         panelID_m = className.substring(i+1);
      }
      return panelID_m;
   }


   /**
   *  Updates the state of all panel components.
   */
   public void updateState() {
   }


   /**
   *  clean up function, is called at the end
   */
   public void cleanUp() {
   }
   
   
   /**
   *  Return the titel of the panel for a Border.
   *
   *@return    titel of the panel for a Border.
   */
   protected String getTitle() {
      return getMessage("Title");
   }


   /**
   *  Return the tabtitel of the panel for the top level tabbed view.
   *
   *@return    tabtitel of the panel for the top level tabbed view.
   */
   protected String getTabTitle() {
      return getMessage("TabTitle");
   }


   /**
   *  Return the message of the parameter key.
   *
   *@param  key  for message
   *@return      message to key
   */
   protected String getMessage(String key) {
      return getMessageOfKey(key, null);
   }
   

   /**
   *  Return the message of the parameter key.
   *
   *@param  key  for message
   *@param  objs Array
   *@return      message to key with parameters
   */
   protected String getMessage(String key, Object[] objs) {
      return getMessageOfKey(key, objs);
   }
   

   /**
   *  This function returns for the key a message from the 
   *  PSPanel message file.
   *
   *@param  key  for the message
   *@param  objs Array
   *@return      I18n message
   */
   private String getMessageOfKey(String key, Object[] objs) {
      String cname = ArtCom.getClassName(getClass());
      // key of the message
      String val = cname + "." + key;
      String msg = getI18NMessage(val, objs);
      // If the second edition panel has no own message, use the one
      // of the panel without the "SE" prefix
      if (getConfig().isSecondEdition() 
                   && msg.equals(val) && cname.startsWith("SEPanel")) {
         // Drops the "SE" prefix, e.g. "SEPanelIO.Title" falls back to "PanelIO.Title".
         cname = cname.substring(2, cname.length());
         val = cname + "." + key;
         msg = getI18NMessage(val, objs);
      }
      return msg;
   }


   /**
   *  This function returns for a single value with the key a message
   *  from the PSPanel message file.
   *
   *@param  key  describe for the message
   *@param  objs Array
   *@return      I18n message
   */
   private String getI18NMessage(String key, 
                                Object[] objs) {
     // A null array selects the overload without parameters.
     if(objs != null) { 
        return I18N.getMessage(key, objs);
     }
     else {
        return I18N.getMessage(key);
     }
   }


   /**
   *  Print trace message.
   *
   *@param  msg  message.
   */
   protected void traceln(String msg) {
      // Appends the platform line separator and delegates to trace().
      trace(msg + System.getProperty("line.separator"));
   }
   
      
   /**
   *  Print trace message.
   *
   *@param  msg  message.
   */  
   protected void trace(String msg) {
      String cname = ArtCom.getClassName(getClass());
      
      PSTrace.trace("[" + cname + "] " + msg);
   }
}
