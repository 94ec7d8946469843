/*
 * Edits a PDFInteger property either as text or through an IntegerTextField. Pressing enter or
 * leaving the field copies its number back into the editor value. The field exists only after
 * getCustomEditor has run, so the two listeners depend on that call coming first.
 */
package de.ralvimex.std.gui.rules;

import de.ralvimex.std.gui.IntegerTextField;
import de.ralvimex.std.pdf.objects.PDFInteger;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyEditorSupport;

public class PDFIntegerEditor extends PropertyEditorSupport implements ActionListener, FocusListener {

  IntegerTextField integerTextField;

  public String getAsText() {
    return getValue().toString();
  }

  public Component getCustomEditor() {
    // The field starts at the current value, narrowed to int; both listeners are attached so
    // either way of finishing an edit commits it.
    integerTextField = new IntegerTextField((int) ((PDFInteger) getValue()).getInt(), 1);
    integerTextField.addActionListener(this);
    integerTextField.addFocusListener(this);
    return integerTextField;
  }

  public void setAsText(String string) {
    setValue(PDFInteger.valueOf(string));
  }

  // interface ActionListener
  public void actionPerformed(ActionEvent e) {
    // A fresh PDFInteger is set each time, so listeners see a new value object.
    setValue(new PDFInteger(integerTextField.getValue()));
  }

  // interface FocusListener
  public void focusGained(FocusEvent e) {
  }

  // interface FocusListener
  public void focusLost(FocusEvent e) {
    setValue(new PDFInteger(integerTextField.getValue()));
  }


  public boolean supportsCustomEditor() {
    return true;
  }
}
