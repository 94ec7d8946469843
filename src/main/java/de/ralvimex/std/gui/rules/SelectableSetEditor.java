/*
 * Edits a SelectableSet as a property editor, either from text through SelectableSet.valueOf or
 * through a panel with one checkbox per base-set element. Ticking or clearing a box adds that
 * element to, or removes it from, the current set, which is then stored back.
 */
package de.ralvimex.std.gui.rules;

import de.ralvimex.std.util.SelectableSet;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditorSupport;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class SelectableSetEditor extends PropertyEditorSupport implements ActionListener{
	
	/**
	 * @see java.beans.PropertyEditor#setAsText(java.lang.String)
	 */
	@Override
	public void setAsText(String string) throws IllegalArgumentException {
		try {
			setValue(SelectableSet.valueOf(string));
		}
		catch (Throwable t) {
			// Any failure while parsing, errors included, becomes an IllegalArgumentException
			// carrying only the original message, without the cause.
			throw new IllegalArgumentException(t.getMessage());
		}
	}
	/**
	 * @see java.beans.PropertyEditor#supportsCustomEditor()
	 */
	@Override
	public boolean supportsCustomEditor() {
		return true;
	}
	/**
	 * @see java.beans.PropertyEditor#getCustomEditor()
	 */
	@Override
	public Component getCustomEditor() {
		JPanel panel = new JPanel();
		SelectableSet set = (SelectableSet)getValue();
		String[] baseSet = set.getBaseSet();
		for (int i = 0; i < baseSet.length; i++) {
			String string = baseSet[i];
			JCheckBox box = new JCheckBox(string);
			// The element itself is the action command, which actionPerformed uses as the key to
			// add or remove.
			box.setActionCommand(string);
			box.addActionListener(this);
			box.setSelected(set.contains(string));
			panel.add(box);
		}
		return panel;
	}
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		JCheckBox box = (JCheckBox)e.getSource();
		String actionCommand = box.getActionCommand();
		SelectableSet set=(SelectableSet)getValue();
		if (box.isSelected())
			set.add(actionCommand);
		else
			set.remove(actionCommand);
		// The same set object is passed again so that PropertyEditorSupport fires a property
		// change to listeners.
		setValue(set);
	}
}
