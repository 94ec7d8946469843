package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.gui.beaneditor.GenericPropertySheet;
import de.ralvimex.std.gui.rules.PropertyEditorPaintSupport;
import de.ralvimex.std.pdf.rules.content.SelectByFontSizeCondition;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Custom editor panel for a font-size condition: a label, then the comparison operator view, then
 * the value view, shown in that order.
 */
public class SelectByFontSizeConditionEditor extends PropertyEditorPaintSupport {

	public Component getCustomEditor() {
		JPanel result = new JPanel();
		// getValue() must hold a SelectByFontSizeCondition, or this cast throws.
		SelectByFontSizeCondition pdfFileCondition = (SelectByFontSizeCondition)getValue();

		GenericPropertySheet properties = new GenericPropertySheet(pdfFileCondition);

		result.add(new JLabel("FontSize"));
		result.add(properties.getView("numberOperation"));
		result.add(properties.getView("fontSize"));

		return result;
	}

	public boolean supportsCustomEditor() {
		return true;
	}
}
