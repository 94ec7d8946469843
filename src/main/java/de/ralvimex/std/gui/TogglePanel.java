package de.ralvimex.std.gui;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
* Attractive set of buttons that can be toggled. Only one button can
* be toggled. The selection is stored in a Properties object.
*/
public class TogglePanel extends JPanel implements ActionListener {

   private String name;
   private Properties properties;
   private Hashtable buttons = new Hashtable();
   private ButtonGroup group = new ButtonGroup();

   /**
 	* @param name name of the property
 	* @param properties the properties object to be stored in
 	*/
   public TogglePanel(String name, Properties properties) {
      this.name = name;
      this.properties = properties;
   }

   public void addOption(String actionCommand, String name, Icon icon) {
      JToggleButton button = new JToggleButton(icon);
      button.addActionListener(this);
      // A button starts selected only when its command equals the stored property value. If
      // nothing matches, no button is selected.
      button.setSelected(actionCommand.equals(properties.getProperty(this.name)));
      button.setToolTipText(name);
      button.setActionCommand(actionCommand);
      button.setMargin(new Insets(3,3,3,3));
      // The group keeps at most one button selected at a time.
      group.add(button);
      // Buttons are keyed by action command. A duplicate command replaces the map entry, but both
      // buttons stay in the panel and the group.
      buttons.put(actionCommand, button);
      add(button);
   }

   /**
    * Checks one of the buttons
    * @param actionCommand the actionCommand associated with the button
    */
   public boolean isSelected(String actionCommand) {
      // An unknown command has no map entry and throws a NullPointerException.
      return ((JToggleButton)buttons.get(actionCommand)).isSelected();
   }

   /**
    * Gets the action command of the selected button, or null if none is selected
    */
   public String getSelected() {
      // Hashtable order is arbitrary, which does not matter because at most one button is
      // selected.
      Enumeration enumeration = buttons.keys();
      while (enumeration.hasMoreElements()) {
         String key = (String)enumeration.nextElement();
         if (isSelected(key)) return (key);
      }
      return (null);
   }

   private Vector actionListeners = new Vector();

   public void addActionListener(ActionListener al) { actionListeners.addElement(al); }

   public void removeActionListener(ActionListener al) { actionListeners.removeElement(al); }

   private void notifyListeners(ActionEvent ae) {
       Enumeration enumeration = actionListeners.elements();
       while (enumeration.hasMoreElements()) {
           ActionListener al = (ActionListener)enumeration.nextElement();
           al.actionPerformed(ae);
       }
   }

   public void actionPerformed(ActionEvent event) {
      // The chosen command is stored under the property name. The event sent on carries the
      // property name as its command, not the chosen option.
      properties.put(name, event.getActionCommand());
      notifyListeners(new ActionEvent(this, event.getID(), name));
   }

   /**
 	* @param actionCommand the action command associated with a button
 	*/
   public void setSelected(String actionCommand) {
      JToggleButton button = (JToggleButton)buttons.get(actionCommand);
      // Unknown commands are ignored. Selecting programmatically fires no action event, so the
      // properties are not updated.
      if (button != null) button.setSelected(true);
   }

   public String toString() {
      return name;
   }

}
