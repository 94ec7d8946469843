/*
 * Binds any boolean rip parameter to a checkbox; the constructor rejects parameters of any other
 * type. Clicks go to the mediator and are stored or reverted, and update copies the stored boolean
 * back.
 */
package de.ralvimex.artripx.panel;

import de.ralvimex.artripx.ARXMediator;
import de.ralvimex.rip.RipParameter;
import de.ralvimex.std.ps.PSBool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;

import javax.swing.JCheckBox;

public class TogglePanel extends ARXPanel implements ActionListener {
	
	private JCheckBox toggle;

	public TogglePanel(ARXMediator mediator, RipParameter parameter) {
		super(mediator, parameter);
		if (parameter.getType() != PSBool.class) {
			throw new RuntimeException(	"Toggle parameter must be boolean");
		}
		String labelText = getLabel();
		// Labels over 60 characters keep their first and last 30 characters around an ellipsis, so
		// an 80-character label becomes 63 characters.
		if (labelText.length() > 60) {
			labelText = labelText.substring(0, 30) + "..." + labelText.substring(labelText.length() - 30);
		}
		toggle = new JCheckBox(labelText);
		PSBool value = (PSBool) parameter.getValue();
		toggle.setSelected(value.booleanValue());
		toggle.addActionListener(this);
		add(toggle);
	}

	/**
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	public void update(Observable o, Object arg) {
		PSBool value = (PSBool) ripParameter.getValue();
		// JCheckBox.setSelected fires no action event, so this does not loop back into
		// actionPerformed.
		toggle.setSelected(value.booleanValue());
		super.update(o, arg);
	}
	
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent event) {
		PSBool newValue = PSBool.getConstant(toggle.isSelected());
		if (mediator.checkValueChange(this, newValue) ) {
			ripParameter.setValue(newValue);
		} else {
			toggle.setSelected(((PSBool) ripParameter.getValue()).booleanValue());
		}
	}
}
