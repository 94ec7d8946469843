/*
 * Shows a composite action as an editable list panel whose element choices come from the action
 * templates registered for the action's subject type. The list is built over the composite action
 * taken from getValue, with a titled border around it.
 */
package de.ralvimex.std.gui.rules;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.rules.CompositeAction;
import de.ralvimex.std.rules.TemplateManager;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.BorderFactory;

public class CompositeActionEditor
extends PropertyEditorPaintSupport
{
	public Component getCustomEditor()
	{
		CompositeAction compositeAction = (CompositeAction) getValue();
		Hashtable templates = TemplateManager.getActionTemplates(compositeAction.subjectType());
		// A null table means no action templates exist for the subject type, and the editor fails
		// with a RuntimeException instead of showing an empty list.
		if (templates != null)
		{
			EditableList editableList = new EditableList(templates, compositeAction);
			EditableListPanel list = new EditableListPanel(editableList);
			list.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(getMessage("CompositeActionEditor.Title")),
					BorderFactory.createEmptyBorder(3,3,3,3)));
			return list;
		}
		else
		{
			throw new RuntimeException("No action template for " + ArtCom.getClassName(compositeAction.subjectType()));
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

}
