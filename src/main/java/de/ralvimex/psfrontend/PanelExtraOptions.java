package de.ralvimex.psfrontend;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.DoubleTextField;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Panel: 'Options'
 *
 */
class PanelExtraOptions extends PSPanel
{
    private static final String rcsID = "$Id: PanelExtraOptions.java,v 1.6 2010-12-07 16:16:30 dev Exp $";

    private static final String[] EPSILONS = {	// preset epsilon values
		"4", "8", "12", "16", "20", "21"
    };

	private static final double MIN_EPSILON = 1;				// min epsilon value
	private static final double MAX_EPSILON = 255;				// max epsilon value

    private JCheckBox cbBlend_m;						// CheckBox for blend detection
    private JCheckBox cbBlackOverprint_m;				// CheckBox for black overprinting
    private JCheckBox cbMinLineWidth_m;				// CheckBox for specification of min line with
    private JCheckBox cbCompleteMissingChannels_m;	// CheckBox for 'missing channel handling
    private JCheckBox cbWhiteTrans_m;					// CheckBox for white transparency of trick colors
    private DoubleTextField textField_m;		     // TextField for min value for a line with
    private JComboBox cboxEpsilon_m;				// drop down box for selecting epsilon
    private DecimalFormat decForm_m;				// formats double to string for ComboBox

    private CheckBoxListener listenerCheckBox_m;       // checkbox rule listener
    private JLabel labEps_m;			// label for "set epsilon"
    private JLabel labMM_m;			// label for "mm"
    private JLabel labValue_m;		// label for "minimum Line with value"
    private JCheckBox cbMissFont_m;		// check for "missing font"

  /** Constructor
   *
   *  @param mediator mediator object controlling all GUI objects
   */
    public PanelExtraOptions( PSMediator mediator )
    {
		super( mediator );
		new Dimension(12,0);

		listenerCheckBox_m = new CheckBoxListener();

		decForm_m = new DecimalFormat();
		// No grouping separators, so the editor text stays parseable as a plain number.
		decForm_m.setGroupingUsed(false);
		decForm_m.setMaximumFractionDigits(2);

		GridBagLayout gridbag = new GridBagLayout( );
        GridBagConstraints c = new GridBagConstraints( );

	// define GUI layout
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
    	c.weightx = 0.5;
    	c.ipadx = 0;
    	c.ipady = 0;
    	c.gridx = 0;
    	c.gridy = 0;
	    // Text Area: CheckBox: Blend Detection
			cbBlend_m = new JCheckBox( getMessage( "LaterBlendDetect" ) );
				cbBlend_m.addItemListener( listenerCheckBox_m );
				c.gridx = 0;
		    	c.gridy++;
				gridbag.setConstraints( cbBlend_m, c );
	    // Text Area: ComboBox: Epsilon
			cboxEpsilon_m = new JComboBox( EPSILONS );
			    cboxEpsilon_m.setEditable( true );
			    cboxEpsilon_m.setActionCommand( "comboEpsilon" );
			    cboxEpsilon_m.addActionListener( new ComboBoxListener( ) );
			    // give the ComboBox the height of a text field
			    int height = new JTextField( ).getPreferredSize( ).height;
				cboxEpsilon_m.setPreferredSize( new Dimension( 48, height ) );
			labEps_m = new JLabel( getMessage( "EpsilonValue" ) );
			JPanel panelBlend = new JPanel( );
				// The negative left inset shifts the nested row 5 pixels left.
				panelBlend.setBorder( BorderFactory.createEmptyBorder(0,-5,0,0) );
				panelBlend.add( cbBlend_m );
				panelBlend.add( labEps_m );
				panelBlend.add( cboxEpsilon_m );
				c.gridx = 0;
		    	c.gridy++;
				gridbag.setConstraints( panelBlend, c );
	    // Text Area: CheckBox: Black Overprint
			cbBlackOverprint_m = new JCheckBox( getMessage( "BlackOverprint" ) );
				cbBlackOverprint_m.addItemListener( listenerCheckBox_m );
				c.gridx = 0;
		    	c.gridy++;
				gridbag.setConstraints( cbBlackOverprint_m, c );
	    // Text Area: CheckBox: White Transparency
			cbWhiteTrans_m = new JCheckBox( getMessage( "WhiteTransp" ) );
				cbWhiteTrans_m.addItemListener( listenerCheckBox_m );
				c.gridx = 0;
		    	c.gridy++;
				gridbag.setConstraints( cbWhiteTrans_m, c );
	    // Text Area: CheckBox: Missing Channels
			cbCompleteMissingChannels_m = new JCheckBox( getMessage( "CompleteMissingChannels" ) );
				cbCompleteMissingChannels_m.addItemListener( listenerCheckBox_m );
				c.gridx = 0;
				c.gridy++;
				gridbag.setConstraints( cbCompleteMissingChannels_m, c );
	    // Text Area: CheckBox: Minimum Line Width
			cbMinLineWidth_m = new JCheckBox( getMessage( "MinLineWidth" ) );
				cbMinLineWidth_m.addItemListener( listenerCheckBox_m );
			textField_m = new DoubleTextField(getProfile().getMinLineWidthValue(), 6);
			    textField_m.addFocusListener( new TextFieldFocusListener( ) );
			labValue_m = new JLabel( getMessage( "MinLineWidthValue" ) );
			labMM_m = new JLabel( "mm" );
			JPanel pMinLineWidth = new JPanel( );
				pMinLineWidth.setBorder( BorderFactory.createEmptyBorder(0,-5,0,0) );
				pMinLineWidth.add( cbMinLineWidth_m );
				pMinLineWidth.add( labValue_m );
				pMinLineWidth.add( textField_m );
				pMinLineWidth.add( labMM_m );
				c.gridx = 0;
		    	c.gridy++;
				gridbag.setConstraints( pMinLineWidth, c );
		// Text Area: CheckBox: Error Missing Font
			cbMissFont_m = new JCheckBox( getMessage( "MissingFont" ) );
				cbMissFont_m.addItemListener( listenerCheckBox_m );
				c.gridx = 0;
				c.gridy++;
				gridbag.setConstraints( cbMissFont_m, c );
 	// layout we have done
		setLayout( gridbag );

		// fill panel with elements; some options only for application type 1
		if( getConfig( ).getApplicationType( ) == PSConfig.AT_OFFSET )
		{
            add( panelBlend );
            add( cbCompleteMissingChannels_m );
            add( cbWhiteTrans_m );
	    }
		add( cbBlackOverprint_m );
		add( pMinLineWidth );
		add( cbMissFont_m );
    }

  /** Updates the Elements of this Panel to the configurations of the current profile
   *
   */
    public void updateState()
    {
		// setSelected fires itemStateChanged when the state changes, so each call here also writes
		// the same value back to the profile.
		cbBlend_m.setSelected( getProfile().isBlendDetect( ) );
		cbBlackOverprint_m.setSelected( getProfile().isBlackOverprint( ) );
		cbWhiteTrans_m.setSelected( getProfile( ).isTrickColorWhiteTransp( ) );
		cbCompleteMissingChannels_m.setSelected( getProfile( ).isCompleteMissingChannels( ) );

		cbMinLineWidth_m.setSelected( getProfile().isMinLineWidth( ) );
		textField_m.setValue( getProfile().getMinLineWidthValue( ) );
		textField_m.setEnabled( getProfile().isMinLineWidth( ) );
		labMM_m.setEnabled( getProfile().isMinLineWidth( ) );
		labValue_m.setEnabled( getProfile().isMinLineWidth( ) );

		// Blend detection cannot be toggled while CTLW is 1; the epsilon controls then stay
		// disabled too, even if blend detection is selected in the profile.
		cbBlend_m.setEnabled( getProfile( ).getCTLW() != PSProfile.ALL_IN_CT );
		// Must run after the setSelected calls above: those fire CheckBoxListener, which enables
		// the ComboBox from the selection alone, ignoring whether the blend checkbox itself is
		// enabled.
		cboxEpsilon_m.setEnabled( cbBlend_m.isEnabled( ) && cbBlend_m.isSelected( ) );
		setComboBoxValue( cboxEpsilon_m, getProfile( ).getSpecialBlendEpsilon( ) );

		labEps_m.setEnabled( cbBlend_m.isEnabled( ) && cbBlend_m.isSelected( ) );
		// White transparency is only editable for CTLW 5 or 7.
		cbWhiteTrans_m.setEnabled( getProfile( ).getCTLW() == PSProfile.ONLY_LW || getProfile( ).getCTLW() == PSProfile.ONLY_LWWITHIMAGE );
		cbMissFont_m.setSelected( getProfile().isErrorMissingFont() );
    }

//----------------------------------------------------------------------------------
//								Inner Classes
//----------------------------------------------------------------------------------

  /** CheckBox listener class, listens to changes in CheckBox states
   */
    class CheckBoxListener implements ItemListener
    {
		public void itemStateChanged( ItemEvent e )
		{
			Object cb = e.getItemSelectable( );
			boolean set = ( e.getStateChange( ) == ItemEvent.SELECTED );
	
			if ( cb == cbBlend_m )
			{
				getProfile().setBlendDetect( set );
				// Epsilon controls follow the checkbox; a disabled checkbox cannot be clicked, so
				// this does not bypass the CTLW rule.
				cboxEpsilon_m.setEnabled( set );
				labEps_m.setEnabled( set );
			}
			else if ( cb == cbBlackOverprint_m )
				getProfile().setBlackOverprint( set );
			else if ( cb == cbWhiteTrans_m )
				getProfile().setTrickColorWhiteTransp( set );
			else if ( cb == cbCompleteMissingChannels_m )
				getProfile().setCompleteMissingChannels( set );
			else if ( cb == cbMinLineWidth_m )
			{
				getProfile().setMinLineWidth( set );
				textField_m.setEnabled( set );
				labMM_m.setEnabled( set );
				labValue_m.setEnabled( set );
			}
			else if ( cb == cbMissFont_m )
				getProfile().setErrorMissingFont( set );
		}
    }

  /** TextField listener class, listens to changes in focus states
   *
   */
    class TextFieldFocusListener implements FocusListener
    {
		public void focusGained( FocusEvent e )
		{
		}

		public void focusLost( FocusEvent e )
		{
			// The line width reaches the profile only when the field loses focus.
			getProfile().setMinLineWidthValue( textField_m.getValue( ) );
			// Writes the parsed value back so the field shows it in normalized form.
			textField_m.setValue( textField_m.getValue( ) );
		}

	}

  /** ComboBox listener class, listens to changes in ComboBox states
   *
   */
    class ComboBoxListener implements ActionListener
    {
		public void actionPerformed( ActionEvent e )
		{
			if( e.getActionCommand( ).equals( "comboEpsilon" ) )
			{
				// Starts from the profile value so that unparsable text falls back to it and the
				// profile stays unchanged.
				double epsilon = getProfile().getSpecialBlendEpsilon();

				JComboBox cb = ( JComboBox ) e.getSource( );
				try
				{
					// Typed text and presets are both read from the editor; a non-numeric entry
					// throws and is caught below.
					String val = ( String ) cb.getEditor( ).getItem( );
					epsilon = Double.valueOf( val ).doubleValue( );
					// Out-of-range input is clamped rather than rejected: "300" is stored as 255
					// and "0.5" as 1.
					epsilon = Math.max( MIN_EPSILON, Math.min( epsilon, MAX_EPSILON ) );
					getProfile().setSpecialBlendEpsilon( epsilon );
				}
				catch ( Exception ex )
				{
					// invalid input: keep the previous value
				}
				// Always rewrites the editor, so what is shown is the stored value, rounded to two
				// decimals (12.3456 shows as "12.35").
				setComboBoxValue( cb, epsilon );
			}
			else
			{
				// Only the epsilon ComboBox uses this listener, so any other command means a
				// wiring error.
				ErrorManager.showFatalI18NError( "UnexpectedElse" );
			}
		}
	}

//----------------------------------------------------------------------------------
//									private methods
//----------------------------------------------------------------------------------

  /** set a certain value in a ComboBox
   *
   *  @param cb the ComboBox object affected
   *  @param value the value it should be set to
   */
	private void setComboBoxValue( JComboBox cb, double value )
	{
		String s = decForm_m.format( value );
		// The format follows the default locale and may give a decimal comma; forcing a dot keeps
		// the text readable by Double.valueOf above.
		s = s.replace( ',', '.' );

		cb.getEditor().setItem( s );
	}

}
