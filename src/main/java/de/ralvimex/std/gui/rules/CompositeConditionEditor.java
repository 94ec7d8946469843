/*
 * Builds a panel that lets the user choose whether a composite condition holds when any or all of
 * its conditions hold, above an editable list of conditions drawn from the templates for the
 * condition's subject type. The combo box is kept in a field, so that actionPerformed can write
 * the chosen operation ("Or" or "And") back into the condition currently held as the value.
 * getCustomEditor must therefore run before any combo event arrives.
 */
package de.ralvimex.std.gui.rules;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.rules.CompositeCondition;
import de.ralvimex.std.rules.TemplateManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CompositeConditionEditor
extends PropertyEditorPaintSupport
implements ActionListener
{
	/**
	 * Holds the combo box from the latest getCustomEditor call; actionPerformed reads only this
	 * one.
	 */
	private JComboBox operatorBox;
	
	public Component getCustomEditor()
	{
		JPanel result = new JPanel();
		result.setLayout(new BorderLayout());
		
		JPanel operator = new JPanel();
		operator.add(new JLabel(getMessage("CompositeConditionEditor.ExecuteOnlyIf")));
		operatorBox = new JComboBox();
		
		// The order in which the items are added fixes the mapping used below: index 0 is ANY
		// ("Or") and index 1 is ALL ("And").
		operatorBox.addItem(getMessage("CompositeConditionEditor.ANY"));
		operatorBox.addItem(getMessage("CompositeConditionEditor.ALL"));
		operatorBox.addActionListener(this);
		operator.add(operatorBox);
		result.add(operator, BorderLayout.NORTH);
		
		CompositeCondition compositeCondition = (CompositeCondition) getValue();
		Hashtable templates = TemplateManager.getConditionTemplates(compositeCondition.subjectType());
		if (templates != null)
		{
			EditableList editableList = new EditableList(templates, compositeCondition);
			EditableListPanel list = new EditableListPanel(editableList);
			// Unlike the panel's default minimum of one, the condition list may be emptied
			// completely.
			list.setMinElements(0);
			// Only "Or" selects ANY; "And" or any other stored operation selects ALL.
			if (compositeCondition.getOperation().equals("Or"))
			{
				operatorBox.setSelectedIndex(0);
			}
			else
			{
				operatorBox.setSelectedIndex(1);
			}
			result.add(list, BorderLayout.CENTER);
			result.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(getMessage("CompositeConditionEditor.Title")),
					BorderFactory.createEmptyBorder(3,3,3,3)));
			return result;
		}
		else
		{
			throw new RuntimeException("no conditions registered for this type of subject: " + ArtCom.getClassName(compositeCondition.subjectType()));
		}
	}

	public boolean isPaintable()
	{
		return true;
	}

	public boolean supportsCustomEditor()
	{
		return true;
	}

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
        CompositeCondition cc = (CompositeCondition) getValue();
        // Writes into the CompositeCondition object held as the value, rather than passing a new
        // value to setValue.
        if (operatorBox.getSelectedIndex() == 0 )
        {
        	cc.setOperation("Or");
        }
        else if (operatorBox.getSelectedIndex() == 1 )
        {
        	cc.setOperation("And");
        }
        else
        {
        	// Any other index, such as -1 when nothing is selected, throws.
        	throw new RuntimeException("Not Yet implemented"); 
        }
    }

}
