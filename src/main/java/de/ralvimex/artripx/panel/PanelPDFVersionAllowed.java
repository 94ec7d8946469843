/*
 * Edits the PDFVersionAllowed string parameter with a checkbox and a version combo box, and both
 * report to actionPerformed. An empty string means the checkbox is off and the box is disabled. A
 * non-empty string such as 1.4 turns the checkbox on, enables the box and selects that entry. A
 * refused change restores both widgets from the stored string.
 */
package de.ralvimex.artripx.panel;

import de.ralvimex.artripx.ARXMediator;
import de.ralvimex.std.ps.PSString;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public class PanelPDFVersionAllowed extends ARXPanel implements ActionListener {
	private JCheckBox checkBox = new JCheckBox(getLabel());

	private JComboBox comboBox;

	private static final String[] versions = { "1.0", "1.1", "1.2", "1.3",
			"1.4", "1.5", "1.6", "1.7" };

	public PanelPDFVersionAllowed(ARXMediator mediator) {
		super(mediator, mediator.getRipParameterDict().getParameter(
				"PDFVersionAllowed"));
		checkBox.addActionListener(this);
		comboBox = new JComboBox(versions);
		comboBox.addActionListener(this);
		add(checkBox);
		add(comboBox);
		update(ripParameter, null);
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// The value is rebuilt from both widgets on every event, so checking the box submits
		// whatever version the combo box currently shows.
		PSString newValue = getParameterValue();
		if (mediator.checkValueChange(this, newValue)) {
			ripParameter.setValue(newValue);
		} else {
			setParameterValue((PSString) ripParameter.getValue());
		}

	}

	/**
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	public void update(Observable o, Object arg) {
		PSString value = (PSString) ripParameter.getValue();
		setParameterValue(value);
		super.update(o, arg);

	}

	private void setParameterValue(PSString value) {
		boolean selected = value.getString().length() != 0;
		checkBox.setSelected(selected);
		comboBox.setEnabled(selected);
		// setSelectedItem on this non-editable box ignores a string that is not in versions, so an
		// unknown stored version leaves the previous selection in place.
		if (selected)
			comboBox.setSelectedItem(value.getString());
	}

	private PSString getParameterValue() {
		if (checkBox.isSelected()) {
			return new PSString((String) comboBox.getSelectedItem());
		} else {
			return new PSString("");
		}
	}
}
