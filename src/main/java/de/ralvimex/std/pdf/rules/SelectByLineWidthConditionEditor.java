package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.gui.beaneditor.GenericPropertySheet;
import de.ralvimex.std.gui.rules.PropertyEditorPaintSupport;
import de.ralvimex.std.pdf.rules.content.SelectByLineWidthCondition;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Custom editor panel for a line-width condition: a label, then the comparison operator view, then
 * the value view, shown in that order.
 */
public class SelectByLineWidthConditionEditor extends PropertyEditorPaintSupport {

	public Component getCustomEditor() 	{
		JPanel result = new JPanel();
		// getValue() must hold a SelectByLineWidthCondition, or this cast throws.
		SelectByLineWidthCondition pdfFileCondition = (SelectByLineWidthCondition)getValue();

		GenericPropertySheet properties = new GenericPropertySheet(pdfFileCondition);

		result.add(new JLabel("LineWidth"));
		result.add(properties.getView("numberOperation"));
		result.add(properties.getView("lineWidth"));

		return result;
	}

	public boolean supportsCustomEditor() {
		return true;
	}
}
