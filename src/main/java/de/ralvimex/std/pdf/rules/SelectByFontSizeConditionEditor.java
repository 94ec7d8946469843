package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.gui.beaneditor.GenericPropertySheet;
import de.ralvimex.std.gui.rules.PropertyEditorPaintSupport;
import de.ralvimex.std.rules.Condition;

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
		// Both SelectByFontSizeCondition classes, this package's and the content package's, register
		// this editor; the sheet finds the properties of either one.
		Condition pdfFileCondition = (Condition)getValue();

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
