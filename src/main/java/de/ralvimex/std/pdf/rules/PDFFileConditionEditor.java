/*
 * Property editor that builds a custom panel for a PDF file condition: a generic property sheet is
 * made for the edited value, and its views for property, operation and compareTo are added in that
 * order.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.gui.beaneditor.GenericPropertySheet;
import de.ralvimex.std.gui.rules.PropertyEditorPaintSupport;
import de.ralvimex.std.pdf.rules.pdf.PDFFileCondition;

import java.awt.Component;

import javax.swing.JPanel;

public class PDFFileConditionEditor extends PropertyEditorPaintSupport {

	/**
	 * @see java.beans.PropertyEditor#getCustomEditor()
	 */
	public Component getCustomEditor() {
		JPanel result = new JPanel();
		// The edited value must be a PDFFileCondition, or this cast throws ClassCastException.
		PDFFileCondition rule = (PDFFileCondition) getValue();
		GenericPropertySheet propertySheet = new GenericPropertySheet(rule);
		result.add(propertySheet.getView("property"));
		result.add(propertySheet.getView("operation"));
		result.add(propertySheet.getView("compareTo"));
		return result;
	}

	/**
	 * @see java.beans.PropertyEditor#supportsCustomEditor()
	 */
	public boolean supportsCustomEditor() {
		return true;
	}

}
