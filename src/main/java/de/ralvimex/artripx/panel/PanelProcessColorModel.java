/*
 * Offers ProcessColorModel as a two-entry combo box, where index 0 is DeviceCMYK and index 1 is
 * DeviceGray. Selections go to the mediator and are then stored or undone, and update maps the
 * stored name back to an index.
 */
package de.ralvimex.artripx.panel;

import de.ralvimex.artripx.ARXMediator;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class PanelProcessColorModel extends ARXPanel implements ActionListener {

	private JComboBox comboBox = new JComboBox(new String[] {
			getMessage("PanelOutSep.Separated"),
			getMessage("PanelOutSep.Gray") });

	public PanelProcessColorModel(ARXMediator mediator) {
		super(mediator, mediator.getRipParameterDict().getParameter(
				"ProcessColorModel"));
		add(new JLabel(getMessage("PanelOutSep.TabTitle")));
		add(comboBox);
		comboBox.addActionListener(this);
		update(ripParameter, null);
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		PSObject value = getValue();
		if (mediator.checkValueChange(this, value)) {
			ripParameter.setValue(value);
		} else {
			setValue(ripParameter.getValue());
		}
	}

	/**
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	public void update(Observable o, Object param) {
		PSObject value = ripParameter.getValue();
		setValue(value);
		super.update(o, param);
	}

	private void setValue(PSObject value) {
		PSName valueAsName = (PSName) value;
		// Any name other than DeviceCMYK lands on index 1. Committing from that state therefore
		// writes DeviceGray, even if another name was stored.
		if (valueAsName.getName().equals("DeviceCMYK")) {
			comboBox.setSelectedIndex(0);
		} else {
			comboBox.setSelectedIndex(1);
		}
	}

	private PSObject getValue() {
		// An index of -1, meaning no selection, also falls through to DeviceGray.
		int i = comboBox.getSelectedIndex();
		if (i == 0) {
			return new PSName("DeviceCMYK");
		} else {
			return new PSName("DeviceGray");
		}

	}
}
