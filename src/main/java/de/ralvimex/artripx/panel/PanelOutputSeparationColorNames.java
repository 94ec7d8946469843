/*
 * Shows the OutputSeparationColorNames parameter as a single checkbox. Checked means the parameter
 * holds PSNull; unchecked means it holds the parameter's default. Clicks are submitted to the
 * mediator and rolled back on refusal, and update mirrors the parameter into the box.
 */
package de.ralvimex.artripx.panel;

import de.ralvimex.artripx.ARXMediator;
import de.ralvimex.std.ps.PSNull;
import de.ralvimex.std.ps.PSObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;

import javax.swing.JCheckBox;

public class PanelOutputSeparationColorNames extends ARXPanel implements
		ActionListener {
	private JCheckBox checkBox;

	private static final PSObject CREATESPOTCOLORS = PSNull.INSTANCE;

	/**
	 * Initialized after the superclass constructor returns, so ripParameter is already available
	 * here.
	 */
	private final PSObject defaultValue = ripParameter.getDefault();

	public PanelOutputSeparationColorNames(ARXMediator mediator) {
		super(mediator, mediator.getRipParameterDict().getParameter(
				"OutputSeparationColorNames"));
		checkBox = new JCheckBox(getMessage("ArtRipX.CreateSpotColors"));
		checkBox.addActionListener(this);
		add(checkBox);
		update(ripParameter, null);
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		if (mediator.checkValueChange(this, getValue())) {
			ripParameter.setValue(getValue());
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
		// Any value other than PSNull, including the default, shows as unchecked.
		checkBox.setSelected(value.equals(CREATESPOTCOLORS));
	}

	private PSObject getValue() {
		if (checkBox.isSelected()) {
			return CREATESPOTCOLORS;
		}
		return defaultValue;

	}
}
