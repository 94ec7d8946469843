/*
 * Lets the user switch the Swing look and feel between Metal and Motif with two grouped radio
 * buttons. The constructor preselects the button whose class name matches the configured look and
 * feel, and the shared listener first applies the chosen look and feel to the whole frame, then
 * stores its class name in the config. Because updateState is empty, the buttons reflect the
 * config only at construction.
 */
package de.ralvimex.psfrontend;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Diese Klasse erlaubt das Umschalten des Look And Feels in den Metal Look
 * bzw. den Motif Look
 */

class PanelLAF extends PSPanel
{
  /**
   * Kept as fields so updateButtons can preselect one of them after construction.
   */
  private JRadioButton butMetal_m;
  private JRadioButton butMotif_m;

  public PanelLAF(PSMediator mediator)
  {
    super(mediator);

    JPanel          panelMetal;
    JPanel          panelMotif;
    ButtonGroup     group;
    ButtonListener  buttonListener;

    // One listener serves both buttons and tells them apart by action command.
    buttonListener = new ButtonListener();

    // Metal Button

    panelMetal  = new JPanel();
    butMetal_m = new JRadioButton(getMessage("Metal"));
    butMetal_m.addActionListener(buttonListener);
    butMetal_m.setActionCommand("butMetal");
    panelMetal.add(butMetal_m);


    // Motif Button
    
    panelMotif  = new JPanel();
    butMotif_m = new JRadioButton(getMessage("Motif"));
    butMotif_m.addActionListener(buttonListener);
    butMotif_m.setActionCommand("butMotif");
    panelMotif.add(butMotif_m);

    // The group makes the two buttons mutually exclusive.
    group = new ButtonGroup();

    group.add(butMotif_m);
    group.add(butMetal_m);

    setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getMessage("Title")),
                                                 BorderFactory.createEmptyBorder(0,5,0,5)));

    add(panelMetal);
    add(Box.createRigidArea(new Dimension(5, 0)));
    add(panelMotif);

    // If the config names neither class, no button starts selected.
    updateButtons();
  }


    //
    // Methods from PSPanel
    //


  @Override
  public void updateState()
  {
  }


  private void updateButtons()
  {
    // Compares full class names, so these strings must match exactly what the listener stores in
    // the config.
    if(getConfig().getLookAndFeel().equals("javax.swing.plaf.metal.MetalLookAndFeel"))
    {
      butMetal_m.setSelected(true);
    }
    else if(getConfig().getLookAndFeel().equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel"))
    {
      butMotif_m.setSelected(true);
    }
  }

  private void setLAF(String laf)
  {
    // Clicking the button of the already active look and feel therefore does nothing.
    if(getConfig().getLookAndFeel().equals(laf)) return;

    try
    {
      UIManager.setLookAndFeel(laf);
      // updateComponentTreeUI re-installs the UI delegates of every component in the frame; pack
      // then resizes the frame, since the new look and feel can change preferred sizes.
      SwingUtilities.updateComponentTreeUI(getFrame());
      getFrame().pack();
    }

    catch (Exception x)
    {
    }
  }


  // Listener class :

  class ButtonListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      // Only the two commands set in the constructor are handled; any other command changes
      // nothing.
      String cmd = e.getActionCommand();

      // setLAF vergleicht mit der Konfiguration, daher vor dem Speichern aufrufen
      if(cmd.equals("butMetal"))
      {
        setLAF("javax.swing.plaf.metal.MetalLookAndFeel");
        getConfig().setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
      }
      else if(cmd.equals("butMotif"))
      {
        setLAF("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
        getConfig().setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
      }
    }
  }
}
