/*
 * Edits a Rule as a Swing property editor. getCustomEditor builds a panel with a description text
 * field and a checkbox that pins it, an active checkbox, and bean-editor components for the rule's
 * condition and action. This object listens to the text field and both checkboxes, and each
 * handler re-reads the rule from getValue and writes changes straight into it. The two fields are
 * set only by getCustomEditor, so the listener methods expect it to have run first.
 */
package de.ralvimex.std.gui.rules;

import de.ralvimex.std.gui.VerticalLayoutPanel;
import de.ralvimex.std.gui.beaneditor.BeanEditorUtil;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Rule;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RuleEditor extends PropertyEditorPaintSupport implements ActionListener, FocusListener {
	
	private static final String DESCRIPTION = "Description";

	private static final String ACTIVE = "ACTIVE";

	/**
	 * Selected means the rule keeps the text field's contents as its own description; unselected
	 * means the rule has no description and the field only shows rule.toString().
	 */
	JCheckBox fixedDescription; 
	
	JTextField description;
	
	/**
	 * @see java.beans.PropertyEditor#getCustomEditor()
	 */
	@Override
	public Component getCustomEditor() {
		

		JPanel result = new VerticalLayoutPanel();
		Rule rule = (Rule)getValue();
		JLabel label = new JLabel(getMessage("RuleEditor.Description"));
		result.add(label);
		
		fixedDescription = new JCheckBox();
		fixedDescription.setActionCommand(DESCRIPTION);
		// Starts pinned exactly when the rule already has a non-null description.
		fixedDescription.setSelected(rule.getDescription() != null);
		fixedDescription.addActionListener(this);
		
		description = new JTextField(rule.toString(), 50); 
		
		JPanel descriptionPanel = new JPanel();
		descriptionPanel.add(fixedDescription);
		descriptionPanel.add(description);

		description.addActionListener(this);
		// Both Enter and leaving the field store the text, so an edit is kept even if the user
		// never presses Enter.
		description.addFocusListener(this);
		result.add(descriptionPanel);
		
		JPanel activePanel  = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JCheckBox activeCheckBox = new JCheckBox(getMessage("RuleEditor.active"));
		activeCheckBox.setActionCommand(ACTIVE);
		activeCheckBox.setSelected(rule.isActive());
		activeCheckBox.addActionListener(this);
		activePanel.add(activeCheckBox);
		result.add(activePanel);
		
		Condition condition = rule.getCondition();
		Component cPanel = BeanEditorUtil.getComponentForBean(condition);
		Action action = rule.getAction();
		Component aPanel = BeanEditorUtil.getComponentForBean(action);
		
		result.add(cPanel);
		result.add(aPanel);
		
		return result; 
	}
	
	/**
	 * @see java.beans.PropertyEditor#supportsCustomEditor()
	 */
	@Override
	public boolean supportsCustomEditor() {
		return true;
	}
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Rule rule = (Rule)getValue();
		
		if (e.getSource() instanceof JTextField) {
			JTextField textField = (JTextField)e.getSource();
			if (fixedDescription.isSelected()) {
				rule.setDescription(textField.getText());
			}		
		}
		
		if (e.getSource() instanceof JCheckBox) {
			JCheckBox checkBox = (JCheckBox)e.getSource();
			// Unpinning clears the description and refreshes the field from toString, so the shown
			// text follows whatever the rule reports without one; pinning takes the field's
			// current text as is.
			if (e.getActionCommand().equals(DESCRIPTION)) {
				if (checkBox.isSelected()) {
					rule.setDescription(description.getText());
				} else {
					rule.setDescription(null);
					description.setText(rule.toString());
				}
			} else if(e.getActionCommand().equals(ACTIVE)) {
				rule.setActive(checkBox.isSelected());
			}
		}
	}
	/**
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	@Override
	public void focusGained(FocusEvent e) {
		// nothing
	}
	/**
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	@Override
	public void focusLost(FocusEvent e) {
		// The cast holds because only the description field registers this object as a focus
		// listener.
		JTextField textField = (JTextField)e.getSource();
		Rule rule = (Rule)getValue();
		if (fixedDescription.isSelected()) {
			rule.setDescription(textField.getText());
		}
	}

}
