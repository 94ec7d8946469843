/*
 * Edits a Distance through a DistancePanel that offers millimetres, inches and points. The panel's
 * current distance is stored with setValue both on its action events and when it loses focus, so
 * edits reach the value either way. The text form uses Distance's toString and Distance.valueOf.
 */
package de.ralvimex.std.gui.rules;

import de.ralvimex.std.gui.DistancePanel;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyEditorSupport;

public class DistanceEditor
extends PropertyEditorSupport
implements ActionListener, FocusListener
{
	/**
	 * Set by each getCustomEditor call; both listeners read it, so they work only after that call.
	 */
	DistancePanel distancePanel;
	
	/* (non-Javadoc)
	 * @see java.beans.PropertyEditorSupport#getAsText()
	 */
	public String getAsText()
	{
		return getValue().toString();
	}
	/* (non-Javadoc)
	 * @see java.beans.PropertyEditorSupport#getCustomEditor()
	 */
	public Component getCustomEditor()
	{
		distancePanel = new DistancePanel((Distance) getValue(), new DistanceUnit[] {DistanceUnit.MM, DistanceUnit.INCH, DistanceUnit.POINT});
		distancePanel.addActionListener(this);
		distancePanel.addFocusListener(this);
		return distancePanel;
	}
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Stores the panel's distance right away, without waiting for the panel to lose focus.
		setValue(distancePanel.getValue());
	}
	/* (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	public void focusGained(FocusEvent e)
	{
	}
	/* (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	public void focusLost(FocusEvent e)
	{
		// Leaving the panel also stores its distance, so edits made without an action event are
		// not lost.
		setValue(distancePanel.getValue());
	}
	/* (non-Javadoc)
	 * @see java.beans.PropertyEditorSupport#isPaintable()
	 */
	public boolean isPaintable()
	{
		return false;
	}
	/* (non-Javadoc)
	 * @see java.beans.PropertyEditorSupport#setAsText(java.lang.String)
	 */
	public void setAsText(String string)
	throws IllegalArgumentException
	{
		// Any Throwable from parsing, runtime errors included, is rethrown as an
		// IllegalArgumentException that keeps only the message.
		try {
            setValue(Distance.valueOf(string));
        } catch (Throwable t) {
            throw new IllegalArgumentException(t.getMessage());
        }
	}
	/* (non-Javadoc)
	 * @see java.beans.PropertyEditorSupport#supportsCustomEditor()
	 */
	public boolean supportsCustomEditor()
	{
		return true;
	}

}
