/*
 * Builds the input-and-output section: an input chooser on top, hidden when started from a
 * workflow, and below it a titled output box with read-only CT and LW output path fields and a
 * tabbed pane holding the CT and LW output option panels. In gravure application type, the box
 * shows only the CT path row, labelled with the "Path" message, and puts the CT panel (an
 * SEPanelOutputCT) directly under it instead of the tabs. updateState pulls fresh values from the
 * config and profile: it refreshes both option panels, reloads the path texts, and then enables or
 * disables tabs and fields according to the profile's CT/LW mode.
 */
package de.ralvimex.psfrontend;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

class SEPanelIO extends PSPanel
{
   private JTabbedPane panelTab_m;
   private JTextField tfPathCT_m;
   private JTextField tfPathLW_m;
   private PanelOutputCT panelCT_m;
   private PanelOutputLW panelLW_m;


/**
 * SEPanelIO constructor
 * Constructor for the container of the Input and Output options
 *
 * @param mediator mediator of the class
 */
public SEPanelIO( PSMediator mediator )
{
   super( mediator );
   GridBagLayout     gridbag = new GridBagLayout();
   GridBagConstraints c      = new GridBagConstraints();

   c.fill = GridBagConstraints.BOTH;
   c.anchor = GridBagConstraints.NORTH;

   // Input Chooser
   JPanel panelFileChooser = createFileChooserPanel();
   // The panel is still created, placed and added when hidden, so the output box keeps row 1 of
   // the grid in both modes.
   if ( getConfig().isStartedFromWorkflow() )
         panelFileChooser.setVisible( false );

   c.gridx = 0; c.gridy = 0;
   gridbag.setConstraints( panelFileChooser, c );

   // Output Chooser
   JPanel panelOutput = createOutput( mediator );
   c.gridx = 0; c.gridy = 1;
   gridbag.setConstraints( panelOutput, c );

   setLayout( gridbag );
   setBorder( null );
   add( panelFileChooser );
   add( panelOutput );
}

   private JPanel createFileChooserPanel()
   {
      JPanel panel = new PanelInput( getMediator() );
      panel.setLayout( new BoxLayout( panel, BoxLayout.X_AXIS ) );
      return panel;
   }

   private JPanel createOutput( PSMediator mediator )
   {
      // The CT panel type is chosen once at construction; updateState later relies on panelCT_m
      // being set by this method, whichever branch ran.
      if ( getConfig().getApplicationType() != PSConfig.AT_GRAVURE )
         panelCT_m = new PanelOutputCT( mediator );
      else
         panelCT_m = new SEPanelOutputCT( mediator );
      panelLW_m = new PanelOutputLW( mediator );

      panelTab_m = new JTabbedPane();
      panelTab_m.add( "CT", panelCT_m );
      panelTab_m.add( "LW", panelLW_m );
      panelTab_m.setSelectedIndex( 0 );

      JLabel labelCT = null;
      if ( getConfig().getApplicationType() != PSConfig.AT_GRAVURE )
         labelCT = new JLabel( "CT:" );
      else
         labelCT = new JLabel( getMessage("Path") );
      JLabel labelLW = new JLabel( "LW:" );
      JPanel panelLabel = new JPanel( new GridLayout( 0, 1 ));

      panelLabel.add( labelCT );
      // The LW label is still created but only added outside gravure mode, so the label column
      // lines up row for row with the text column built below.
      if ( getConfig().getApplicationType() != PSConfig.AT_GRAVURE )
         panelLabel.add( labelLW );

      tfPathCT_m = new MyTextField( getConfig().getOutputPathCT() );
      tfPathCT_m.setBackground( Color.white );
      // Putting the caret at 0 scrolls a long path so its beginning, not its end, is visible in
      // the narrow field.
      tfPathCT_m.setCaretPosition( 0 );
      tfPathCT_m.setEditable( false );
      // At this point MyTextField computes and caches its natural size, so the height reflects the
      // current font; the width is then pinned to 185, e.g. a natural height of 20 gives every
      // path field 185 by 20 however long the path is.
      int height = tfPathCT_m.getPreferredSize().height; // get Height of Text Field
      Dimension dim = new Dimension( 185, height );
      tfPathCT_m.setPreferredSize(dim);

      tfPathLW_m = new MyTextField( getConfig().getOutputPathLW() );
      tfPathLW_m.setBackground( Color.white );
      tfPathLW_m.setCaretPosition( 0 );
      tfPathLW_m.setEditable( false );
      // The same Dimension object is shared by both fields; MyTextField stores the reference
      // rather than copying it.
      tfPathLW_m.setPreferredSize( dim );

      JPanel panelText = new JPanel( new GridLayout( 0, 1 ));
      panelText.add( tfPathCT_m );
      if ( getConfig().getApplicationType() != PSConfig.AT_GRAVURE )
         panelText.add( tfPathLW_m );

      JPanel panelLT = new JPanel( new BorderLayout( 3, 0 ));
      panelLT.add( panelLabel, BorderLayout.WEST );
      panelLT.add( panelText, BorderLayout.CENTER );

      JPanel panel = new JPanel( new BorderLayout() );

      panel.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( I18N.getMessage("SEPanelIO.Output") ),
                                                           BorderFactory.createEmptyBorder( 3, 3, 3, 3 ) ));
      panel.add( panelLT, BorderLayout.NORTH );
      if ( getConfig().getApplicationType() != PSConfig.AT_GRAVURE )
         panel.add( panelTab_m, BorderLayout.SOUTH );
      else
         panel.add( panelCT_m, BorderLayout.SOUTH );
      return panel;
   }
   
/**
 * Updates the Components of the container of the corresponding Profile Options
 */
public void updateState()
{
   panelCT_m.updateState();
   panelLW_m.updateState();
   
   // The path fields are read-only here, so this is the only place their text follows changes in
   // the config.
   tfPathCT_m.setText( getConfig().getOutputPathCT() );
   tfPathCT_m.setCaretPosition( 0 );

   tfPathLW_m.setText( getConfig().getOutputPathLW() );
   tfPathLW_m.setCaretPosition( 0 );
   
   // Tab 0 is CT and tab 1 is LW; any CT/LW value not matched by these three branches leaves the
   // enabled states from the previous call unchanged.
   if ( getProfile().getCTLW() == PSProfile.CTLW )
   {
      panelTab_m.setEnabledAt( 0, true );
      if ( getConfig().getApplicationType() != PSConfig.AT_GRAVURE )
         panelTab_m.setEnabledAt( 1, true);
      tfPathCT_m.setEnabled( true );
      tfPathLW_m.setEnabled( true );
   }
   else if ( getProfile().getCTLW() == PSProfile.ALL_IN_CT
             || getProfile().getCTLW() == PSProfile.ALL_IN_CT_AHF
             || getProfile().getCTLW() == PSProfile.ONLY_CT )
   {
      // The CT tab is selected before the LW tab is disabled, so the pane never stays on a tab
      // that has just been turned off.
      panelTab_m.setSelectedIndex( 0 );
      panelTab_m.setEnabledAt( 0, true );
      if ( getConfig().getApplicationType() != PSConfig.AT_GRAVURE )
         panelTab_m.setEnabledAt( 1, false );
      tfPathCT_m.setEnabled( true );
      tfPathLW_m.setEnabled( false );
   }
   else if ( getProfile().getCTLW() == PSProfile.ONLY_LW
             || getProfile().getCTLW() == PSProfile.ONLY_LW_BMP
             || getProfile().getCTLW() == PSProfile.ONLY_LWWITHIMAGE )
   {
      // Likewise the LW tab is selected before the CT tab is disabled.
      if ( getConfig().getApplicationType() != PSConfig.AT_GRAVURE )
         panelTab_m.setSelectedIndex( 1 );
      panelTab_m.setEnabledAt( 0, false );
      if ( getConfig().getApplicationType() != PSConfig.AT_GRAVURE )
         panelTab_m.setEnabledAt( 1, true );
      tfPathCT_m.setEnabled( false );
      tfPathLW_m.setEnabled( true );
   }
   // Revalidate and repaint make the enabled-state and text changes show without waiting for an
   // external layout pass.
   revalidate();
   repaint();
}

/**
 * The textfield displays the Output path.
 */
private class MyTextField extends JTextField
{
   private Dimension prefSize_m = null;
   private boolean freeze_m = true;

   public MyTextField( String text )
   {
      super( text );
   }

   public Dimension getMaximumSize()
   {
      return getPreferredSize();
   }

   public Dimension getMinimumSize()
   {
      return getPreferredSize();
   }

   /**
    * With freeze_m true, the size is computed once and then reused, or replaced only through
    * setPreferredSize; with freeze_m false, every call recomputes it and overwrites any size set
    * before.
    */
   public Dimension getPreferredSize()
   {
      if ( freeze_m )
      {
         if ( prefSize_m == null ) prefSize_m = super.getPreferredSize();
      }
      else
         prefSize_m = super.getPreferredSize();
      return prefSize_m;
   }

   public void setPreferredSize( Dimension dim )
   {
      prefSize_m = dim;
   }

   public void setFreeze( boolean b )
   {
      freeze_m = b;
   }
}

}
