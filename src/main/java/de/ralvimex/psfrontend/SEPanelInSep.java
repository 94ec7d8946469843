/*
 * Builds the input separation box: three radio buttons (auto, separated, full color) that map to
 * the profile's standard input format, a ">>" button opening the separation sequence dialog, a
 * convert-to-CMYK checkbox and a ">>" button opening spot color selection. Each listener writes
 * its choice into the profile and then calls updateState, which derives every selection and
 * enabled state from the profile, followed by changeState. The two dialog listeners record the
 * affected profile values before showing their panel and write them back when the user cancels.
 * Each dialog panel is built lazily on first use and reused afterwards.
 */
package de.ralvimex.psfrontend;

import de.ralvimex.std.error.ErrorManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class SEPanelInSep extends PSPanel
{
   private static final String rcsID = "$Id: SEPanelInSep.java,v 1.9 2013-04-23 16:02:21 dev Exp $";

   private JRadioButton             butSepa_m;
   private JRadioButton             butFull_m;
   private JRadioButton             butError_m;
   private JButton                  butSepSeq_m;
   private PSPanel                  panelSepSeq_m = null;
   private PSPanel                  panelSelSpot_m = null;

   private JCheckBox                butToCMYK_m;
   private JLabel                   labSpotColors_m;
   private JButton                  butSelectSpotColors_m;

public SEPanelInSep( PSMediator mediator )
{
   super( mediator );

   // Buttons and Buttonlistener
   ButtonListener buttonListener = new ButtonListener();
   butFull_m = new JRadioButton( getMessage( "FullColor" ) );
   butFull_m.addActionListener( buttonListener );
   butFull_m.setActionCommand( "butfull" );
   
   butSepa_m = new JRadioButton( getMessage( "Separated" ) );
   butSepa_m.addActionListener( buttonListener );
   butSepa_m.setActionCommand( "butsepa" );
   
   butError_m = new JRadioButton( getMessage( "Auto" ) );
   butError_m.addActionListener( buttonListener );
   butError_m.setActionCommand( "buterror" );

   // The group lets at most one of the three format buttons be selected at a time.
   ButtonGroup group = new ButtonGroup();
   group.add( butSepa_m );
   group.add( butFull_m );
   group.add( butError_m );

   // SepSeq and Selectionlistener
   butSepSeq_m = new JButton( ">>" );
   // Setting the preferred size to the value just computed pins it, so later calls to
   // getPreferredSize return this stored size instead of recomputing it.
   int w = butSepSeq_m.getPreferredSize().width;
   int h = butSepSeq_m.getPreferredSize().height;
   butSepSeq_m.setPreferredSize( new Dimension( w, h ) );
   butSepSeq_m.addActionListener( new SepSeqButtonListener() );

   // SpotColor / ToCMYK
   labSpotColors_m = new JLabel( getMessage("SpotColors") );
   labSpotColors_m.setForeground( butError_m.getForeground() );

   butToCMYK_m = new JCheckBox( getMessage("ToCMYK") );
   butToCMYK_m.setActionCommand( "tocmyk" );
   butToCMYK_m.addActionListener( new ToCMYKListener() );

   butSelectSpotColors_m = new JButton( ">>" );
   int spotW = butSelectSpotColors_m.getPreferredSize().width;
   int spotH = butSelectSpotColors_m.getPreferredSize().height;
   butSelectSpotColors_m.setPreferredSize( new Dimension( spotW, spotH ) );
   butSelectSpotColors_m.addActionListener( new SelectSpotColorsListener() );

   // Buttonpanel
   GridBagLayout gridbag = new GridBagLayout();
   GridBagConstraints c = new GridBagConstraints();
   c.fill = GridBagConstraints.NONE;
   c.anchor = GridBagConstraints.WEST;
   c.weightx = 0.5;

   JLabel labInputFile = new JLabel( getMessage( "InputFile" ) );
   labInputFile.setForeground( butError_m.getForeground() );
   // Grid rows: 0 input file label, 1 auto, 2 separated with the sequence button beside it in
   // column 1, 3 full color, 4 spot color label, 5 CMYK checkbox with the spot color button in
   // column 1; rows with a single item span both columns.
   c.gridwidth = 2; c.gridx = 0; c.gridy = 0;
   gridbag.setConstraints( labInputFile, c );
   
   c.gridwidth = 2; c.gridx = 0; c.gridy = 1;
   gridbag.setConstraints( butError_m, c );
   
   c.gridwidth = 1; c.gridx = 0; c.gridy = 2;
   gridbag.setConstraints( butSepa_m, c );
   
   c.gridwidth = 1; c.gridx = 1; c.gridy = 2;
   gridbag.setConstraints( butSepSeq_m, c );
   
   c.gridwidth = 2; c.gridx = 0; c.gridy = 3;
   gridbag.setConstraints( butFull_m, c );

   c.gridwidth = 2; c.gridx = 0; c.gridy = 4;
   gridbag.setConstraints( labSpotColors_m, c );

   c.gridwidth = 1; c.gridx = 0; c.gridy = 5;
   gridbag.setConstraints( butToCMYK_m, c );

   c.gridwidth = 1; c.gridx = 1; c.gridy = 5;
   gridbag.setConstraints( butSelectSpotColors_m, c );
   
   JPanel panBut  = new JPanel(gridbag);
   panBut.add( labInputFile );
   panBut.add( butError_m );
   panBut.add( butSepa_m );
   panBut.add( butSepSeq_m );
   panBut.add( butFull_m );
   panBut.add( labSpotColors_m );
   panBut.add( butToCMYK_m );
   panBut.add( butSelectSpotColors_m );

   // Main Panel
   setLayout( new BorderLayout() );
   add     ( panBut, BorderLayout.WEST );
   setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( getMessage( "Title" )),
                                                           BorderFactory.createEmptyBorder( 5, 5, 5, 5 )));
   // Called last, because updateState touches every button created above; it brings the initial
   // selection and enabled states in line with the profile.
   updateState();
}

   private JPanel createButtonPanel()
   {
      JPanel panBut  = new JPanel(new GridLayout(0,1));
      panBut.add(butError_m);
      panBut.add(butSepa_m);
      panBut.add(butSepSeq_m);
      panBut.add(butFull_m);

      return panBut;
   }


/**
 * Updates the Components of the container of the corresponding Profile Options
 */
public void updateState()
{
   butFull_m.setSelected( getProfile().getStdInputFormat() == PSProfile.INPUT_COMPOSITE );
   butSepa_m.setSelected( getProfile().getStdInputFormat() == PSProfile.INPUT_SEPARATED  );
   butError_m.setSelected( getProfile().getStdInputFormat() == PSProfile.INPUT_ERROR  );

   // The sequence button is only usable for separated input; choosing auto or full color disables
   // it.
   butSepSeq_m.setEnabled( getProfile().getStdInputFormat() == PSProfile.INPUT_SEPARATED );

   // CMYK options
   boolean canselectcolors =
           getProfile().getStdInputFormat() == PSProfile.INPUT_COMPOSITE
           && !getProfile().isPackagePrinting()
           && (getProfile().getOutputInto() == PSProfile.OUTPUTINTO_SEPARATED ||
               ((getProfile().getCTLW() == PSProfile.ALL_IN_CT || getProfile().getCTLW() == PSProfile.ONLY_CT)
                     && getProfile().getOutputFormatCT().equals( "atf" )));
   butToCMYK_m.setSelected( getProfile().isConvertToCMYK() );
   butToCMYK_m.setEnabled( canselectcolors );
   labSpotColors_m.setEnabled( canselectcolors );
   // Once conversion to CMYK is checked, the spot color button is disabled even when the other
   // conditions hold.
   butSelectSpotColors_m.setEnabled( canselectcolors && !butToCMYK_m.isSelected() );
}


private class ButtonListener implements ActionListener
{
   public void actionPerformed(ActionEvent e) 
   {
      String cmd = e.getActionCommand();

      // The command strings must match those set on the buttons in the constructor; an unknown one
      // reports a fatal error, and updateState and changeState still run afterwards.
      if( cmd.equals( "butsepa") )
         getProfile().setStdInputFormat( PSProfile.INPUT_SEPARATED );
      else if( cmd.equals( "butfull") )
         getProfile().setStdInputFormat( PSProfile.INPUT_COMPOSITE );
      else if( cmd.equals( "buterror") )
         getProfile().setStdInputFormat( PSProfile.INPUT_ERROR );
      else
         ErrorManager.showFatalI18NError( "UnexpectedElse" );
      // updateState runs after the profile is written, so the radio buttons and the dependent
      // buttons reflect the new format before changeState is called.
      updateState();
      changeState();
   }
}



private class SepSeqButtonListener implements ActionListener
{
   public void actionPerformed( ActionEvent e )
   {
      // The sequence is recorded before the dialog opens because the dialog panel can write to the
      // profile while it is shown.
      String seq = getProfile().getSeparationSeq();

      PSPanel panel = createPanelSepSeq();
      // The panel is reused between openings, so it is refreshed from the current profile before
      // each display.
      panel.updateState();
      int ret = JOptionPane.showConfirmDialog( getFrame(), panel, I18N.getMessage( "PanelSepSeq.Title" ), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE );

      // on cancel restore the previous sequence
      if( ret == JOptionPane.CANCEL_OPTION )
         getProfile().setSeparationSeq( seq );
   }
}



private class ToCMYKListener implements ActionListener
{
   public void actionPerformed( ActionEvent e )
   {
      getProfile().setConvertToCMYK( butToCMYK_m.isSelected() );
      updateState();
      changeState();
   }
}



private class SelectSpotColorsListener implements ActionListener
{
   public void actionPerformed( ActionEvent e )
   {
      // Both color names and order are recorded because the spot color panel can change either,
      // and a cancel has to restore both.
      String scn = getProfile().getOutputSeparationColorNames();
      String so  = getProfile().getOutputSeparationOrder();

      PSPanel panel = createPanelSelectSpotColors();
      panel.updateState();
      int ret = JOptionPane.showConfirmDialog( getFrame(), panel, I18N.getMessage( "PanelSelectSpotColors.Title" ), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE );
      // on cancel restore the previous settings
      if ( ret == JOptionPane.CANCEL_OPTION )
      {
         getProfile().setOutputSeparationOrder( so );
         getProfile().setOutputSeparationColorNames( scn );
      }
   }
}



private PSPanel createPanelSepSeq()
{
   // Created at most once per SEPanelInSep; later calls return the same panel with whatever state
   // it last held.
   if( panelSepSeq_m == null )
      panelSepSeq_m = new PanelSepSeq( getMediator () );
   return  panelSepSeq_m;
}

private PSPanel createPanelSelectSpotColors()
{
   if ( panelSelSpot_m == null )
         panelSelSpot_m = new PanelSelectSpotColors( getMediator() );
   return panelSelSpot_m;
}

}
