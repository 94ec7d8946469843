/*
 * Edits a Boolean bean property either as text or through a check box. Both paths store the result
 * with setValue, so listeners registered on this editor are told of each change.
 */
package de.ralvimex.std.gui.rules;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditorSupport;

import javax.swing.JCheckBox;

public class BooleanEditor
extends PropertyEditorSupport
{

	/* (non-Javadoc)
	 * @see java.beans.PropertyEditorSupport#getAsText()
	 */
	public String getAsText()
	{
		// Calls toString on the current value, so a null value throws a NullPointerException.
		return getValue().toString();
	}
	/* (non-Javadoc)
	 * @see java.beans.PropertyEditorSupport#setAsText(java.lang.String)
	 */
	public void setAsText(String text) throws IllegalArgumentException
	{
		// Boolean.valueOf yields true only for "true" in any letter case; any other text, null
		// included, gives false, so this never rejects input.
		setValue(Boolean.valueOf(text));
	}
	/* (non-Javadoc)
	 * @see java.beans.PropertyEditorSupport#getCustomEditor()
	 */
	public Component getCustomEditor()
	{
		final JCheckBox cb = new JCheckBox();
		// Each call builds a new check box that starts from the current value, which must be a
		// non-null Boolean.
		boolean value = ((Boolean) getValue()).booleanValue();
		cb.setSelected(value);
		cb.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e)
			{
				// Each click stores the box's new state as the property value.
				setValue(Boolean.valueOf(cb.isSelected()));
			}
		});
		return cb;
	}
	/* (non-Javadoc)
	 * @see java.beans.PropertyEditorSupport#isPaintable()
	 */
	public boolean isPaintable()
	{
		return false;
	}
	/* (non-Javadoc)
	 * @see java.beans.PropertyEditorSupport#supportsCustomEditor()
	 */
	public boolean supportsCustomEditor()
	{
		return true;
	}

}
