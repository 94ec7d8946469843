/*
 * Offers the editor's tags in a combo box and writes each selection back through setAsText.
 */
package de.ralvimex.std.gui.beaneditor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyEditor;

import javax.swing.JComboBox;

/**
 * Combo box of the editor's tags that sets the chosen tag as the editor's value.
 */
public class PropertySelector
	extends JComboBox
	implements ItemListener
{

	private PropertyEditor editor;

	public PropertySelector(PropertyEditor editor)
	{
		super(editor.getTags());
		this.editor = editor;
		// The current value is selected before the listener is added, so this first selection does
		// not call setAsText.
		setSelectedItem(editor.getAsText());
		addItemListener(this);
	}

	public void itemStateChanged(ItemEvent event)
	{
		// A change fires DESELECTED for the old item as well, which is skipped.
		if (event.getStateChange() == ItemEvent.SELECTED) {
			try
			{
				editor.setAsText((String)getSelectedItem());
			}
			catch(IllegalArgumentException ex)
			{
				// illegal values are ignored
			}
		}
	}
}
