/*
 * Presents the Orientation rip parameter as a four-entry combo box, translating between integer
 * codes 0 to 3 and localized rotation texts. The constructor fetches the parameter, registers
 * itself as the box's action listener and then runs update once, so the box starts on the stored
 * value. A user choice goes through actionPerformed, where the mediator can refuse it. If
 * accepted, the new code is stored; if refused, the box returns to the stored code. update is the
 * reverse path, from parameter to box.
 */
package de.ralvimex.artripx.panel;

import de.ralvimex.artripx.ARXMediator;
import de.ralvimex.std.ps.PSInt;
import de.ralvimex.std.ps.PSNumber;
import de.ralvimex.std.ps.PSObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class PanelOrientation extends ARXPanel implements ActionListener {

	/**
	 * Codes written to the parameter: 0, 1, 2 and 3 pair with the 0, 90, 180 and 270 texts below,
	 * in that order.
	 */
	private static final PSInt ORIENTATION0 = new PSInt(0);
	private static final PSInt ORIENTATION90 = new PSInt(1);
	private static final PSInt ORIENTATION180 = new PSInt(2);
	private static final PSInt ORIENTATION270 = new PSInt(3);

	private static final String ORI0TEXT = getMessage("PanelRotate.Rotate0");
	private static final String ORI90TEXT = getMessage("PanelRotate.Rotate90");
	private static final String ORI180TEXT = getMessage("PanelRotate.Rotate180");
	private static final String ORI270TEXT = getMessage("PanelRotate.Rotate270");

	JComboBox cboxOrientation = new JComboBox(new Object[] {
			PanelOrientation.ORI0TEXT, PanelOrientation.ORI90TEXT,
			PanelOrientation.ORI180TEXT, PanelOrientation.ORI270TEXT });

	public PanelOrientation(ARXMediator mediator) {
		super(mediator, mediator.getRipParameterDict().getParameter(
				"Orientation"));

		add(new JLabel(getLabel()));
		add(cboxOrientation);
		cboxOrientation.addActionListener(this);

		update(ripParameter, null);

	}

	public void update(Observable o, Object arg) {
		// The cast happens here, so a stored value that is not a PSInt fails with
		// ClassCastException before setParameterValue's own type check is reached.
		PSInt value = (PSInt) ripParameter.getValue();
		setParameterValue(value);
		super.update(o, arg);

	}

	public void actionPerformed(ActionEvent event) {
		// getParameterValue runs twice, but both calls read the same selection and return the same
		// shared constant.
		if (mediator.checkValueChange(this, getParameterValue())) {
			ripParameter.setValue(getParameterValue());
		} else {
			setParameterValue(ripParameter.getValue());
		}

	}

	/**
	 * Maps the selected text back by string comparison. For example, the third text gives
	 * ORIENTATION180, code 2. A text outside the four fails with RuntimeException.
	 */
	private PSObject getParameterValue() {
		String item = (String) cboxOrientation.getSelectedItem();
		if (item.equals(PanelOrientation.ORI0TEXT))
			return PanelOrientation.ORIENTATION0;
		if (item.equals(PanelOrientation.ORI90TEXT))
			return PanelOrientation.ORIENTATION90;
		if (item.equals(PanelOrientation.ORI180TEXT))
			return PanelOrientation.ORIENTATION180;
		if (item.equals(PanelOrientation.ORI270TEXT))
			return PanelOrientation.ORIENTATION270;
		throw new RuntimeException("unexpected else: " + item);

	}

	private void setParameterValue(PSObject value) {
		if (value instanceof PSNumber) {
			PSNumber orientation = (PSNumber) value;
			if (orientation.equals(PanelOrientation.ORIENTATION0))
				cboxOrientation.setSelectedItem(PanelOrientation.ORI0TEXT);
			else if (orientation.equals(PanelOrientation.ORIENTATION90))
				cboxOrientation.setSelectedItem(PanelOrientation.ORI90TEXT);
			else if (orientation.equals(PanelOrientation.ORIENTATION180))
				cboxOrientation.setSelectedItem(PanelOrientation.ORI180TEXT);
			else if (orientation.equals(PanelOrientation.ORIENTATION270))
				cboxOrientation.setSelectedItem(PanelOrientation.ORI270TEXT);
			else
				throw new RuntimeException("unexpected else: " + orientation);
		} else
			throw new IllegalArgumentException("Value must be a Number:"
					+ value);
	}
}
