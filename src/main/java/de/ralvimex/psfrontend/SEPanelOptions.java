/*
 * Lays out the main options page in two columns: the left one holds either the workflow status and
 * output format panels, when started from a workflow, or the SEPanelIO input/output section; the
 * right one stacks resolution, CT/LW, anti-aliasing, output separation and input separation boxes.
 * The resolution box type depends on the config, and the CT/LW box is hidden in gravure mode.
 * updateState only acts in workflow mode, enabling the CT and LW format panels and the CT
 * compression panel to match the profile's CT/LW mode.
 */
package de.ralvimex.psfrontend;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

class SEPanelOptions extends PSPanel
{
   private static final String  rcsID = "$Id: SEPanelOptions.java,v 1.11 2007-05-30 16:54:00 dev Exp $";

   private static final int WEST = 0;
   private static final int EAST = 1;

   private JPanel panelCT_m = null;
   private JPanel panelLW_m = null;
   private JCheckBox screenCheckBox_m;
   private JPanel panelCTCompression_m = null;


public SEPanelOptions( PSMediator mediator )
{
   super( mediator );

   GridBagLayout     gridbag = new GridBagLayout();
   GridBagConstraints c      = new GridBagConstraints();

   c.fill = GridBagConstraints.BOTH;
   c.anchor = GridBagConstraints.NORTH;
   c.weightx = 0.5;

   c.ipadx = 0;
   c.ipady = 0;

   // Wrapping the stack in the NORTH slot of a BorderLayout keeps it at its natural height at the
   // top of the cell, even though the grid cell fills both ways.
   JPanel p1 = new JPanel( new BorderLayout() );
   p1.add( createOptionsPanel( mediator ), BorderLayout.NORTH );

   // Column order comes from gridx and not from the order of the add calls, so p1 ends up on the
   // right although it is added first.
   c.gridx = 1; c.gridy = 0;
   gridbag.setConstraints( p1, c );

   JPanel p2 = new JPanel( new BorderLayout() );
   if ( getConfig().isStartedFromWorkflow() )
      p2.add( createOutputFormatWF( mediator ), BorderLayout.NORTH );
   else
      p2.add( createPanelIO( mediator ), BorderLayout.NORTH );

   c.gridx = 0; c.gridy = 0;
   gridbag.setConstraints( p2, c );

   setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ));
   setLayout( gridbag );

   add( p1 );
   add( p2 );
}

   private JPanel createOptionsPanel( PSMediator mediator )
   {
      GridBagLayout     gridbag = new GridBagLayout();
      GridBagConstraints c      = new GridBagConstraints();

      c.fill = GridBagConstraints.BOTH;
      c.anchor = GridBagConstraints.WEST;
      c.weightx = 0.5;

      c.ipadx = 0;
      c.ipady = 0;

      JPanel panelResolution = null;
      if ( getConfig().isAprionVersion() )
         panelResolution = new PanelResolutionAprion( mediator );
      else
         panelResolution = new PanelResolution( mediator );

      c.gridx = 0; c.gridy = 0;
      gridbag.setConstraints( panelResolution, c );

      JPanel panelCTLW = new SEPanelCTLW( mediator );

      c.gridx = 0; c.gridy = 1;
      gridbag.setConstraints( panelCTLW, c );
      // The CT/LW box is added and keeps row 1 even when hidden in gravure mode.
      if ( getConfig().getApplicationType() == PSConfig.AT_GRAVURE )
         panelCTLW.setVisible(false);

      JPanel panelAntia = new SEPanelAntia( mediator );

      c.gridx = 0; c.gridy = 2;
      gridbag.setConstraints( panelAntia, c );

      JPanel panelOutSep = new SEPanelOutSep( mediator );

      c.gridx = 0; c.gridy = 3;
      gridbag.setConstraints( panelOutSep, c );

      JPanel panelInSep = new SEPanelInSep( mediator );

      c.gridx = 0; c.gridy = 4;
      gridbag.setConstraints( panelInSep, c );


      JPanel panel = new JPanel();
      panel.setLayout( gridbag );
      panel.add( panelResolution );
      panel.add( panelCTLW );
      panel.add( panelAntia );
      panel.add( panelOutSep );
      panel.add( panelInSep );

      return panel;
   }

   private JPanel createPanelIO( PSMediator mediator )
   {
      GridBagLayout     gridbag = new GridBagLayout();
      GridBagConstraints c      = new GridBagConstraints();

      // The extra grid panel around SEPanelIO gives it the same fill and anchor settings as the
      // workflow branch.
      c.fill = GridBagConstraints.BOTH;
      c.anchor = GridBagConstraints.WEST;
      c.weightx = 0.5;

      c.ipadx = 0;
      c.ipady = 0;

      JPanel panelIO = new SEPanelIO( mediator );

      c.gridx = 0; c.gridy = 0;
      gridbag.setConstraints( panelIO, c );

      JPanel panel = new JPanel();
      panel.setLayout( gridbag );
      panel.add( panelIO );

      return panel;
   }

   private JPanel createOutputFormatWF( PSMediator mediator )
   {
      GridBagLayout     gridbag = new GridBagLayout();
      GridBagConstraints c      = new GridBagConstraints();

      c.fill = GridBagConstraints.BOTH;
      c.anchor = GridBagConstraints.WEST;
      c.weightx = 0.5;

      c.ipadx = 0;
      c.ipady = 0;

      // The constraints are stored in the gridbag itself, so installing it only after the four
      // adds still places them in rows 0 to 3, following the c.gridy increments below.
      JPanel panel = new JPanel();

      JPanel panelS = new PanelWorkflowStatus( mediator );

      c.gridx = 0;
      c.gridy = 0;
      gridbag.setConstraints( panelS, c );
      panel.add( panelS );

      // The three fields assigned in this method stay null outside workflow mode, and updateState
      // depends on them.
      panelCT_m = new PanelOutputFormatCT( mediator );
      c.gridx = 0;
      c.gridy ++;
      gridbag.setConstraints( panelCT_m, c );
      panel.add( panelCT_m );

      panelLW_m = new PanelOutputFormatLW( mediator );
      c.gridx = 0;
      c.gridy ++;
      gridbag.setConstraints( panelLW_m, c );
      panel.add( panelLW_m );

      panelCTCompression_m = new PanelOutputCompressionCT( mediator );
      c.gridx = 0;
      c.gridy ++;
      gridbag.setConstraints( panelCTCompression_m, c );
      panel.add( panelCTCompression_m );

      panel.setLayout( gridbag );

      return panel;
   }

/**
 * Updates the Components of the container of the according Profile Options
 */
public void updateState()
{
   if ( getConfig().isStartedFromWorkflow() )
   {
      // Returns early when the workflow panels have not been built, e.g. if updateState is called
      // before createOutputFormatWF has run.
      if (panelCT_m == null) return;
      
      if ( getProfile().getCTLW() == PSProfile.CTLW )
      {
         panelCT_m.setEnabled( true );
         panelLW_m.setEnabled( true );
         // Compression is only enabled when the CT panel is and the profile allows compression; in
         // the LW-only modes it is always off.
         panelCTCompression_m.setEnabled( getProfile().isOutputCompressionEnabled() );
      }
      else if ( getProfile().getCTLW() == PSProfile.ALL_IN_CT
                || getProfile().getCTLW() == PSProfile.ALL_IN_CT_AHF
                || getProfile().getCTLW() == PSProfile.ONLY_CT )
      {
         panelCT_m.setEnabled( true );
         panelLW_m.setEnabled( false );
         panelCTCompression_m.setEnabled( getProfile().isOutputCompressionEnabled() );
      }
      else if ( getProfile().getCTLW() == PSProfile.ONLY_LW
                || getProfile().getCTLW() == PSProfile.ONLY_LW_BMP
                || getProfile().getCTLW() == PSProfile.ONLY_LWWITHIMAGE )
      {
         panelCT_m.setEnabled( false );
         panelLW_m.setEnabled( true );
         panelCTCompression_m.setEnabled( false );
      }
   }
}


}
