package de.ralvimex.artripx.panel;

import de.ralvimex.artripx.ARXMediator;
import de.ralvimex.std.gui.ResolutionPanel;
import de.ralvimex.std.ps.PSNumber;
import de.ralvimex.std.ps.PSReal;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.Resolution;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Observable;

import javax.swing.JLabel;

/**
 *  Panel which edits the LowResThreshold parameter as a resolution.
 *
 */
public class PanelLowResThreshold
     extends ARXPanel
	implements ActionListener, FocusListener {



	/** Initial resolution of the editor.  */
	private Resolution resolution;
	/** Editor for the threshold resolution.	*/
	private ResolutionPanel resolutionPanel;
	/** Label of this panel.							*/
	private JLabel label = new JLabel( ARXPanel.getMessage("PanelPictures.Threshold"));

	/**
	 * Creates new panel.
	 *
	 * @param  pTopLevelPanel Top level panel of the UI.
	 * @pre	pTopLevelPanel != null
	 */
	public PanelLowResThreshold(final ARXMediator pTopLevelPanel) {
		super( pTopLevelPanel, pTopLevelPanel
				.getRipParameterDict()
				.getParameter("LowResThreshold"));

		// 60 per inch is only a starting value. The update call at the end of the constructor
		// replaces it with the stored value.
		resolution = new Resolution( 60.0d ,
											DistanceUnit.INCH);
		resolutionPanel = new ResolutionPanel(resolution);
		resolutionPanel.addActionListener(this);
		resolutionPanel.addFocusListener(this);
		add(label);
		add(resolutionPanel);

		update(ripParameter, null);
	}

	/**
	 * Stores the entered resolution; the focus listener is
	 * removed meanwhile.
	 *
	 * @param  e	Event of interest.
	 * @pre	e != null
	 */
	public void actionPerformed(final ActionEvent e) {

		// The focus listener is removed during the commit so that focus changes during the commit
		// do not start a second commit.
		resolutionPanel.removeFocusListener(this);
		editorToParameterValue();
		resolutionPanel.addFocusListener(this);
	}

	/**
	 * Does nothing.
	 *
	 * @param  e Focus event, but ignored.
	 * @pre	e != null
	 */
	public void focusGained(final FocusEvent e) {
	}

	/**
	 * If focus is lost, calls editorToParameterValue
	 *
	 * @param  e Focus event, but ignored.
	 * @pre	e != null
	 */
	public void focusLost(final FocusEvent e) {
		editorToParameterValue();
	}

	/**
	 * This method is called when the resolution or focus change.
	 * Will set this value as parameter value.
	 *
	 */
	private void editorToParameterValue() {
		// The parameter always holds the resolution in inch units, whatever unit the editor
		// displays.
		final PSReal newValue = new PSReal
			( resolutionPanel.getValue().getValue(DistanceUnit.INCH) ) ;

		if ( mediator.checkValueChange(this ,
									   newValue)
			 ) {

			ripParameter.setValue(newValue);

		} else {
			// On a veto, the editor is reset from the stored value, which must be a PSNumber.
			final PSNumber number = (PSNumber) ripParameter.getValue();

			final double value = number.doubleValue();
			resolutionPanel.setValue(new Resolution(value, DistanceUnit.INCH));

		}
	}

	/**
	 * Update resolutionPanel from ripParameter.getValue(),
	 * call super to fire changes.
	 *
	 * @param  o	Event to be observed.
	 * @param  arg	Additional argument.
	 * @pre	o != null
	 */
	public void update(final Observable o, final Object arg) {
		// The stored value must be a PSNumber and is read as per-inch resolution.
		final PSNumber number = (PSNumber) ripParameter.getValue();
		final double value = number.doubleValue();
		resolutionPanel.setValue(new Resolution(value, DistanceUnit.INCH));
		super.update(o, arg);
	}

}
