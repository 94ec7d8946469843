/*
 * Edits HWResolution through a ResolutionPanel that can show inch or centimetre units, while the
 * parameter always holds per-inch values. Only element 0 of the stored array is read, and a commit
 * writes the same inch value into both elements. Commits happen on an action event or on focus
 * loss. If the mediator refuses, the editor is reloaded from the parameter.
 */
package de.ralvimex.artripx.panel;

import de.ralvimex.artripx.ARXMediator;
import de.ralvimex.std.gui.ResolutionPanel;
import de.ralvimex.std.ps.PSArray;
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

public class PanelResolution extends ARXPanel implements ActionListener, FocusListener {
	
	private ResolutionPanel resolutionX;

	public PanelResolution(ARXMediator mediator) {
		super(mediator, mediator.getRipParameterDict().getParameter("HWResolution"));
		add(new JLabel(getLabel()));
		// The editor is filled directly here rather than through update, and the listeners are
		// attached only afterwards.
		PSArray value = (PSArray) ripParameter.getValue();
		double resx = ((PSNumber) value.get(0)).doubleValue();
		Resolution res = new Resolution(resx, DistanceUnit.INCH);
		add(resolutionX = new ResolutionPanel(res, new DistanceUnit[] { 
				DistanceUnit.INCH, DistanceUnit.CM }));
				resolutionX.addActionListener(this);
				resolutionX.addFocusListener(this);
	}

	/**
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	public void update(Observable o, Object arg) {	
		parameterValueToEditor();
		super.update(o, arg);
	}

	
	
	private void parameterValueToEditor () {
		PSArray value = (PSArray) ripParameter.getValue();
		double resx = ((PSNumber) value.get(0)).doubleValue();
		Resolution res = new Resolution(resx, DistanceUnit.INCH);
		resolutionX.setValue(res);
	}
	
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// The focus listener is detached while this runs, so that a focus loss during the commit
		// does not start a second, nested one.
		resolutionX.removeFocusListener(this);
		editorToParameterValue();
		resolutionX.addFocusListener(this);
	}
	
	
	
	private void editorToParameterValue () {
		Resolution r = resolutionX.getValue();
		PSArray newValue = new PSArray();
		// Example: an editor value of 720 per inch becomes an array of two PSReal 720 entries.
		newValue.put(new PSReal(r.getValue(DistanceUnit.INCH)));
		newValue.put(new PSReal(r.getValue(DistanceUnit.INCH)));
		if (mediator.checkValueChange(this, newValue) ) {
			ripParameter.setValue(newValue);
		} else {
			parameterValueToEditor();
		}
	}

	/**
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	public void focusGained(FocusEvent arg0) {}

	/**
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	public void focusLost(FocusEvent arg0) {
		editorToParameterValue();
	}
}
