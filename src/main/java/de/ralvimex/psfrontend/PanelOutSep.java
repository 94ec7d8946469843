/*
 * Lets the user choose between full-colour output and separated output with two grouped radio
 * buttons, each shown next to a small icon. The listener writes the matching OUTPUTINTO constant
 * into the profile, and updateState reads that value back into the buttons, so changes flow both
 * ways between the profile and the buttons. The constructor calls updateState once so the buttons
 * show the current profile value.
 */
package de.ralvimex.psfrontend;

import de.ralvimex.std.ArtCom;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Diese Klasse erlaubt die Auswahl der Komponenten mit denen ein
 * Bild erzeugt werden soll.
 */

class PanelOutSep extends PSPanel
{
    private static final String rcsID = "$Id: PanelOutSep.java,v 1.7 2010-12-07 16:16:30 dev2 Exp $";

    private JRadioButton butSepa_m;
    private JRadioButton butFull_m;

    // Konstruktor:

    public PanelOutSep(PSMediator mediator)
    {
        super(mediator);

     
        JPanel         panelFullColor;
        JPanel         panelSeparated;
        ButtonGroup    group;
        ButtonListener buttonListener;

        buttonListener = new ButtonListener();
    
        // Full colour:
        panelFullColor = new JPanel();
        butFull_m = new JRadioButton(getMessage("FullColor"));
        butFull_m.addActionListener(buttonListener);
        butFull_m.setActionCommand("butfull");
        panelFullColor.add(butFull_m);
        // The icon is loaded through ArtCom.getImageIcon by file name.
        panelFullColor.add(new JLabel(ArtCom.getImageIcon("comptiny.gif")));
      
        // Separated: alle Farbauszüge
        panelSeparated = new JPanel();
        butSepa_m = new JRadioButton(getMessage("Separated"));
        butSepa_m.addActionListener(buttonListener);
        butSepa_m.setActionCommand("butsepa");
        panelSeparated.add(butSepa_m);
        panelSeparated.add(new JLabel(ArtCom.getImageIcon("septiny.gif")));

        // Grouping makes full colour and separated mutually exclusive.
        group = new ButtonGroup();

        group.add(butSepa_m);
        group.add(butFull_m);

        add(panelFullColor);
        add(Box.createRigidArea(new Dimension(5, 0)));
        add(panelSeparated);

        // Called only after both buttons exist, because updateState dereferences them.
        updateState();
    }

  //
  // Methods from PSPanel
  //

  public void updateState()
  {
      // Inside the ButtonGroup a setSelected(false) call has no effect, so only the true call
      // changes the selection; if the profile holds neither value, the previous selection stays.
      butFull_m.setSelected(getProfile().getOutputInto() == PSProfile.OUTPUTINTO_FULLCOLOR);
      butSepa_m.setSelected(getProfile().getOutputInto() == PSProfile.OUTPUTINTO_SEPARATED);
  }

  // Listener Klasse
    
  class ButtonListener implements ActionListener
  {
      public void actionPerformed(ActionEvent e)
      {
          String cmd = e.getActionCommand();

          // The commands compared here must match the strings set in the constructor; any other
          // command leaves the profile unchanged.
          if (cmd.equals("butsepa"))
          {
              getProfile().setOutputInto(PSProfile.OUTPUTINTO_SEPARATED);
          }
          else if (cmd.equals("butfull"))
          {
              getProfile().setOutputInto(PSProfile.OUTPUTINTO_FULLCOLOR);
          }
      }
  }
}
