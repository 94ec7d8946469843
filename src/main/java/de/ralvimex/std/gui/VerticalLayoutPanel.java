package de.ralvimex.std.gui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
* A Gridbag JPanel that stacks its components vertically. 
*/
public class VerticalLayoutPanel extends JPanel {

   private GridBagLayout l = new GridBagLayout();
   private GridBagConstraints c = new GridBagConstraints();

    public VerticalLayoutPanel() {
        setLayout(l);
        // REMAINDER ends the row after each component, so every component gets its own row.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 0.5; c.fill = GridBagConstraints.HORIZONTAL;
    }

   /**
    * Component is added to the panel's end.
    */
    public Component add(Component comp) {
      // Only this add overload applies the constraints; the other add methods leave GridBagLayout
      // defaults.
      l.setConstraints(comp, c);
      return super.add(comp);
    }

}
